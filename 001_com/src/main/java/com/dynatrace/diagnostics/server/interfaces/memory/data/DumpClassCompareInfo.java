package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.math.stat.regression.SimpleRegression;

/**
 * An extension of {@link DumpClassInfo} containing comparison information
 * for the same class across several dumps: accumulated values, regression
 * slopes and deltas between the first and the last dump.
 */
@SerializedBy({"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class DumpClassCompareInfo extends DumpClassInfo {

	// Pairs a dump ID with the ID the class had in that dump. Equality and hash code use both
	// fields, and a null dumpId is allowed.
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public static class InternalDumpIdClassIdRecord {
		
		private String dumpId;
		private int classId;
		
		public InternalDumpIdClassIdRecord(String dumpId, int classId) {
			this.dumpId = dumpId;
			this.classId = classId;
		}

		public String getDumpId() {
			return dumpId;
		}
		
		public int getClassId() {
			return classId;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + classId;
			result = prime * result + ((dumpId == null) ? 0 : dumpId.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Comparing classes rather than using instanceof means a subclass instance is never
			// equal to this one.
			if (getClass() != obj.getClass())
				return false;
			InternalDumpIdClassIdRecord other = (InternalDumpIdClassIdRecord) obj;
			if (classId != other.classId)
				return false;
			if (dumpId == null) {
				if (other.dumpId != null)
					return false;
			} else if (!dumpId.equals(other.dumpId))
				return false;
			return true;
		}
	}

	// Entries may repeat a dump ID; the per-dump averages count distinct dump IDs only.
	private List<InternalDumpIdClassIdRecord> dumpIdClassIdRecords = new ArrayList<InternalDumpIdClassIdRecord>(0);

	// The regressions are created only by the four-argument constructor and dropped by
	// applyStatistics. The update methods need them, so they work only between those two points.
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private SimpleRegression instanceRegression = null;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private SimpleRegression gcSizeRegression = null;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private SimpleRegression shallowSizeRegression = null;

	// -1 means no timestamp has been recorded yet. While either bound is -1, applyStatistics
	// leaves the deltas at 0.
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	long firstTimestamp  = -1;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	long lastTimestamp   = -1;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long firstInstanceCount = 0;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long lastInstanceCount = 0;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long firstShallowSize = 0;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long lastShallowSize = 0;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long firstGcSize = 0;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private long lastGcSize = 0;
	// The slopes and deltas stay 0 until applyStatistics or the setters fill them.
	private double instanceSlope = 0;
	private double gcSizeSlope = 0;
	private double shallowSizeSlope = 0;
	private double dynamicSizeSlope = 0;
	private int deltaInstances = 0;
	private long deltaShallowSize = 0;
	private long deltaGcSize = 0;

	// Holds the instance count summed over dumps as a long; the int instanceCount inherited from
	// DumpClassInfo is not set by this constructor.
	private long longInstanceCount = 0;

	/**
	 * Default constructor.
	 */
	public DumpClassCompareInfo() {
	}

	/**
	 * Constructor for aClassCompareInfo with initial one DumpClassInfo values.
	 * sumGCSize of the object will be set according to provided type.
	 * @param dInfo	DumpClassInfo object
	 * @param update true for one object regression update(!)
	 */
	public DumpClassCompareInfo (DumpClassInfo dInfo, boolean update, long timestamp, byte type) {
		this.setClassName(dInfo.className);
		this.setShallowSize(dInfo.getShallowSize());
		this.setLongInstanceCount(dInfo.getInstanceCount());
		this.setFlags(dInfo.getFlags());
		this.setGCSize(dInfo.getGCSize());
		
		// type 2 uses the summed GC size of the instances
		if (type == 2) {
			this.setSumGCSizeInstances(dInfo.getSumGCSizeInstances());
		} else {
			this.setSumGCSizeInstances(dInfo.getGCSize());
		}

		this.instanceRegression = new SimpleRegression();
		this.gcSizeRegression = new SimpleRegression();
		this.shallowSizeRegression = new SimpleRegression();

		// With update false no regression point is added and no bounds are recorded.
		if (update) {
			this.update(timestamp, type);
			this.recordBounds(dInfo, timestamp, type);
		}
	}
	
	/*
	 * Update data in regression objects with a new regression point.
	 * Timestamps are divided by 1000 before being added.
	 */
	public final void update(long timestamp, byte type) {
		// The regression x value is timestamp / 1000 with integer division, so 12345 becomes 12
		// and each slope is per 1000 timestamp units.
		long csi_timestamp = timestamp / 1000;
		this.instanceRegression.addData(csi_timestamp, this.getLongInstanceCount());
		long gCSize = 0;
		if (type == 2) {
			// A negative value such as the unset marker -1 is clamped to 0 so the regression never
			// sees a negative size.
			gCSize = Math.max(0, this.getSumGCSizeInstances());
		} else {
			gCSize = Math.max(0, this.getGCSize());
		}
		this.gcSizeRegression.addData(csi_timestamp, gCSize);
		this.shallowSizeRegression.addData(csi_timestamp, Math.max(0, this.getShallowSize()));

		// Bounds are taken from this object's own running totals, not from a single dump.
		this.recordBounds(this, timestamp, type);
	}
	
	/*
	 * Records the values of the earliest and the latest timestamp seen so far.
	 */
	private void recordBounds(DumpClassInfo dInfo, long timestamp, byte type) {
		// Strict comparisons mean a timestamp equal to a recorded bound does not replace its
		// values; the first one seen is kept.
		if(this.firstTimestamp == -1 || timestamp < this.firstTimestamp) {
			this.firstTimestamp = timestamp;
			
			// A compare info keeps its count in longInstanceCount, so that value is used instead
			// of getInstanceCount.
			if (dInfo instanceof DumpClassCompareInfo) {
				this.firstInstanceCount = ((DumpClassCompareInfo) dInfo).getLongInstanceCount();
			} else {
				this.firstInstanceCount = dInfo.getInstanceCount();
			}
			
			this.firstShallowSize = dInfo.getShallowSize();
			
			if (type == 2) {
				this.firstGcSize = Math.max(0, dInfo.getSumGCSizeInstances());
			} else {
				this.firstGcSize = Math.max(0, dInfo.getGCSize());
			}
		}
		if(this.lastTimestamp == -1 || timestamp > this.lastTimestamp) {
			this.lastTimestamp = timestamp;

			if (dInfo instanceof DumpClassCompareInfo) {
				this.lastInstanceCount = ((DumpClassCompareInfo) dInfo).getLongInstanceCount();
			} else {
				this.lastInstanceCount = dInfo.getInstanceCount();
			}
			
			this.lastShallowSize = dInfo.getShallowSize();
			
			if (type == 2)
				this.lastGcSize = Math.max(0, dInfo.getSumGCSizeInstances());
			else
				this.lastGcSize = Math.max(0, dInfo.getGCSize());
		}
	}

	/**
	 * Update the statistics of a ClassCompareInfo with a new DumpClassInfo.
	 * Values will be accumulated, GCSize will be incremented by the provided type.
	 * @param dInfo DumpClassInfo object which data will be taken
	 */
	public final void update(DumpClassInfo dInfo, long timestamp, byte type) {
		this.accumulate(dInfo, timestamp, type, dInfo.getInstanceCount());
	}

	/**
	 * Update the statistics of a ClassCompareInfo with a new ClassCompareInfo.
	 * Values will be accumulated, GCSize will be incremented by the provided type.
	 * @param dInfo DumpClassCompareInfo object which data will be taken
	 */
	public final void update(DumpClassCompareInfo dInfo, long timestamp, byte type) {
		this.accumulate(dInfo, timestamp, type, dInfo.getLongInstanceCount());
	}

	// Adds one dump's values to the running totals and one point to each regression. GC size and
	// shallow size are clamped to at least 0 first.
	private final void accumulate(DumpClassInfo dInfo, long timestamp, byte type, long instanceCount) {
		long csi_timestamp = timestamp / 1000;
		this.incrementLongInstanceCount(instanceCount);
		this.instanceRegression.addData(csi_timestamp, instanceCount);
		
		long gCSize = 0;
		if (type == 2) {
			gCSize = Math.max(0, dInfo.getSumGCSizeInstances());
		} else {
			gCSize = Math.max(0, dInfo.getGCSize());
		}
		// incrementSumGCSize turns an unset total of -1 into 0 before adding.
		this.incrementSumGCSize(gCSize);
		
		this.gcSizeRegression.addData(csi_timestamp, gCSize);

		long shallow = Math.max(0, dInfo.getShallowSize());
		this.setShallowSize(this.getShallowSize() + shallow);
		this.shallowSizeRegression.addData(csi_timestamp, shallow);

		this.recordBounds(dInfo, timestamp, type);
	}

	public List<InternalDumpIdClassIdRecord> getDumpIdClassIdRecords() {
		return this.dumpIdClassIdRecords;
	}

	/**
	 * Add a dumpId/classId record to the current ClassCompareInfo record list.
	 *
	 * @param classRecord the record to add
	 */
	public void addDumpIdClassIdRecord(InternalDumpIdClassIdRecord classRecord) {
		this.dumpIdClassIdRecords.add(classRecord);
	}

	/**
	 * Add all given dumpId/classId records; a null list is ignored.
	 *
	 * @param classRecords the records to add
	 */
	public void addDumpIdClassIdRecords(List<InternalDumpIdClassIdRecord> classRecords) {
		if(classRecords == null) return;
		this.dumpIdClassIdRecords.addAll(classRecords);
	}

	// Counts distinct dump IDs, with a null dumpId counted as one dump.
	private int countDistinctDumps() {
		HashSet<String> dumpIds = new HashSet<String>();
		for (InternalDumpIdClassIdRecord classIdRecord : this.dumpIdClassIdRecords) {
			if(!dumpIds.contains(classIdRecord.getDumpId())) {
				dumpIds.add(classIdRecord.getDumpId());
			}
		}
		return dumpIds.size();
	}

	/**
	 * Returns the average of instances per dump
	 * @return average of instances per dump
	 */
	public double getAverageInstanceCount() {
		// With no records the divisor is 0, so the result is NaN for a zero total and Infinity
		// otherwise.
		return (double) this.getLongInstanceCount()/ (double) countDistinctDumps();
	}

	/**
	 * Returns the average gc size per dump
	 * @return average gc size per dump
	 */
	public double getAverageGCSize() {
		return  (double) this.getSumGCSizeInstances() / (double) countDistinctDumps();
	}

	/**
	 * Returns the average shallow size per dump
	 * @return average shallow  size per dump
	 */
	public double getAverageShallowSize() {
		return (double) this.getShallowSize() / (double) countDistinctDumps();
	}

	/**
	 * Returns the average dynamic size per dump
	 * @return average dynamic size per dump
	 */
	public double getAverageDynamicSize() {
		return (double) this.getDynamicSize() / (double) countDistinctDumps();
	}

	public void setDynamicSizeSlope(double slope) {
		this.dynamicSizeSlope = slope;
	}

	public double getDynamicSizeSlope() {
		return this.dynamicSizeSlope;
	}

	/**
	 * Sets the slope of the instances increase/decrease over the time.
	 *
	 * @param instanceSlope
	 */
	public void setInstanceSlope(double instanceSlope) {
		this.instanceSlope = instanceSlope;
	}

	/**
	 * @return slope of the instance count regression
	 */
	public double getInstanceSlope() {
		return this.instanceSlope;
	}

	/**
	 * Sets the slope of gc size increase/decrease over the time.
	 *
	 * @param slope
	 */
	public void setGCSizeSlope(double slope) {
		this.gcSizeSlope = slope;
	}

	/**
	 * @return slope of the gc size regression
	 */
	public double getGCSizeSlope() {
		return this.gcSizeSlope;
	}

	/**
	 * Sets the slope of the shallow size increase/decrease over the time.
	 *
	 * @param slope
	 */
	public void setShallowSizeSlope(double slope) {
		this.shallowSizeSlope = slope;
	}

	/**
	 * @return slope of the shallow size regression
	 */
	public double getShallowSizeSlope() {
		return this.shallowSizeSlope;
	}

	public int getDeltaInstances() {
		return deltaInstances;
	}

	public void setDeltaInstances(int deltaInstances) {
		this.deltaInstances = deltaInstances;
	}

	public long getDeltaShallowSize() {
		return this.deltaShallowSize;
	}

	public void setDeltaShallowSize(long deltaShallowSize) {
		this.deltaShallowSize = deltaShallowSize;
	}

	public long getDeltaGcSize() {
		return deltaGcSize;
	}

	public void setDeltaGcSize(long deltaGcSize) {
		this.deltaGcSize = deltaGcSize;
	}

	/**
	 * Apply statistics: Calculate and store slopes in regression statistics.
	 * Store delta values of instances, shallow and GC size.
	 */
	public void applyStatistics() {
		// SimpleRegression returns NaN as the slope when it holds fewer than two points.
		this.instanceSlope = this.instanceRegression.getSlope();
		this.gcSizeSlope = this.gcSizeRegression.getSlope();
		this.shallowSizeSlope = this.shallowSizeRegression.getSlope();

		// Releasing the regressions means a later update or a second applyStatistics call throws a
		// NullPointerException.
		this.instanceRegression = null;
		this.gcSizeRegression = null;
		this.shallowSizeRegression = null;

		if (this.firstTimestamp > -1 && this.lastTimestamp > -1) {
			// The instance delta is narrowed to int here.
			this.setDeltaInstances((int) (this.lastInstanceCount - this.firstInstanceCount));
			this.setDeltaShallowSize(this.lastShallowSize - this.firstShallowSize);
			this.setDeltaGcSize(this.lastGcSize - this.firstGcSize);
		}

	}
	
	/**
	 * @return the longInstanceCount
	 */
	public final long getLongInstanceCount() {
		return longInstanceCount;
	}

	/**
	 * @param longInstanceCount the longInstanceCount to set
	 */
	public final void setLongInstanceCount(long longInstanceCount) {
		this.longInstanceCount = longInstanceCount;
	}
	
	/**
	 * Increments total instance count.
	 */
	public final void incrementLongInstanceCount() {
		this.longInstanceCount++;
	}
	
	/**
	 * Increments the total instance count.
	 */
	public final void incrementLongInstanceCount(long increment) {
		this.longInstanceCount += increment;
	}
	

}
