/*
 * Runs offline baseline evaluation on a simulated timeline. The constructor registers a periodic
 * task with PERIOD_MILLIS as its period as a timeline interceptor. Each firing runs one round of
 * checks. done() runs a final round after the timeline ends.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.incidents.BaselineIncidentProcessor;
import com.dynatrace.diagnostics.util.modern.timeline.SimulatedTimeline;

/**
 *  Periodically evaluates offline baselining data on a simulated timeline: processes the delayed queue
 *  of the OfflineBaselinesCenter, retests all measures and lets the incident processor handle
 *  baselining violations.
 */
public class OfflineBaselinesAnalyzer {
	private static final long PERIOD_MILLIS = 60000;

	private final SimulatedTimeline timeline;
	private final OfflineBaselinesCenter baselinesCenter;
	private final BaselineIncidentProcessor incidentProcessor;

	private final SimulatedTimeline.TimelineTask timelineTask;

	public OfflineBaselinesAnalyzer(SimulatedTimeline timeline, OfflineBaselinesCenter baselinesCenter, BaselineIncidentProcessor incidentProcessor) {
		this.timeline = timeline;
		this.baselinesCenter = baselinesCenter;
		this.incidentProcessor = incidentProcessor;

		this.timelineTask = new SimulatedTimeline.PeriodicTimelineTask(timeline, 0, PERIOD_MILLIS) {
			@Override
			public void run() {
				OfflineBaselinesAnalyzer.this.runPeriodicChecks();
			}
		};
		timeline.addInterceptor(timelineTask);
	}

	/**
	 * The task is unregistered only when aborted. Either way, one last round runs so data added
	 * after the last periodic firing is still evaluated.
	 */
	public void done(boolean aborted) {
		if (aborted) {
			timeline.removeInterceptor(timelineTask);
		}
		runPeriodicChecks();
	}

	/**
	 * Queued measurements are processed before the retest so they are included in it. Violations
	 * are handled last, in the same round as the retest.
	 */
	private void runPeriodicChecks() {
		baselinesCenter.processDelayedQueue();
		baselinesCenter.retestAllMeasures();
		incidentProcessor.processBaseliningViolations();
	}
}
