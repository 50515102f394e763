package com.dynatrace.diagnostics.sdk.monitor;

import com.dynatrace.diagnostics.sdk.HostImpl;
import com.dynatrace.diagnostics.sdk.MonitorMeasureKey;

import java.util.Map;

/**
 * Sink for the results of executed monitors
  */
public interface EventSinkInterface {
	/**
	 * Called when a monitorEvent is executed.
	 *
	 * @param monitorName		Monitorname of the invoked monitor
	 * @param ipAddress			IpAddress against which the measures were fetched
	 * @param measures			Map of values of the executed monitor script
	 * @param host
	 * @param timeStamp
	 */
	public void processResult(String monitorName, String ipAddress, Map<MonitorMeasureKey, Number> measures, HostImpl host, long timeStamp);
}
