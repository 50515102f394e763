/*
 * Looks up measure references and metrics by string keys for the default measure builders in this
 * package, throwing NoSuchElementException when a lookup fails.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collection;
import java.util.NoSuchElementException;

final class DefaultMeasuresUtils {
	/**
	 * Private constructor: the class only offers static lookups.
	 */
	private DefaultMeasuresUtils() {
	}

	/**
	 * Get a measure reference from the given keys.
	 * 
	 * @throws NoSuchElementException
	 *             if the measure was not found
	 */
	public static MeasureReferenceInterface<?> getMeasureReference(
		final String metricGroupKeyId, final String metricKeyId,
		final String keyId, final ProcessibleMeasureSubscription subscription) {
		// The anonymous predicate calls equals on the caller's strings, so a null metricGroupKeyId
		// throws NullPointerException on the first candidate checked.
		final Collection<? extends MeasureReferenceInterface<?>> candidates = subscription
			.getMatchingMeasureReferences(new Predicate<MeasureReferenceInterface<?>>() {

				@Override
				public boolean eval(final MeasureReferenceInterface<?> mri) {
					return metricGroupKeyId.equals(mri.getMetricGroupKeyId())
							&& metricKeyId.equals(mri.getMetricKeyId())
							&& keyId.equals(mri.getKeyId());
				}
			});

		// Exactly one match is required: no match, a null collection, or two measures with the
		// same triple all throw, despite the Did not find wording.
		if ((candidates == null) || (candidates.size() != 1)) {
			throw new NoSuchElementException("Did not find measure '"
					+ metricGroupKeyId + '/' + metricKeyId + '/' + keyId + "'");
		}
		return candidates.iterator().next();
	}

	/**
	 * Get a metric from the given keys.
	 * 
	 * @throws NoSuchElementException
	 *             if the metric was not found
	 */
	public static MetricReference getMetric(
		final String metricGroupKeyId, final String metricKeyId,
		final MetricGroupFactory factory) {
		// The first group whose key equals metricGroupKeyId decides; if it lacks the metric, the
		// method throws without checking later groups.
		for (final MetricGroupReferenceInterface metricGroup : factory.getAllMetricGroups()) {
			if (metricGroup.getKeyId().equals(metricGroupKeyId)) {
				final MetricReferenceInterface ret = metricGroup.get(metricKeyId);
				if (ret == null) {
					throw new NoSuchElementException(
							"Could not find metric with id '" + metricKeyId
									+ "' in metric group '" + metricGroupKeyId
									+ "'"
					);
				}
				// The cast assumes the group returns MetricReference instances; any other
				// implementation throws ClassCastException.
				return (MetricReference) ret;
			}
		}
		throw new NoSuchElementException(
				"Could not find metric group with id '" + metricGroupKeyId
						+ "'");
	}
}
