/*
 * Checks whether a measure's metric is one of a fixed set of client-side page action metrics. It
 * does this by testing the metric against static subscription keys, each a pair of group name and
 * metric name.
 */
package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.measurefilter.SubscriptionMeasureFilter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.google.common.collect.ImmutableSet;

public class CIVisitTestsMetrics {

	/**
	 * Returns true at the first key whose matches accepts the measure's metric reference, and
	 * false once both page action keys have been tried. A null argument throws
	 * NullPointerException.
	 */
	public boolean clientSideMetricCollected(UniqueMeasureIdentifierInterface umii) {
		for (SubscriptionMeasureFilter.SubscriptionKey subscriptionKey : pageActionMetrics) {
			if (subscriptionKey.matches(umii.getMeasure().getMetricReference())) {
				return true;
			}
		}
	
		return false;
	}

	/**
	 * Built once when the class loads; ImmutableSet refuses any later change.
	 */
	private static final ImmutableSet<SubscriptionMeasureFilter.SubscriptionKey> pageActionMetrics = ImmutableSet.of(
			new SubscriptionMeasureFilter.SubscriptionKey("Page Actions", "W3C Resource Count"),
			new SubscriptionMeasureFilter.SubscriptionKey("Page Actions", "W3C Resource Timing")
		);
	
	private static final ImmutableSet<SubscriptionMeasureFilter.SubscriptionKey> countMetrics = ImmutableSet.of(
			new SubscriptionMeasureFilter.SubscriptionKey("Exceptions", "Count"),
			new SubscriptionMeasureFilter.SubscriptionKey("Logging", "Count"),
			new SubscriptionMeasureFilter.SubscriptionKey("Database", "Execution Count"),
			new SubscriptionMeasureFilter.SubscriptionKey("Remoting", "Count")
		);
}
