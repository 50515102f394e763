/*
 * Holds one sample of per-process performance figures in public fields. Each setter stores its
 * value and also sets that field's index in validBitSet, so a reader can tell a reported value
 * from a default. Assigning a field directly skips the bitset. Most fields default to -1, but
 * cpuUsage and onlineCpus default to 0, so for those two only the bitset shows whether a value was
 * given. For example, after setThreadCount(12) and setCpuUsage(0.0) the bitset holds {0, 2}: a
 * cpuUsage of 0 counts as reported, while onlineCpus 0 does not.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import java.util.BitSet;

public class ProcessPerformanceEventRecord extends MetricEventRecord {

	{
		// The instance initializer sets the inherited eventType to 49 for every new instance.
		eventType = 49; 
	}
	
	public static final int CPU_USAGE = 0;
	public static final int MEMORY_CONSUMPTION = 1;
	public static final int THREAD_COUNT = 2;
	public static final int BYTES_READ = 3;
	public static final int BYTES_WRITTEN = 4;
	public static final int READS = 5;
	public static final int WRITES = 6;
	public static final int PAGE_FAULTS = 7;
	public static final int HANDLE_COUNT = 8;
	public static final int GUI_RESOURCES = 9;
	public static final int CPU_TIME_USER = 10;
	public static final int CPU_TIME_SYSTEM = 11;
	public static final int CPU_TIME_REAL = 12;
	public static final int GDI_OBJECTS = 13;
	public static final int USER_OBJECTS = 14;
	/**
	 * Indices 15 and 16 belong to the deprecated constants below, so these two indices come after
	 * them.
	 */
	public static final int ONLINE_CPUS = 17;
	public static final int CPU_TOTAL = 18;
	
	/**
	 * No field or setter here uses indices 15 and 16, so those bits stay clear unless set from
	 * outside.
	 */
	@Deprecated
	public static final int VM_SCHEDULED = 15;
	@Deprecated
	public static final int VM_DESCHEDULED = 16;
	
	/**
	 * Sized for indices 0 to 18, the highest being CPU_TOTAL.
	 */
	public BitSet validBitSet = new BitSet(19);
	public double cpuUsage = 0;
	public long memoryConsumption = -1;
	public int threadCount = -1;
	public long bytesRead = -1;
	public long bytesWritten = -1;
	public long reads = -1;
	public long writes = -1;
	public long pageFaults = -1;
	public int handleCount = -1;
	public int guiResources = -1;
	public long cpuTimeUser = -1;
	public long cpuTimeSystem = -1;
	public long cpuTimeReal = -1;
	public int gdiObjects = -1;
	public int userObjects = -1;
	public int onlineCpus = 0;
	public long cpuTotal = -1;
	
	public void setCpuUsage(double cpuUsage) {
		this.cpuUsage = cpuUsage;
		validBitSet.set(CPU_USAGE);
	}

	public void setMemoryConsumption(long memoryConsumption) {
		this.memoryConsumption = memoryConsumption;
		validBitSet.set(MEMORY_CONSUMPTION);
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
		validBitSet.set(THREAD_COUNT);
	}

	public void setBytesRead(long bytesRead) {
		this.bytesRead = bytesRead;
		validBitSet.set(BYTES_READ);
	}

	public void setBytesWritten(long bytesWritten) {
		this.bytesWritten = bytesWritten;
		validBitSet.set(BYTES_WRITTEN);
	}

	public void setReads(long reads) {
		this.reads = reads;
		validBitSet.set(READS);
	}

	public void setWrites(long writes) {
		this.writes = writes;
		validBitSet.set(WRITES);
	}

	public void setPageFaults(long pageFaults) {
		this.pageFaults = pageFaults;
		validBitSet.set(PAGE_FAULTS);
	}

	public void setHandleCount(int handleCount) {
		this.handleCount = handleCount;
		validBitSet.set(HANDLE_COUNT);
	}

	public void setGuiResources(int guiResources) {
		this.guiResources = guiResources;
		validBitSet.set(GUI_RESOURCES);
	}

	public void setCpuTimeUser(long cpuTimeUser) {
		this.cpuTimeUser = cpuTimeUser;
		validBitSet.set(CPU_TIME_USER);
	}

	public void setCpuTimeSystem(long cpuTimeSystem) {
		this.cpuTimeSystem = cpuTimeSystem;
		validBitSet.set(CPU_TIME_SYSTEM);
	}

	public void setCpuTimeReal(long cpuTimeReal) {
		this.cpuTimeReal = cpuTimeReal;
		validBitSet.set(CPU_TIME_REAL);
	}

	public void setGdiObjects(int gdiObjects) {
		this.gdiObjects = gdiObjects;
		validBitSet.set(GDI_OBJECTS);
	}

	public void setUserObjects(int userObjects) {
		this.userObjects = userObjects;
		validBitSet.set(USER_OBJECTS);
	}

    public void setOnlineCpus(int onlineCpus) {
		this.onlineCpus = onlineCpus;
		validBitSet.set(ONLINE_CPUS);
	}

	public void setCpuTotal(long cpuTotal) {
	    this.cpuTotal = cpuTotal;
	    validBitSet.set(CPU_TOTAL);
	}

}
