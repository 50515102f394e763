/*
 * Builds a host metric record of rates from two raw HostPerformanceEventRecord samples, a current
 * one and an earlier one. The constructor copies the current sample's error strings and gauge
 * values such as load, CPU, memory and swap unchanged. It turns the page-fault, network byte and
 * disk I/O counters into per-second rates by subtracting the earlier sample's counters and
 * dividing by the time between the two samples. Network interfaces and disks are paired with their
 * earlier entries by name through findNamedElement. Any value that could not be derived keeps the
 * -1 sentinel, and the nested arrays stay null.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import java.util.Arrays;

public class EnhancedHostPerformanceEventRecord extends MetricEventRecord {

	/**
	 * Sentinel for a value the source sample never filled; a reader can tell "not measured" apart
	 * from a real zero.
	 */
	private final static float FLOAT_UNINITIALIZED = -1;
	private final static long LONG_UNINITIALIZED = -1;

	public float load = FLOAT_UNINITIALIZED;

	public float cpuSystem = FLOAT_UNINITIALIZED;

	public float cpuUser = FLOAT_UNINITIALIZED;

	public float cpuIdle = FLOAT_UNINITIALIZED;

	public float cpuIoWait = FLOAT_UNINITIALIZED;

	public long memoryTotal = LONG_UNINITIALIZED;

	public long memoryAvailable = LONG_UNINITIALIZED;

	public long memoryUsed = LONG_UNINITIALIZED;

	public long swapTotal = LONG_UNINITIALIZED;

	public long swapAvailable = LONG_UNINITIALIZED;

	public long swapUsed = LONG_UNINITIALIZED;

	/**
	 * Page faults per second; stays -1 when either sample reports a page-fault error or the
	 * timestamps do not move forward.
	 */
	public double pageFaultRate = -1;

	/**
	 * Copied from the current sample only; a null value means that group was read without error,
	 * and toString prints the error instead of the values when it is set.
	 */
	public final String errorLoad;
	public final String errorCpu;
	public final String errorMemory;
	public final String errorSwap;
	public final String errorPageFaults;
	public final String errorNetworkInterfaces;
	public final String errorDisks;
	public final String errorPhysicalDisks;

	/**
	 * Per-interface rates; rx_byte_rate and tx_byte_rate are byte counter differences divided by
	 * elapsed seconds, so they are bytes per second.
	 */
	public static class NetworkInterface implements NamedHostElement {

		public String name;

		public String errorSpeed;

		public String errorRX;

		public String errorTX;

		public long speed_bps = LONG_UNINITIALIZED;

		public double rx_byte_rate = -1;

		public double tx_byte_rate = -1;

		@Override
        public String toString() {
			return "{ nic: { " + "name: " + name + ", speed_bps: " + speed_bps + ", rx_byte_rate: " + rx_byte_rate + ", tx_byte_rate: "
			        + tx_byte_rate + " } }";
		}

		@Override
		public String getName() {
			return name;
		}
	}

	/**
	 * Disk I/O rates derived from the raw PhysicalDisk counters; Disk inherits the index and all
	 * four rates from this class.
	 */
	public static class PhysicalDisk {
		
		public long physicalDiskIndex;

		public double readByte_rate = -1;

		public double writeByte_rate = -1;

		public double read_rate = -1;

		public double write_rate = -1;

		@Override
		public String toString() {
			return "{ physical_disk: { " + "index: " + physicalDiskIndex + ", readByte_rate: " + readByte_rate + ", writeByte_rate: " + writeByte_rate
			        + ", read_rate: " + read_rate + ", writesSec: " + write_rate + " } }";
		}
	}

	/**
	 * Holds capacity values copied from the current sample plus the I/O rates inherited from
	 * PhysicalDisk.
	 */
	public static class Disk extends PhysicalDisk implements NamedHostElement {

		public String name;

		public String fsType;

		public long total = LONG_UNINITIALIZED;

		public long available = LONG_UNINITIALIZED;

		public long used = LONG_UNINITIALIZED;

		public String errorTotal;
		public String errorAvailable;
		public String errorUsed;
		public String errorIO;

		@Override
		public String toString() {
			return "{ disk: { " + "name: " + name + ", index: " + physicalDiskIndex + ", total: " + total + ", used: " + used + ", available: " + available
			        + ", readByte_rate: " + readByte_rate + ", writeByte_rate: " + writeByte_rate + ", read_rate: " + read_rate + ", writesSec: "
			        + write_rate + " } }";
		}

		@Override
		public String getName() {
			return name;
		}
	}

	public NetworkInterface[] networkInterfaces = null;

	public Disk[] disks = null;

	public PhysicalDisk[] physicalDisks = null;

	
	/**
	 * Both samples must be non-null; the assert only runs when assertions are enabled, and
	 * otherwise a null current fails with a NullPointerException at the getAgentRecord call.
	 */
	public EnhancedHostPerformanceEventRecord(HostPerformanceEventRecord current, HostPerformanceEventRecord previous) {
		assert current != null && previous != null : "Received null current host event record";

		// Same event type number that HostPerformanceEventRecord sets in its own constructor.
		this.eventType = 48;
		
		//@formatter:off
		this.setAgentRecord(current.getAgentRecord());
		
		this.errorLoad = current.errorLoad;
		this.errorCpu = current.errorCpu;
		this.errorMemory = current.errorMemory;
		this.errorSwap = current.errorSwap;
		this.errorPageFaults = current.errorPageFaults;
		this.errorNetworkInterfaces = current.errorNetworkInterfaces;
		this.errorDisks = current.errorDisks;
		this.errorPhysicalDisks = current.errorPhysicalDisks;
		
		this.load = current.load;
		this.cpuSystem = current.cpuSystem;
		this.cpuUser = current.cpuUser;
		this.cpuIdle = current.cpuIdle;
		this.cpuIoWait = current.cpuIoWait;
		this.memoryTotal = current.memoryTotal;
		this.memoryAvailable = current.memoryAvailable;
		this.memoryUsed = current.memoryUsed;
		this.swapTotal = current.swapTotal;
		this.swapAvailable = current.swapAvailable;
		this.swapUsed = current.swapUsed;
		// The record is stamped with the current sample's time, so it describes the end of the
		// interval.
		this.timestampForRta = current.getTimestampForRta();
		//@formatter:on

		if(current.getTimestampForRta() > previous.getTimestampForRta()) {
			// Converts the timestamp difference into seconds by dividing by 1000, which also sets
			// the unit of every rate below.
			double seconds = ((current.getTimestampForRta() - previous.getTimestampForRta()) / 1000f);

			if(seconds > 0) {
				if(errorPageFaults == null && previous.errorPageFaults == null) {
					// Worked example: timestamps 10000 and 20000 give 10 seconds, and page faults
					// of 500 then 1500 give (1500 - 500) / 10 = 100.0.
					pageFaultRate = (current.pageFaults - previous.pageFaults) / seconds;
				}

				// NIC rates need no network error on either side and an interface array in both
				// samples; otherwise networkInterfaces stays null.
				if(errorNetworkInterfaces == null && previous.errorNetworkInterfaces == null && current.networkInterfaces != null && previous.networkInterfaces != null) {
					// Sized like the current array so indexes line up; an entry whose current name
					// is null is left null.
					networkInterfaces = new NetworkInterface[current.networkInterfaces.length];
					for(int i = 0; i < current.networkInterfaces.length; i++) {
						HostPerformanceEventRecord.NetworkInterface nic = current.networkInterfaces[i];
						if(nic.name != null) {
							networkInterfaces[i] = new NetworkInterface();
							networkInterfaces[i].name = current.networkInterfaces[i].name;
							networkInterfaces[i].errorRX = current.networkInterfaces[i].errorRX;
							networkInterfaces[i].errorTX = current.networkInterfaces[i].errorTX;
							networkInterfaces[i].errorSpeed = current.networkInterfaces[i].errorSpeed;
							networkInterfaces[i].speed_bps = current.networkInterfaces[i].speed_bps;

							// Index i is only a hint; interfaces that were reordered between
							// samples are still matched by name.
							HostPerformanceEventRecord.NetworkInterface previousNic = findNamedElement(previous.networkInterfaces, i, nic.name);
							// An interface with no earlier match keeps its copied speed and
							// errors, but both rates stay -1.
							if(previousNic != null) {
								if(current.networkInterfaces[i].errorRX == null && previousNic.errorRX == null) {
									// Each direction is computed on its own, so an error on RX
									// leaves tx_byte_rate unaffected.
									networkInterfaces[i].rx_byte_rate = ((current.networkInterfaces[i].rx_bytes - previousNic.rx_bytes) / seconds);
								}

								if(current.networkInterfaces[i].errorTX == null && previousNic.errorTX == null) {
									networkInterfaces[i].tx_byte_rate = ((current.networkInterfaces[i].tx_bytes - previousNic.tx_bytes) / seconds);
								}
							}
						}
					}
				}

				// Same gating as for network interfaces, using the disk error strings and both
				// disk arrays.
				if(errorDisks == null && previous.errorDisks == null && current.disks != null && previous.disks != null) {
					disks = new Disk[current.disks.length];
					for(int i = 0; i < current.disks.length; i++) {
						HostPerformanceEventRecord.Disk disk = current.disks[i];
						if(disk.name != null) {
							disks[i] = new Disk();
							disks[i].name = current.disks[i].name;
							// The source field is spelled fstype, and it is copied into fsType
							// here.
							disks[i].fsType = current.disks[i].fstype;
							disks[i].errorAvailable = current.disks[i].errorAvailable;
							disks[i].errorIO = current.disks[i].errorIO;
							disks[i].errorTotal = current.disks[i].errorTotal;
							disks[i].errorUsed = current.disks[i].errorUsed;
							disks[i].available = current.disks[i].available;
							disks[i].physicalDiskIndex = current.disks[i].physicalDiskIndex;
							disks[i].total = current.disks[i].total;
							disks[i].used = current.disks[i].used;

							HostPerformanceEventRecord.Disk previousDisk = findNamedElement(previous.disks, i, disk.name);
							// The four disk rates depend only on finding a previous disk with the
							// same name.
							if(previousDisk != null) {
								//@formatter:off
								disks[i].read_rate = ((current.disks[i].readsSec - previousDisk.readsSec) / seconds);
								disks[i].write_rate = ((current.disks[i].writesSec - previousDisk.writesSec) / seconds);
								disks[i].readByte_rate = ((current.disks[i].readBytesSec - previousDisk.readBytesSec) / seconds);
								disks[i].writeByte_rate = ((current.disks[i].writeBytesSec - previousDisk.writeBytesSec) / seconds);
								//@formatter:on
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Separate from HostPerformanceEventRecord.NamedHostElement; findNamedElement is bound to that
	 * other interface because it searches the raw sample arrays.
	 */
	public interface NamedHostElement {
		String getName();
	}
	
	// Looks for the element at the same index first, then searches the whole array by name
	private <T extends HostPerformanceEventRecord.NamedHostElement> T findNamedElement(T[] elements, int index, String name) {
        // Fast path: when the previous array still holds the same name at the same index, no scan
        // is needed.
        if ((elements.length > index) && ((elements[index] != null) && elements[index].getName() != null) 
                && elements[index].getName().equals(name)) {
            return elements[index];
        } else {
            // The fallback scan calls getName on every entry, so the entries must be non-null;
            // entries with null names never match because name is non-null.
            for (int j = 0; j < elements.length; j++) {
                if (name.equals(elements[j].getName())) {
                    return elements[j];
                }
            }
        }
        
        // No entry with this name exists in the previous sample.
        return null;
	}
	
	/**
	 * Each group prints either its error or its values, never both; Arrays.toString renders a null
	 * array as "null".
	 */
	@Override
	public String toString() {
		//@formatter:off
		return (this.getClass().getSimpleName() + 
				": { agent: " + getAgentRecord().getInstanceName() + 
				", timestamp_rta: " + getTimestampForRta() + 
				", load: { " + (this.errorLoad != null ? "error: " + this.errorLoad : "load: " + load) + " }" + 
				", cpu: { " + (this.errorCpu != null ? 
				        "error: " + this.errorCpu
				        : "system: " + cpuSystem + ", user: " + cpuUser + ", idle: " + cpuIdle + ", wait: " + cpuIoWait) + " }" +
				", memory: { " + (this.errorMemory != null ? 
						"error: " + this.errorMemory
						: "total: " + memoryTotal + ", available: " + memoryAvailable + ", used: " + memoryUsed) + " }" +
				", swap: { " + (this.errorSwap != null ? 
						"error: " + this.errorSwap
						: "total: " + swapTotal + ", available: " + swapAvailable + ", used: " + swapUsed) + " }" +
				", faults: { " + (this.errorPageFaults != null ? 
						"error: " + this.errorPageFaults
						: "faults: " + pageFaultRate) + " }" +
				", nics: { " + (this.errorNetworkInterfaces != null ? 
				        "error: " + this.errorNetworkInterfaces
						: Arrays.toString(networkInterfaces)) + " }" +
				", disks: { " + (this.errorDisks != null ? 
				        "error: " + this.errorDisks 
						: Arrays.toString(disks)) + " }" +
				", physical_disks: { " + (this.errorPhysicalDisks != null ? 
				        "error: " + this.errorPhysicalDisks 
				        : Arrays.toString(physicalDisks)) + " }" + 
				" }");
		//@formatter:on
	}
}
