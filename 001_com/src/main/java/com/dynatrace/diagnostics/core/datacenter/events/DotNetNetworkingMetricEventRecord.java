package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * Networking related metrics:
 * <ul>
 *   <li>Number of bytes sent from local socket (Count)</li>
 *   <li>Number of bytes received on local socket (Count)</li>
 *   <li>Number of connections established (Count)</li>
 * </ul>
 */
public class DotNetNetworkingMetricEventRecord extends EventRecord {

	/**
	 * Byte and connection counts default to 0, which looks the same as a measured zero.
	 */
	public long bytesSent = 0;

	public long bytesReceived = 0;

	public long connectionsEstablished = 0;

}
