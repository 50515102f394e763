/*
 * Keeps plain counters, cache figures and millisecond timings for a dump write, and prints them at
 * FINE level in log(). Writers set the public fields directly, and the dumpType argument is not
 * consulted. Nothing prints unless the logger allows FINE.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import java.text.NumberFormat;
import java.util.logging.Logger;

public class MemoryDumpWriterStatistics31 implements MemoryDumpWriterStatisticsInterface {

	/**
	 * The same system property and default as the other statistics class. The flag is read once
	 * per class load.
	 */
	public static final boolean isMeasureMemDumpWriterPerformance = Boolean
			.parseBoolean(System.getProperty("com.dynatrace.diagnostics.memorydump.writer.measurePerformance", "true"));

	// statistics including performance data 
	public long numClasses;
	public long numObjects;
	public long numRefs;
	
	public int lenObjReferenceCacheSize;
	public int objReferenceCacheHitCount;
	public int objReferenceCacheMissCount;
	
	public long timeForClasses;
	public long timeForObjects;
	public long timeForRefs;
	public long flushTime;
	public long totalTime;
	
	public int numIntBufferFlushs;
	
	
	@Override
	public void log(Logger log, byte dumpType) {
		final NumberFormat nf = NumberFormat.getInstance();
		log.fine("------------ Memory Dump Writing Statistics ------------");
		log.fine("#classes=" + nf.format(this.numClasses));
		log.fine("#objects=" + nf.format(this.numObjects));
		log.fine("#references=" + nf.format(this.numRefs));

		log.fine("len of ObjectReference cache:" + nf.format(this.lenObjReferenceCacheSize));
		log.fine("objectReference cache hits:" + nf.format(this.objReferenceCacheHitCount));
		log.fine("objectReference cache misses:" + nf.format(this.objReferenceCacheMissCount));
		
		log.fine("time for writing classes:" + nf.format(this.timeForClasses) + " ms");
		log.fine("time for writing objects:" + nf.format(this.timeForObjects) + " ms");
		log.fine("time for writing references: " + (this.timeForRefs > 0 ? (nf.format(this.timeForRefs)+" ms"):"n.a."));
		log.fine("time for flushing cache:" + nf.format(this.flushTime) + " ms");
		
		log.fine("#IntBuffer flushs:" + nf.format(this.numIntBufferFlushs));
		
		log.fine("total time: " + ((totalTime > 0) ? (nf.format(this.totalTime) + " ms") : "n.a."));
		log.fine("---------------------------------------------------------");
	}


}
