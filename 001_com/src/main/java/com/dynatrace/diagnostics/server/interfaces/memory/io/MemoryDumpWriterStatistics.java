/*
 * Collects counts and timings gathered while a memory dump is written, and prints them through a
 * java.util.logging Logger in log(). Writers fill the public fields, the StatCounter objects and
 * statisticsInfo directly. log() then reads them back through the getters. The header type mask
 * picks one of two report layouts. Timing lines appear only when the class-wide performance flag
 * is on.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainStatisticsInfo;

import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MemoryDumpWriterStatistics implements
		MemoryDumpWriterStatisticsInterface {

	/**
	 * Read once when the class loads and shared by every instance. parseBoolean is true only for
	 * "true" in any letter case, so any other property value turns the timing output off. If the
	 * property is absent, the timing output stays on.
	 */
	public static final boolean isMeasureMemDumpWriterPerformance = Boolean
			.parseBoolean(System
					.getProperty(
							"com.dynatrace.diagnostics.memorydump.writer.measurePerformance",
							"true"));

	// statistics including performance data
	public StatCounter totalCounter;
	/**
	 * Every StatCounter is created in the constructor, so the getters return non-null counters
	 * unless a setter is later passed null.
	 */
	public StatCounter classRecordCounter;
	public StatCounter objectRecordCounter;
	public StatCounter referenceRecordCounter;
	
	public StatCounter writeIndexRecordCounter;       //performance data for writing index entries
	public StatCounter updateIndexRecordCounter;      //performance data for updating index entries
	public StatCounter weakRefRecordCounter; 
	public StatCounter indexRecordLoadCounter;        //performance data for loading index entries

	/**
	 * Supplies the record counts (classes, objects, arrays, references, indices, weak references)
	 * that log() prints.
	 */
	public MemoryDumpMainStatisticsInfo statisticsInfo = new MemoryDumpMainStatisticsInfo();
	
	/**
	 * statistics data for LinkedList performance optimization 
	 */
	public long indirectLinkedListEntryCount = 0L;
	/**
	 * Printed raw next to indirectLinkedListEntryCount, with no number formatting.
	 */
	public long totalLinkedListEntryCount = 0L;

	/**
	 * These three cache figures are only reported. Nothing in this class keeps access equal to
	 * hits plus misses.
	 */
	public long indexCacheAccess = 0L;
	public long indexCacheHits = 0L;
	public long indexCacheMisses = 0L;

	public long requiredClassFileFixups = 0L;
	
	/**
	 * This method initializes the data structures for storing performance measurement
	 * results.
	 */
	public MemoryDumpWriterStatistics() {
		// initialize performance counters
		this.totalCounter = new StatCounter();
		// Only the reference and weak-reference counters have setters. The others stay the
		// instances made here.
		this.classRecordCounter = new StatCounter();
		this.objectRecordCounter = new StatCounter();
		this.referenceRecordCounter = new StatCounter();
		this.weakRefRecordCounter = new StatCounter();
		this.writeIndexRecordCounter = new StatCounter();
		this.updateIndexRecordCounter = new StatCounter();
		this.indexRecordLoadCounter = new StatCounter();
	}

	public StatCounter getReferenceRecordCounter() {
		return referenceRecordCounter;
	}

	/**
	 * log() reads the counter through its getter, so a counter set here replaces the constructed
	 * one in the report.
	 */
	public void setReferenceRecordCounter(StatCounter referenceRecordCounter) {
		this.referenceRecordCounter = referenceRecordCounter;
	}

	public StatCounter getWeakRefRecordCounter() {
		return weakRefRecordCounter;
	}

	public void setWeakRefRecordCounter(StatCounter weakRefRecordCounter) {
		this.weakRefRecordCounter = weakRefRecordCounter;
	}

	public StatCounter getTotalCounter() {
		return totalCounter;
	}

	public StatCounter getClassRecordCounter() {
		return classRecordCounter;
	}

	public StatCounter getObjectRecordCounter() {
		return objectRecordCounter;
	}
	
	/**
	 * Returns the static flag, so the answer is the same for every instance.
	 */
	public boolean isPerformanceDataAvailable() {
		return isMeasureMemDumpWriterPerformance;
	}
	
	public StatCounter getWriteIndexRecordCounter() {
		return writeIndexRecordCounter;
	}

	public StatCounter getUpdateIndexRecordCounter() {
		return updateIndexRecordCounter;
	}
	
	public StatCounter getIndexRecordLoadCounter() {
		return indexRecordLoadCounter;
	}

	@Override
	public void log(final Logger logger, final byte headerTypeMask) {
		// Uses the default locale's grouping, e.g. 1234567 prints as "1,234,567" under an English
		// locale.
		final NumberFormat nf = NumberFormat.getInstance();

		logger.log(Level.INFO, "Memory Dump Data Statistics:");
		logger.log(Level.INFO, "  Type:          " + headerTypeMask);
		// Takes the weak-reference layout when both low bits are set. For example, mask 3 or 7
		// lands here, while mask 18 (binary 10010) gives 18 & 3 = 2 and uses the full layout.
		if ((headerTypeMask & 3) == 3) {
			// This count is concatenated raw, unlike the formatted counts in the other branch.
			logger.log(Level.INFO, "  Weak References:       " + this.statisticsInfo.weakRefRecordCount);
			
			if (isPerformanceDataAvailable()) {
				logger.log(Level.INFO, "Memory Dump Performance Statistics:");
				// The total time is reported as the counter's max field, not its sum.
				logger.log(Level.INFO, "  Total write time: " + getTotalCounter().max);
				logger.log(
						Level.INFO,
						"  Weak Reference write time: count=" + getWeakRefRecordCounter().getCount() + ", avg=" + getWeakRefRecordCounter().getAvg() + ", min=" + getWeakRefRecordCounter().min + ", max="
								+ getWeakRefRecordCounter().max + ", sum=" + getWeakRefRecordCounter().sum);
			}
			
			
		} else {
			
			logger.log(Level.INFO, "  Classes:       " + nf.format(statisticsInfo.classRecordCount));
			logger.log(Level.INFO, "  Objects:       " + nf.format(statisticsInfo.objectRecordCount));
			// Array counts print only when the mask is exactly 18. Other masks that reach this
			// branch skip these two lines.
			if (headerTypeMask == 18) {
				logger.log(Level.INFO, "  Arrays [Prim]: " + nf.format(statisticsInfo.primitiveArrayRecordCount));
				logger.log(Level.INFO, "  Arrays [Obj]:  " + nf.format(statisticsInfo.objectArrayRecordCount));
			}
			logger.log(Level.INFO, "  References:    " + nf.format(statisticsInfo.referenceRecordCount));
			logger.log(Level.INFO, "  Indices:       " + nf.format(statisticsInfo.writeIndexRecordCount));
			
			logger.log(Level.INFO, "  Index cache Access:  " + nf.format(this.indexCacheAccess));
			logger.log(Level.INFO, "  Index cache Hits:    " + nf.format(this.indexCacheHits));
			logger.log(Level.INFO, "  Index cache Misses:  " + nf.format(this.indexCacheMisses));
			
			// Both LinkedList figures are concatenated without the number format.
			logger.log(Level.INFO, "  LinkedList Entries with indirect references: " + this.indirectLinkedListEntryCount + ", total number of LinkedList Entries: " + this.totalLinkedListEntryCount);
			
			// The five timing lines below appear only when the static performance flag is true.
			if (isPerformanceDataAvailable()) {
				logger.log(Level.INFO, "Memory Dump Performance Statistics:");
				logger.log(Level.INFO, "  Total write time: " + getTotalCounter().max);
				logger.log(
						Level.INFO,
						"  Class write time: count=" + getClassRecordCounter().getCount() + ", avg=" + getClassRecordCounter().getAvg() + ", min=" + getClassRecordCounter().min + ", max="
								+ getClassRecordCounter().max + ", sum=" + getClassRecordCounter().sum);
				logger.log(
						Level.INFO,
						"  Object write time: count=" + getObjectRecordCounter().getCount() + ", avg=" + getObjectRecordCounter().getAvg() + ", min=" + getObjectRecordCounter().min + ", max=" + getObjectRecordCounter().max
								+ ", sum=" + getObjectRecordCounter().sum);
				logger.log(
						Level.INFO,
						"  References write time: count=" + getReferenceRecordCounter().getCount() + ", avg=" + getReferenceRecordCounter().getAvg() + ", min=" + getReferenceRecordCounter().min + ", max="
								+ getReferenceRecordCounter().max + ", sum=" + getReferenceRecordCounter().sum);
				logger.log(
						Level.INFO,
						"  Index entries write time: count=" + getWriteIndexRecordCounter().getCount() + ", avg=" + getWriteIndexRecordCounter().getAvg() + ", min=" + getWriteIndexRecordCounter().min + ", max="
								+ getWriteIndexRecordCounter().max + ", sum=" + getWriteIndexRecordCounter().sum);
				logger.log(
						Level.INFO,
						"  Index entries update time: count=" + getUpdateIndexRecordCounter().getCount() + ", avg=" + getUpdateIndexRecordCounter().getAvg() + ", min=" + getUpdateIndexRecordCounter().min + ", max="
								+ getUpdateIndexRecordCounter().max + ", sum=" + getUpdateIndexRecordCounter().sum);
				logger.log(
						Level.INFO,
						"  Index entries load: count=" + getIndexRecordLoadCounter().getCount() + ", avg=" + getIndexRecordLoadCounter().getAvg() + ", min=" + getIndexRecordLoadCounter().min + ", max="
								+ getIndexRecordLoadCounter().max + ", sum=" + getIndexRecordLoadCounter().sum);
			}
			
		}
	}
	
}
