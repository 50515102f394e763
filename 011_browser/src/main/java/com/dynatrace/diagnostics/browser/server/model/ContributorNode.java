package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contributor nodes represent top time-consuming activities preserving their parent-child hierarchy,
 * thereby listing separately even recurring activities (opposed to the contributors aggregating all occurrences).
 * Baseline is the internal duration of an activity, thereby subtracting all time-consuming callees from the execution time.
 */
public class ContributorNode {

	/**
	 * The first added activity is the prototype, so the name and API come from it. getPrototype
	 * fails on an empty list.
	 */
	private final List<ActivityNode> activities = new ArrayList<ActivityNode>();
	
	private long internalDuration;
	private long numInvocations;

	public void addActivity(ActivityNode activity) {
		activities.add(activity);

		if (activity.getInternalDuration() >= 0)
			internalDuration += activity.getInternalDuration();

		numInvocations += activity.getNumInvocations();
	}
	
	public ActivityNode getPrototype() {
		return activities.get(0);
	}
	
	public List<ActivityNode> getActivities() {
		return Collections.unmodifiableList(activities);
	}
	
	public long getInternalDuration() {
		return internalDuration;
	}

	public long getNumInvocations() {
		return numInvocations;
	}
	
	/**
	 * Requires numInvocations > 0, because long division by zero throws ArithmeticException.
	 */
	public long getAverageInternalDuration() {
		return internalDuration / numInvocations;
	}

	public String getName() {
		return getPrototype().getName();
	}
	
	public Api getAPI() {
		return getPrototype().getAPI();
	}
}
