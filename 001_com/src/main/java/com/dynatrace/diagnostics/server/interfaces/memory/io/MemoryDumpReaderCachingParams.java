/*
 * Mutable settings for memory dump readers: buffer slot counts and block sizes for several pools,
 * plus an object cache size limit. Each field starts with a default, and no setter validates its
 * argument.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

public class MemoryDumpReaderCachingParams {

	/**
	 * Equals 32768. It is the default for all four block sizes below.
	 */
	private static final int DEFAULT_BLOCK_SIZE = 32*1024;
	
	/**
	 * The referee, referrer and other int pools each default to 128 slots and can be changed
	 * independently.
	 */
	private int refereeIntPoolBufferSlots = 128;
	private int referrerIntPoolBufferSlots = 128;
	private int otherIntPoolsBufferSlots = 128;
	
	/**
	 * The object pool defaults to twice the slots of each int pool.
	 */
	private int objPoolBufferSlots = 256;
	private int numDominatedSlots = 128;
	
	private int otherIntPoolsBufferBlockSize = DEFAULT_BLOCK_SIZE;
	/**
	 * The referee and referrer pools share this one block size, although their slot counts are
	 * separate.
	 */
	private int referenceIntPoolsBufferBlockSize = DEFAULT_BLOCK_SIZE;
	private int objPoolBufferBlockSize = DEFAULT_BLOCK_SIZE;
	private int dominatedBufferBlockSize = DEFAULT_BLOCK_SIZE;
	
	/**
	 * Defaults to -1, and the setter stores any long unchanged.
	 */
	private long objectCacheSizeLimit = -1;
	
	public int getOtherIntPoolsBufferSlots() {
		return otherIntPoolsBufferSlots;
	}
	public void setOtherIntPoolsBufferSlots(int bufferSize) {
		this.otherIntPoolsBufferSlots = bufferSize;
	}
	
	public int getRefereeIntPoolBufferSlots() {
		return refereeIntPoolBufferSlots;
	}
	
	public int getReferrerIntPoolBufferSlots() {
		return referrerIntPoolBufferSlots;
	}
	
	/**
	 * Sets the value read by getRefereeIntPoolBufferSlots; the setter name differs from the getter
	 * name.
	 */
	public void setNumRefereeIntPoolBufferSlots(int bufferSize) {
		this.refereeIntPoolBufferSlots = bufferSize;
	}
	
	/**
	 * Sets the value read by getReferrerIntPoolBufferSlots; the setter name differs from the
	 * getter name.
	 */
	public void setNumReferrerIntPoolBufferSlosts(int bufferSize) {
		this.referrerIntPoolBufferSlots = bufferSize;
	}
	
	public int getOtherIntPoolsBufferBlockSize() {
		return otherIntPoolsBufferBlockSize;
	}
	
	public void setOtherIntPoolsBufferBlockSize(int otherIntPoolsBufferBlockSize) {
		this.otherIntPoolsBufferBlockSize = otherIntPoolsBufferBlockSize;
	}
	
	public int getReferenceIntPoolsBufferBlockSize() {
		return referenceIntPoolsBufferBlockSize;
	}
	
	public void setReferenceIntPoolsBufferBlockSize(int referenceIntPoolsBufferBlockSize) {
		this.referenceIntPoolsBufferBlockSize = referenceIntPoolsBufferBlockSize;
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

	public void setObjPoolBufferBlockSize(int objPoolBufferBlockSize) {
		this.objPoolBufferBlockSize = objPoolBufferBlockSize;
	}

	public int getDominatedBufferBlockSize() {
		return dominatedBufferBlockSize;
	}

	/**
	 * Sets the value read by getDominatedBufferBlockSize; the setter name differs from the getter
	 * name.
	 */
	public void setSizeDominatedBufferBlocks(int sizeDominatedBufferBlocks) {
		this.dominatedBufferBlockSize = sizeDominatedBufferBlocks;
	}

	public int getNumDominatedSlots() {
		return numDominatedSlots;
	}

	public void setNumDominatedSlots(int numDominatedSlots) {
		this.numDominatedSlots = numDominatedSlots;
	}
	
	public long getObjectCacheSizeLimit() {
		return objectCacheSizeLimit;
	}
	
	public void setObjectCacheSizeLimit(long objectCacheSizeLimit) {
		this.objectCacheSizeLimit = objectCacheSizeLimit;
	}

}
