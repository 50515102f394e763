package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.global.CoreMeasureReference;

import java.util.List;
import java.util.Map;

/**
 * Where the plugin runtime takes the measures a monitor schedule is subscribed to and hands back
 * what a monitor run measured.
 */
public interface MonitorSubscriptionInterface {

	/**
	 * @return the measures subscribed for the schedule, or null
	 */
	List<CoreMeasureReference> getMeasureSubscriptions(ScheduleKey key);

	/**
	 * @return when the measure references were created; results taken before may refer to
	 *         measures that no longer exist
	 */
	long getReferenceManagerCreationTimestamp();

	void processResult(String systemProfileId, String masterMonitorKeyId, Map<MonitorMeasureKey, Number> measurements, HostImpl host, long timestamp);
}
