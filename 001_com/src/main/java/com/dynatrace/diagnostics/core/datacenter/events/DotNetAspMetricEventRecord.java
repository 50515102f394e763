package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * ASP.NET related metrics:
 * <ul>
 *   <li>Number of service restarts due to application recycling (Count)</li>
 *   <li>Total compilations for pages and services (Count)</li>
 *   <li>Number of requests rejected due to full queue (Count)</li>
 *   <li>Number of requests in the queue (Count)</li>
 * </ul>
 */
public class DotNetAspMetricEventRecord extends EventRecord {

	/**
	 * Counters default to 0; unlike the performance record, no -1 marker separates a missing value
	 * from a real zero.
	 */
	public long aspNetRestartsWorkerProcess = 0;

	public long aspNetCompilationsTotal = 0;

	public long aspNetRequestsRejected = 0;

	public long aspNetRequestsQueued = 0;

}
