/*
 * A time range given by start and end values, with tests for overlap and containment against a
 * query range. Equality and hashing use both bounds. Because the setters change those bounds, an
 * instance must not be changed while it sits in a hashed collection.
 */
package com.dynatrace.diagnostics.server.analysiscache;

import java.util.Date;

/**
 * Index for a record chunk
 */
public class ChunkIndex {
	private long startTime;
	private long endTime;
	
	public ChunkIndex(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	public ChunkIndex(ChunkIndex chunkIndex) {
		this(chunkIndex.getStartTime(), chunkIndex.getEndTime());
	}

	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Both ends count, so a chunk 100–200 intersects a query 200–300.
	 */
	public boolean intersects(long queryStart, long queryEnd) {
		return queryEnd >= startTime && queryStart <= endTime;
	}

	/**
	 * True when the query covers the whole chunk; the bounds may match, so query 100–200 contains
	 * chunk 100–200.
	 */
	public boolean isContained(long queryStart, long queryEnd) {
		return queryStart <= startTime && queryEnd >= endTime;
	}

	/**
	 * Nothing requires end ≥ start; swapped bounds give a negative duration.
	 */
	public long duration() {
		return endTime - startTime;
	}
	
	@Override
	public String toString() {
		return getClass().getName() + " [startTime=" + new Date(startTime) + " ("+ startTime+
				"), endTime=" + new Date(endTime) + " (" + endTime + ")]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (endTime ^ (endTime >>> 32));
		result = prime * result + (int) (startTime ^ (startTime >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChunkIndex other = (ChunkIndex) obj;
		if (endTime != other.endTime)
			return false;
		if (startTime != other.startTime)
			return false;
		return true;
	}
}
