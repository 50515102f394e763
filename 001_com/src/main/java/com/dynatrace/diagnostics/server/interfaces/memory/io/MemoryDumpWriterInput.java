/*
 * Mutable holder of sizing settings for dump pools: memory figures, buffer slot counts and block
 * sizes per pool, an object cache limit, plus public fields and constants for index sizing.
 * Setters store values unchecked, and consumers apply their own floors, e.g. the updater raises
 * object pool slots below 1 to 1 and blocks below 1024 bytes to 1024.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

public class MemoryDumpWriterInput {
		
	/**
	 * 32*1024 = 32768 bytes, the shared default block size for the int, object and dominated
	 * pools.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 32*1024;
	
	/**
	 * The initializer value of 0 is overwritten by the constructor.
	 */
	private long useableMemory = 0;
	private long maxMemory = 0;
	private int refereeIntPoolBufferSlots = 128;
	private int referrerIntPoolBufferSlots = 128;
	private int otherIntPoolsBufferSlots = 128;
	private int otherIntPoolsBufferBlockSize = DEFAULT_BUFFER_SIZE;
	private int referenceIntPoolsBufferBlockSize = DEFAULT_BUFFER_SIZE;
	
	private int objPoolBufferSlots = 256;
	private int objPoolBufferBlockSize = DEFAULT_BUFFER_SIZE;
	
	private int dominatedBufferBlockSize = DEFAULT_BUFFER_SIZE;
	private int numDominatedSlots = 128;
	
	/**
	 * Stays at -1 until setObjectCacheSizeLimit is called.
	 */
	private long objectCacheSizeLimit = -1;

	/**
	 * These two default to 0, unlike the other slot counts, which start at 128 or 256.
	 */
	private int numDfsRefereePoolBufferSlots = 0;
	private int numDomReferrerPoolBufferSlots = 0;
	
	public MemoryDumpWriterInput() {
		// 100*1024 = 102400; this class fixes no unit for it.
		useableMemory = 100*  1024;
	}

	/** get the amount of memory which is not allocated
	 */
	public long getUseableMemory() {
		return useableMemory;
	}

	/** set the amount of memory which is not allocated. overwrites old value.
	 */
	public void setUseableMemory(long useableMemory) {
		this.useableMemory = useableMemory;
	}

	/** get the maximum amount of memory (allocated+free). By default it's 0
	 */
	public long getMaxMemory() {
		return maxMemory;
	}

	/** set the overall amount of memory available (free+allocated). Overwrites old value. By default it's 0
	 */
	public void setMaxMemory(long maxMemory) {
		this.maxMemory = maxMemory;
	}


	public int getOtherIntPoolsBufferSlots() {
		return otherIntPoolsBufferSlots;
	}

	public void setOtherIntPoolsBufferSlots(int intPoolBufferSlots) {
		this.otherIntPoolsBufferSlots = intPoolBufferSlots;
	}
	
	/**
	 * Setter named with "Num" but paired with getRefereeIntPoolBufferSlots.
	 */
	public void setNumRefereeIntPoolBufferSlots(int refereeIntPoolBufferSlots) {
		this.refereeIntPoolBufferSlots = refereeIntPoolBufferSlots;
	}

	public int getRefereeIntPoolBufferSlots() {
		return refereeIntPoolBufferSlots;
	}

	public int getNumDfsRefereePoolBufferSlots() {
		return numDfsRefereePoolBufferSlots;
	}

	public void setNumDfsRefereePoolBufferSlots(int numDfsRefereePoolBufferSlots) {
		this.numDfsRefereePoolBufferSlots = numDfsRefereePoolBufferSlots;
	}

	public int getNumDomReferrerPoolBufferSlots() {
		return numDomReferrerPoolBufferSlots;
	}

	public void setNumDomReferrerPoolBufferSlots(int numDomIDsPoolBufferSlots) {
		this.numDomReferrerPoolBufferSlots = numDomIDsPoolBufferSlots;
	}

	public int getReferrerIntPoolBufferSlots() {
		return referrerIntPoolBufferSlots;
	}

	/**
	 * Pairs with getReferrerIntPoolBufferSlots despite the different name.
	 */
	public void setNumReferrerIntPoolBufferSlots(int referrerIntPoolBufferSlots) {
		this.referrerIntPoolBufferSlots = referrerIntPoolBufferSlots;
	}

	public int getOtherIntPoolsBufferBlockSize() {
		return otherIntPoolsBufferBlockSize;
	}

	public void setOtherIntPoolsBufferBlockSize(int otherIntPoolsBufferSize) {
		this.otherIntPoolsBufferBlockSize = otherIntPoolsBufferSize;
	}

	public int getReferenceIntPoolsBufferBlockSize() {
		return referenceIntPoolsBufferBlockSize;
	}

	public void setReferenceIntPoolsBufferBlockSize(int referenceIntPoolsBufferSize) {
		this.referenceIntPoolsBufferBlockSize = referenceIntPoolsBufferSize;
	}

	public int getObjPoolBufferSlots() {
		return objPoolBufferSlots;
	}

	public void setObjPoolBufferSlots(int objPoolBufferSlots) {
		this.objPoolBufferSlots = objPoolBufferSlots;
	}

	public int getObjPoolBufferBlockSize() {
		return objPoolBufferBlockSize;
	}

	public void setObjPoolBufferBlockSize(int objPoolBufferSize) {
		this.objPoolBufferBlockSize = objPoolBufferSize;
	}
	
	public int getDominatedBufferBlockSize() {
		return this.dominatedBufferBlockSize;
	}
	
	/**
	 * Pairs with getDominatedBufferBlockSize; despite its name, the parameter sets the dominated
	 * block size.
	 */
	public void setSizeDominatedBufferBlocks(int refereeBufferBlockSize) {
		this.dominatedBufferBlockSize = refereeBufferBlockSize;
	}
	
	public int getNumDominatedSlots() {
		return this.numDominatedSlots;
	}
	
	/**
	 * The value named factor is stored and returned as the dominated slot count.
	 */
	public void setNumDominatedSlots(int factor) {
		this.numDominatedSlots = factor;
	}
	public long getObjectCacheSizeLimit() {
		return objectCacheSizeLimit;
	}

	public void setObjectCacheSizeLimit(long maxNumObjEntries) {
		this.objectCacheSizeLimit = maxNumObjEntries;
	}

	
	/**
	 * Public fields written directly rather than through accessors; each holds -1 until assigned.
	 */
	public int usedSlots = -1;
	public int usedIndexCacheEntrySize = -1;
	public int usedLinkedListEntryBufferSize = -1;
	
	public int requiredIndexRecordCount = -1;
	
	public static final int INDEXRECORD_BYTES = 88;
	public static final int LINKEDLISTENTRY_BYTES = 24;
	public static final int DEFAULT_INDEXCACHE_ENTRYSIZE = 22000;
	/**
	 * 88 bytes per index record times 1000 = 88000 bytes.
	 */
	public static final int DEFAULT_LINKEDLISTENTRY_BUFFERSIZE = INDEXRECORD_BYTES*1000;
	/**
	 * 32768 bytes, equal to DEFAULT_BUFFER_SIZE.
	 */
	public static final int INDEXPOOL_BUFFERSIZE =  32768;
	public static final int MINIMAL_SLOTS = 10;
	public static final int INDEXRECORD_STORAGE_SIZE = 17;
	public static final double MEMORY_FACTOR = 0.8;
	
}
