/*
 * Sorts the EndUserVisitMeasure references of one application's subscription into four sets once,
 * at construction, and answers visit queries from them. collectMeasures routes each reference by
 * its metric group and metric key id. The find methods build an EndUserVisitMeasure probe carrying
 * the query values and keep the stored measures whose matchers accept it. For measures that are
 * not application-aggregated they also add a per-application dynamic copy. The sets are not
 * changed after construction.
 */
package com.dynatrace.diagnostics.server.shared.rta.impl;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.ActionMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.server.shared.rta.EndUserVisitsRTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ReadOnlyMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class UnmodifiableEndUserVisitsRTAConfig implements EndUserVisitsRTAConfig {

	/**
	 * Holds Action Count and Action Duration measures from the Visits group. The other three sets
	 * hold grouping-value measures, Concurrent Visits, and every remaining Visits metric.
	 */
	private final Set<UniqueMeasureIdentifierInterface> actionMeasures = new HashSet<UniqueMeasureIdentifierInterface>();
	private final Set<UniqueMeasureIdentifierInterface> groupingMeasures = new HashSet<UniqueMeasureIdentifierInterface>();
	private final Set<UniqueMeasureIdentifierInterface> concurrentVisitMeasures = new HashSet<UniqueMeasureIdentifierInterface>(1);
	private final Set<UniqueMeasureIdentifierInterface> visitMeasures = new HashSet<UniqueMeasureIdentifierInterface>();

	public UnmodifiableEndUserVisitsRTAConfig(String applicationName, ReadOnlyMeasureSubscription measureSubscription) {
		collectMeasures(applicationName, measureSubscription);
	}

	private void collectMeasures(String applicationName, ReadOnlyMeasureSubscription measureSubscription) {
		for (Iterator<MeasureReferenceInterface<?>> iter = measureSubscription.iterator(); iter.hasNext();) {
			MeasureReferenceInterface mri =  iter.next();
			MeasureInterface measure = mri.getMeasure();
			// This is an exact class comparison, so subclasses of EndUserVisitMeasure and
			// references without a measure are skipped. Measures in any other metric group are
			// dropped as well.
			if (measure != null && measure.getClass() == EndUserVisitMeasure.class) {
				String metricGroupId = mri.getMetricGroupKeyId();
				if ("Business Transaction Evaluation/Filter/Grouping Values".equals(metricGroupId)) {
					groupingMeasures.add(new UniqueMeasureIdentifier(applicationName, mri));
				} else if ("Visits".equals(metricGroupId)) {
					String metricId = mri.getMetricKeyId();
					UniqueMeasureIdentifierInterface umii = new UniqueMeasureIdentifier(applicationName, mri);
					if ("Action Count".equals(metricId) || "Action Duration".equals(metricId)) {
						actionMeasures.add(umii);
					} else if ("Concurrent Visits".equals(metricId)) {
						concurrentVisitMeasures.add(umii);
					} else {
						visitMeasures.add(umii);
					}
				}
			}
		}
	}

	public Set<UniqueMeasureIdentifierInterface> findMatchingVisitActionMeasures(String applicationName, String actionName, String actionType) {
		// Only this query maps a null application to "Default Application"; the other find methods
		// pass null straight into the probe.
		if (applicationName == null) {
			applicationName = "Default Application";
		}
		EndUserVisitMeasure probe = new EndUserVisitMeasure();
		ActionMatcher actionMatcher = probe.getActionMatcher();
		actionMatcher.getNameMatcher().setPattern(actionName);
		actionMatcher.getTypeMatcher().setPattern(actionType);
		probe.setFirstSourceApplicationUnSynced(applicationName);
		return filterMeasures(actionMeasures, probe, applicationName);
	}

	public Set<UniqueMeasureIdentifierInterface> getVisitBTGroupingMeasures() {
		// Returns a read-only view of the internal set, with no filtering by application.
		return Collections.unmodifiableSet(groupingMeasures);
	}

	public Set<UniqueMeasureIdentifierInterface> findConcurrentVisitMeasures(String applicationName) {
		EndUserVisitMeasure probe = new EndUserVisitMeasure();
		probe.setFirstSourceApplicationUnSynced(applicationName);
		return filterMeasures(concurrentVisitMeasures, probe, applicationName);
	}

	public Set<UniqueMeasureIdentifierInterface> findVisitMeasures(String applicationName) {
		EndUserVisitMeasure probe = new EndUserVisitMeasure();
		probe.setFirstSourceApplicationUnSynced(applicationName);
		return filterMeasures(visitMeasures, probe, applicationName);
	}
	
	private Set<UniqueMeasureIdentifierInterface> filterMeasures(
			Set<UniqueMeasureIdentifierInterface> measures,
			EndUserVisitMeasure probe, String applicationName) {
		// The capacity is doubled because each match can add two entries. Example: 3 stored
		// measures, 2 match, one of them application-aggregated; the result holds 3 entries, the
		// two matches plus one dynamic copy.
		int capacity = (measures.size()) * 2;
		Set<UniqueMeasureIdentifierInterface> result = new HashSet<UniqueMeasureIdentifierInterface>(capacity);
		for (UniqueMeasureIdentifierInterface umii : measures) {
			MeasureInterface m = umii.getMeasure();
			if (m.matchesSourceGroup(probe)
					&& m.matchesConfig(probe)) {
				result.add(umii);
				// Measures that are not aggregated also get a copy split by the queried
				// application, which keeps the source's parent key id.
				if (!(umii.getMeasureReference().isApplicationAggregated())) {
					result.add(DynamicMeasureUtils.createDynamicMeasureForVisitMeasures(umii, applicationName));
				}
			}
		}
		return result;
	}
	
}
