/*
 * Holds one webserver metrics sample in public fields. Most fields start at -1, which marks a
 * value that was not filled in. The initializer sets the inherited eventType to 80.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public class WebserverMetricsEventRecord extends MetricEventRecord {

	{
		eventType = 80; 
		// This block runs before the field initializer of isDtangMetric declared below, which
		// assigns false again. Both write false, so the result does not change.
		isDtangMetric = false;
	}

	public long uptimeMicrosecs = -1;
	public long currentTime = -1;
	public long restartTime = -1;
	public int  activeThreads = -1;
	public int  idleThreads = -1;
	public int  maxThreads = -1;
	public int  cpuUsageWS = -1;
	public int  cpuUsageHost = -1;
	public long drequests = -1;
	public long dtraffic = -1;
	public int intervalSec = -1;
	public int activeConnection = -1;
	public long dacceptConnection = -1;
	public long dhandleConnection = -1;
	public int reading = -1;
	public int writing = -1;
	public int waiting = -1;
	/** Indicates whether or not the dtang metrics are available */
	public boolean isDtangMetric = false;

	public double requestsPerSecond = -1;
	public double trafficPerSecond = -1;
	public double trafficPerRequest = -1;
	public double socketBacklogWaitingTime = -1;


	/**
	 * Prints the fields from uptimeMicrosecs through dtraffic, the dtang flag and the four
	 * per-second doubles, one per line. The interval, connection and reading, writing and waiting
	 * counts are not printed.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Webserver Metric:\n");
		sb.append("  uptimeMicrosecs: " + uptimeMicrosecs + "\n");
		sb.append("  currentTime: " + currentTime + "\n");
		sb.append("  restartTime: " + restartTime + "\n");
		sb.append("  activeThreads: " + activeThreads + "\n");
		sb.append("  idleThreads: " + idleThreads + "\n");
		sb.append("  maxThreads: " + maxThreads + "\n");
		sb.append("  cpuUsageWS: " + cpuUsageWS + "\n");
		sb.append("  cpuUsageHost: " + cpuUsageHost + "\n");
		sb.append("  drequests: " + drequests + "\n");
		sb.append("  dtraffic: " + dtraffic + "\n");
		sb.append("  isDtangMetric: " + isDtangMetric + "\n");
		sb.append("  requestsPerSecond: " + requestsPerSecond + "\n");
		sb.append("  trafficPerSecond: " + trafficPerSecond + "\n");
		sb.append("  trafficPerRequest: " + trafficPerRequest + "\n");
		sb.append("  socketBacklogWaitingTime: " + socketBacklogWaitingTime + "\n");

		return sb.toString();
	}

}
