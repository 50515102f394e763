package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.ClassCacheInfo;
import com.dynatrace.diagnostics.global.counter.StatCounterInterface;
import com.dynatrace.diagnostics.scheduling.api.JobCenterStatistics;
import com.dynatrace.diagnostics.util.modern.GCTimeAndActivationWrapper;

/**
 * Interface for querying the statistics of the local collector.
 */
public interface CollectorStatisticsInterface {

	/**
	 * Returns the time spend in the Instrumentor.
	 * 
	 * @return the time spend in the Instrumentor.
	 */
	public StatCounterInterface getInstrumentorTimeMillis();

	/**
	 * Returns the number of transformations.
	 * 
	 * @return the number of transformations.
	 */
	public int getTransformationCount();

	/**
	 * Returns the number of loaded classes.
	 * 
	 * @return the number of loaded classes.
	 */
	public int getLoadedClassesCount();

	/**
	 * Returns the cached class information.
	 * 
	 * @return the cached class information.
	 */
	public ClassCacheInfo getClassCacheInfo();

	/**
	 * Return the size of the storage used to save transfer data.
	 * 
	 * @return the size of the storage used to save transfer data.
	 */
	public long getSendQueueBytesCommitted();

	/**
	 * Return the used size of the storage used to save transfer data.
	 * 
	 * @return the used size of the storage used to save transfer data.
	 */
	public long getSendQueueBytesUsed();

	/**
	 * Return the free physical memory (in bytes).
	 * 
	 * @return the free physical memory (in bytes).
	 */
	public double getFreePhysicalMemory();

	/**
	 * Return the committed virtual memory (in bytes).
	 * 
	 * @return the committed virtual memory (in bytes).
	 */
	public double getCommitedVirtualMemory();

	/**
	 * Return the consumed CPU time (in ms).
	 * 
	 * @return the consumed CPU time (in ms).
	 */
	public double getCPUTime();

	/**
	 * Returns the heap memory (in bytes) that is used.
	 * 
	 * @return the heap memory (in bytes) that is used.
	 */
	public long getHeapMemoryUsed();

	/**
	 * Returns the heap memory (in bytes) that is committed.
	 * 
	 * @return the heap memory (in bytes) that is committed.
	 */
	public long getHeapMemoryCommited();

	/**
	 * Returns the total time of all major GCs in [ms] and the corresponding number of GCs.
	 * 
	 * @return the total time of all major GCs in [ms] and the corresponding number of GCs.
	 */
	public GCTimeAndActivationWrapper getMajorGCTimeAndActivations();

	/**
	 * Returns the total time of all minor GCs in [ms] and the corresponding number of GCs.
	 * 
	 * @return the total time of all minor GCs in [ms] and the corresponding number of GCs.
	 */
	public GCTimeAndActivationWrapper getMinorGCTimeAndActivations();

	/**
	 * Returns statistics on the currently running scheduling jobs for the local collector.
	 * 
	 * @return statistics on the currently running scheduling jobs.
	 */
	public JobCenterStatistics getJobCenterStatistics();

	/**
	 * Returns timestamp in (ms) corresponding to the creation time of this statistics object.
	 * 
	 * @return timestamp.
	 */
	public long getTimestamp();

	/**
	 * @return the number of bytes usable
	 */
	public long getUsableDiskSpace();

}
