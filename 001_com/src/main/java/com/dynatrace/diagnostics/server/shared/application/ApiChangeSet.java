/*
 * Holds a set of API names as one pending change to an application configuration. Merging folds
 * another API change set's names into it. Applying adds breakdown measures for those APIs to the
 * configuration's measure subscription.
 */
package com.dynatrace.diagnostics.server.shared.application;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;

import java.util.HashSet;
import java.util.Set;

public class ApiChangeSet implements ApplicationChangeSet {


	private final Set<String> apis;

	public ApiChangeSet(Set<String> apis) {
		// Copies the given set so later changes by the caller don't reach this change set; a null
		// argument yields an empty set.
		this.apis = apis != null ? new HashSet<>(apis) : new HashSet<>(0);
	}

	public Set<String> getApis() {
		return apis;
	}

	@Override
	public ChangeSetType getChangeSetType() {
		return ChangeSetType.Api;
	}

	@Override
	public ApplicationChangeSet mergeChangeSet(ApplicationChangeSet applicationChangeSet) {
		// Another set's names are added to this instance's own set before the new result is built;
		// a null or differently typed argument leaves the names as they are.
		if (applicationChangeSet != null && applicationChangeSet.getChangeSetType().equals(ChangeSetType.Api)) {
			ApiChangeSet apiChangeSet = (ApiChangeSet)applicationChangeSet;
			HashSet<String> apis = new HashSet<>(apiChangeSet.getApis());
			this.apis.addAll(apis);
			return new ApiChangeSet(this.apis);
		}
		return new ApiChangeSet(this.apis);
	}

	@Override
	public boolean updateApplicationConfigWithChangeSet(ApplicationConfig currentConfig) {
		boolean changed = false;
		ProcessibleMeasureSubscription currentMeasureSubs = currentConfig.getMeasureSubscription();
		// The revision is bumped only when at least one measure was added, so an unchanged
		// subscription keeps its revision and the method returns false.
		if(MeasureSubscription.addApiMeasuresForBreakDown(currentMeasureSubs, apis) > 0) {
			currentMeasureSubs.incrementRevision();
			changed = true;
		}
		return changed;
	}

	@Override
	public int weight() {
		return apis.size();
	}
}
