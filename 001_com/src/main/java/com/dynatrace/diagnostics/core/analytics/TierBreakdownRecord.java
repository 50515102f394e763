/*
 * Base record for a named tier that aggregates seven timing statistics, each held in its own
 * StatCounter. A record can create its counters fresh, receive them from the caller, take them
 * over by reference from another record, or merge another record's counters in with
 * addStatCounters. Subclasses supply the long name, and records order by name.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public abstract class TierBreakdownRecord extends ErrorAwareBaseRecord {

	protected String name;
	private StatCounter exeTime;
	private StatCounter exeCpuTime;
	private StatCounter syncTime;
	private StatCounter waitTime;
	private StatCounter databaseTime;
	private StatCounter acquisitionTime;
	private StatCounter suspensionTime;

	// Every counter starts as a new, separate StatCounter.
	public TierBreakdownRecord(String name) {
		this.name = name;
		exeTime = new StatCounter();
		exeCpuTime = new StatCounter();
		syncTime = new StatCounter();
		waitTime = new StatCounter();
		databaseTime = new StatCounter();
		acquisitionTime = new StatCounter();
		suspensionTime = new StatCounter();
	}

	// Keeps the passed counters as given, so the caller and this record share the same objects.
	protected TierBreakdownRecord(String name, StatCounter exeTime, StatCounter exeCpuTime,
				StatCounter syncTime, StatCounter waitTime, StatCounter databaseTime,
				StatCounter acquisitionTime, StatCounter suspensionTime) {
		this.name = name;
		this.exeTime = exeTime;
		this.exeCpuTime = exeCpuTime;
		this.syncTime = syncTime;
		this.waitTime = waitTime;
		this.databaseTime = databaseTime;
		this.acquisitionTime = acquisitionTime;
		this.suspensionTime = suspensionTime;
	}

	// True only when database or acquisition time has samples and execution time has none. For
	// example, a database count of 3 with an exe count of 0 gives true, while an exe count of 1
	// gives false.
	public boolean isDatabaseRecord() {
		if ((databaseTime.getCount()<=0) && (acquisitionTime.getCount()<=0)) {
			return false;
		} else if (exeTime.getCount()>0) {
			return false;
		}
		return true;
	}

	public StatCounter getExeTime() { return exeTime; }
	public StatCounter getExeCpuTime() { return exeCpuTime; }
	public StatCounter getSyncTime() { return syncTime; }
	public StatCounter getWaitTime() { return waitTime; }
	public StatCounter getSuspensionTime() { return suspensionTime; }

	// Never matches any node.
	@Override
	public boolean matchesNode(NodeInfoInterface nii) {
		return false;
	}

	public String getName() {
		return name;
	}

	public StatCounter getDatabaseTime() {
		return databaseTime;
	}

	public StatCounter getAcquisitionTime() {
		return acquisitionTime;
	}

	// Orders by name. The assert checks the type only when assertions are enabled; otherwise
	// another record type fails at the cast.
	public int compareTo(Record o) {
		assert o instanceof TierBreakdownRecord : ( "record of unsupported class: " + o.getClass().toString() );
		return getName().compareTo(((TierBreakdownRecord)o).getName());
	}

	public abstract String getLongName();

	// Takes over the other record's counter objects by reference, so later additions through
	// either record change both.
	public void copyStatCounters(TierBreakdownRecord other) {
		exeTime = other.getExeTime();
		exeCpuTime = other.getExeCpuTime();
		syncTime = other.getSyncTime();
		waitTime = other.getWaitTime();
		databaseTime = other.getDatabaseTime();
		acquisitionTime = other.getAcquisitionTime();
		suspensionTime = other.getSuspensionTime();
	}

	// Merges counter by counter, for example exe time into exe time, so both records must hold
	// non-null counters.
	public void addStatCounters(TierBreakdownRecord other) {
		exeTime.add(other.getExeTime());
		exeCpuTime.add(other.getExeCpuTime());
		syncTime.add(other.getSyncTime());
		waitTime.add(other.getWaitTime());
		databaseTime.add(other.getDatabaseTime());
		acquisitionTime.add(other.getAcquisitionTime());
		suspensionTime.add(other.getSuspensionTime());
	}
}
