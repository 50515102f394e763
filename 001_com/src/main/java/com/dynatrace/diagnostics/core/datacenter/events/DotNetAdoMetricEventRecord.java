package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * ADO.NET related metrics:
 * <ul>
 *   <li>Number of pooled connections (Count) from source SQL Server Managed Provider</li>
 *   <li>Number of non-pooled connections (Count) from source SQL Server Managed Provider</li>
 *   <li>Number of free pooled connections (Count) from source SQL Server Managed Provider</li>
 *   <li>Number of active connections (Count) and source SQL Server Managed Provider</li>
 * </ul>
 */
public class DotNetAdoMetricEventRecord extends EventRecord {

	/**
	 * All four counters start at 0, so a record that was never filled reads as zero connections,
	 * not as unmeasured.
	 */
	public long adoNetNumberOfActiveConnections = 0;

	public long adoNetNumberOfFreeConnections = 0;

	public long adoNetNumberOfPooledConnections = 0;

	public long adoNetNumberOfNonPooledConnections = 0;

}
