package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;

import java.util.List;

/** Wraps an activity such that it can be used as a UI model object. */
public class ActivityPath {

	private long pageStart;

	private final Activity activity;

	private long start;

	private final ActivityKind kind;

	private final Activity.ActivityStats stats;

	private final long size;

	private final String name;

	private final long totalExecutionDuration;

	private final long totalRunningDuration;

	private final long totalCpuTime;

	private String details;

	private List<Api> apis;

	/** Constructs a new activity path for the given root activity. */
	public ActivityPath(final Activity activity) {
		// Without a page, the page start is -1, so getOffset returns start + 1; a start of 500
		// gives 501.
		this(-1, activity);
	}

	/** Constructs a new activity path for the given page start and activity. */
	public ActivityPath(final long pageStart, final Activity activity) {
		this.pageStart = pageStart;
		this.activity = activity;
		// Values are read once at construction and later getters return them. getAPIs and
		// getActivity are the only ones that go back to the wrapped activity.
		this.start = activity.getStart();
		this.kind = activity.getKind();
		this.stats = activity.getStats();
		this.size = activity.getSize();
		this.name = activity.getName();
		this.totalExecutionDuration = activity.getTotalExecutionDuration();
		this.totalRunningDuration = activity.getTotalRunningDuration();
		this.totalCpuTime = activity.getTotalCpuTime();
		this.details = activity.getDetails();
	}

	public List<Api> getAPIs() {
		// The APIs are fetched on the first call and cached; if the activity returns null, the
		// next call fetches again.
		if (apis == null) apis = activity.getAPIs();
		return apis;
	}

	public long getStart() {
		return start;
	}

	/** Returns the activity wrapped by this object. */
	public Activity getActivity() {
		return activity;
	}

	/** Returns the offset of this activity relative to the start of the page, i.e. when the activity started occurring once the page was activated. */
	public long getOffset() {
		// Example: a page start of 1000 and an activity start of 1250 give an offset of 250.
		return start - pageStart;
	}

	/** Returns the activity's kind. */
	public ActivityKind getKind() {
		return kind;
	}

	/** Returns statistics of this activity. */
	public Activity.ActivityStats getStatistics() {
		return stats;
	}

	/** Returns a human readable string representation of this activity's statistics. */
	public String getStatisticsString() {
		// Returns "-" when all three counts are zero. Otherwise the nonzero counts are joined by
		// commas, for example "2 errors, 1 AJAX request".
		if (stats.numErrors == 0 && stats.numRequests == 0 && stats.numTimerInvocations == 0) return "-";

		final StringBuilder sb = new StringBuilder();
		if (stats.numErrors > 0) {
			sb.append(stats.numErrors);
			sb.append(" error");
			if (stats.numErrors > 1) sb.append("s");
		}
		if (stats.numRequests > 0) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(stats.numRequests);
			sb.append(" AJAX request");
			if (stats.numRequests > 1) sb.append("s");
		}
		if (stats.numTimerInvocations > 0) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(stats.numTimerInvocations);
			sb.append(" timer invocation");
			if (stats.numTimerInvocations > 1) sb.append("s");
		}
		return sb.toString();
	}

	/** Returns whether this activity contains at least one AJAX request. */
	public boolean isAjax() {
		return stats.numRequests > 0;
	}

	/** Returns the activity's size. */
	public long getSize() {
		return size;
	}

	/** Returns the activity's name. */
	public String getName() {
		return name;
	}

	/** Returns the activity's execution duration, i.e. excluding time spent waiting, e.g. for the result of AJAX requests. */
	public long getTotalExecutionDuration() {
		return totalExecutionDuration;
	}

	/** Returns the activity's running duration, i.e. including time spent waiting, e.g. for the result of AJAX requests. */
	public long getTotalRunningDuration() {
		return totalRunningDuration;
	}

	/** Returns the activity's CPU time. */
	public long getTotalCpuTime() {
		return totalCpuTime;
	}

	/** Returns a human readable form describing what has triggered the activity. */
	public String getTrigger() {
		// The trigger text is the activity's details, read at construction.
		return details;
	}

}
