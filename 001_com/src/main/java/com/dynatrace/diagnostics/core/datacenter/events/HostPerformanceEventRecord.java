/*
 * One raw host sample: gauges for load, CPU, memory and swap, cumulative counters for page faults,
 * network bytes and disk I/O, and one error string per group. EnhancedHostPerformanceEventRecord
 * pairs two of these samples and turns the counters into rates. Fields default to -1 and the
 * arrays default to null until they are filled. toString(int) uses a bit mask to choose which
 * groups to print.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import java.util.Arrays;

public class HostPerformanceEventRecord extends MetricEventRecord {

    public static class NetworkInterface implements NamedHostElement {

        public String name;
        public String errorRX;
        public String errorTX;
        public String errorSpeed;
        public long speed_bps = -1;
        /**
         * Running byte counters; the enhanced record divides the difference between two samples by
         * the elapsed seconds.
         */
        public long rx_bytes = -1;
        public long tx_bytes = -1;

        @Override
        public String toString() {
            return "{ nic: { " + "name: " + name + ", speed_bps: " + speed_bps + ", rx_bytes: " + rx_bytes + ", tx_bytes: "
                    + tx_bytes + " } }";
        }

        @Override
        public String getName() {
            return name;
        }
    }
    
    public static class PhysicalDisk {
        public long physicalDiskIndex;
        /**
         * Despite the "Sec" names, the enhanced record treats these fields as running totals and
         * divides their differences by the elapsed seconds.
         */
        public long readBytesSec = -1;
        public long writeBytesSec = -1;
        public long readsSec = -1;
        public long writesSec = -1;

        @Override
        public String toString() {
            return "{ physical_disk: { " + "index: " + physicalDiskIndex + 
            ", readBytesSec: " + readBytesSec + ", writeBytesSec: "
                    + writeBytesSec + ", readsSec: " + readsSec 
                    + ", writesSec: " + writesSec +  " } }";
        }
    }

    public static class Disk extends PhysicalDisk implements NamedHostElement {

        public String name;
        public String fstype;
        public String errorTotal;
        public String errorAvailable;
        public String errorUsed;
        public String errorIO;
        
        public long total = -1;
        public long available = -1;
        public long used = -1;

        @Override
        public String toString() {
            return "{ disk: { " + "name: " + name + "', fstype: '" + fstype + ", index: " + physicalDiskIndex + ", total: " + total + ", used: "
                    + used + ", available: " + available + ", readBytesSec: " +
                    readBytesSec + ", writeBytesSec: "
                    + writeBytesSec + ", readsSec: " + readsSec + ", writeSec: "
                    + writesSec + " } }";
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public float load = -1;

    public float cpuSystem = -1;
    public float cpuUser = -1;
    public float cpuIdle = -1;
    public float cpuIoWait = -1;

    public long memoryTotal = -1;
    public long memoryAvailable = -1;
    public long memoryUsed = -1;

    public long swapTotal = -1;
    public long swapAvailable = -1;
    public long swapUsed = -1;

    /**
     * Cumulative count; only its change between two samples becomes pageFaultRate.
     */
    public long pageFaults = -1;

    public NetworkInterface[] networkInterfaces = null;

    public Disk[] disks = null;

    public PhysicalDisk[] physicalDisks = null;

    public String errorLoad;
    public String errorCpu;
    public String errorMemory;
    public String errorSwap;
    public String errorPageFaults;
    public String errorNetworkInterfaces;
    public String errorDisks;
    public String errorPhysicalDisks;

    
    /**
     * Bit masks for toString(int); each selects one group of output.
     */
    private final int basicFlag = 0x1;
    private final int networkFlag = 0x2;
    private final int disksFlag = 0x4;
    /**
     * 1 | 2 | 4 = 7, which selects every group.
     */
    private final int allFlag = basicFlag | networkFlag | disksFlag;

    public interface NamedHostElement {
        String getName();
    }

    /**
     * Same event type number that the enhanced record sets.
     */
    public HostPerformanceEventRecord() {
        this.eventType = 48;
    }
    
    @Override 
    public String toString() {
    	return toString(allFlag);
    }
    
    /**
     * Prints the EventRecord in a formatted String.
     * 
     * Provide specific elements by adding bitwise operator values 
     * to the 'flags' int to see more information about. { basic: #b1; 
     * network: #b2; disks: #b4 }. 
     * 
     * All elements can be viewed by providing 7 (#111)
     * 
     * @param flags bit mask of the element groups to include
     * @return the formatted record
     */
    public String toString(int flags) {
    	StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(
			this.getClass().getSimpleName() + ": " +
			 "{ agent: " + getAgentRecord().getInstanceName()
		 );
		
		// The value is appended after either prefix, so a set error prints both; for example
		// errorLoad "x" with load -1 prints "load: { error: x-1.0 }".
		if ((flags & basicFlag) == 0x1) {
			stringBuilder.append(
				 ", timestamp_rta: " + getTimestampForRta()
				 + ", load: { " + (this.errorLoad != null ? 
		                "error: " + this.errorLoad : "load: ") + load + " }"
		        + ", cpu: { " + (this.errorCpu != null ? 
		                "error: " + this.errorCpu : "system: ") + cpuSystem + ", user: " + cpuUser + ", idle: " + cpuIdle + ", wait: " + cpuIoWait + " }"
		        + ", memory: { " + (this.errorMemory != null ? 
		                "error: " + this.errorMemory : "total: ") + memoryTotal + ", available: " + memoryAvailable + ", used: " + memoryUsed + " }"
		        + ", swap: { " + (this.errorSwap != null ? 
		                "error: " + this.errorSwap : "total: ") + swapTotal + ", available: " + swapAvailable + ", used: " + swapUsed + " }"
		        + ", faults: { " + (this.errorPageFaults != null ? 
		                "error: " + this.errorPageFaults: "faults: ") + pageFaults + " }"
			);
		}
		
		// Each group is tested on its own bit; toString(5) prints the basic and disk groups but no
		// NICs.
		if ((flags & networkFlag) == 0x2) {
			stringBuilder.append(
				", nics: " + (this.errorNetworkInterfaces != null ? 
		                "error: " + this.errorNetworkInterfaces
		                : Arrays.toString(networkInterfaces))
			);
		}
		
		// Disks and physical disks share one flag and are always printed together.
		if ((flags & disksFlag) == 0x4) {
			stringBuilder.append(
				", disks: " + (this.errorDisks != null ? 
		                "{ error: " + this.errorDisks + " }" 
		                : Arrays.toString(disks))
		        + ", physical_disks: " + (this.errorPhysicalDisks != null ? 
		        		"{ error: " + this.errorPhysicalDisks + " }" 
		                : Arrays.toString(physicalDisks))
			);
		}
		
		// Closes the brace opened with the agent name, whatever flags were given.
		stringBuilder.append(
			" }"
		);
		
		return stringBuilder.toString();
	}
}
