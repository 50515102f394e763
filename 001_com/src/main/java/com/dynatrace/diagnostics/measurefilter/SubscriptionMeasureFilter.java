/*
 * Selects analyzer measurements whose measure key is in the application's measure subscription and
 * whose measure reference has no application name set. The key set is rebuilt on each
 * loadSubscription call and read by the shared filtering loop in BaseMeasureFilter. Whether the
 * filter applies depends only on a debug flag and the tests configuration, not on the loaded keys.
 */
package com.dynatrace.diagnostics.measurefilter;

import com.dynatrace.diagnostics.core.ci.CIDebugFlags;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BasicMeasureKey;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SubscriptionMeasureFilter extends BaseMeasureFilter {

	/**
	 * This field is assigned only in loadSubscription, so that method must run before the filter
	 * is used.
	 */
	private Set<BasicMeasureKey> measureKeys;

	public static final class SubscriptionKey {
		private final String metricGroupKeyId;
		private final String metricKeyId;

		public SubscriptionKey(final String metricGroupKeyId, final String metricKeyId) {
			this.metricGroupKeyId = metricGroupKeyId;
			this.metricKeyId = metricKeyId;
		}

		/**
		 * The group key comes from the metric group reference and the metric key from the metric
		 * itself; both must be equal to the stored ids.
		 */
		public boolean matches(MetricReferenceInterface mri) {
			return matchesKeys(mri.getMetricGroupReference().getKeyId(), mri.getKeyId());
		}

		public boolean matchesKeys(String metricGroupKeyId, String metricKeyId) {
			return this.metricGroupKeyId.equals(metricGroupKeyId) && this.metricKeyId.equals(metricKeyId);
		}
	}

	public void loadSubscription(ApplicationConfig app) {
		// A new set replaces the old one, so measures dropped from the subscription stop matching
		// after a reload.
		measureKeys = new HashSet<>();
		for (MeasureReferenceInterface mri : app.getMeasureSubscription()) {
			measureKeys.add(new BasicMeasureKey(mri));
		}
	}

	@Override
	public boolean appliesTo(ApplicationConfig app) {
		return CIDebugFlags.captureVisitBasedTestruns() && app.getTestsConfig().isVisitBasedTestrunsCreated();
	}

	@Override
	protected boolean isExcluded(UniqueMeasureIdentifierInterface umii) {
		// exclude measures from other applications
		return StringUtils.isNotEmpty(umii.getMeasureReference().getApplication());
	}

	@Override
	protected Set<BasicMeasureKey> getMeasureKeys() {
		return measureKeys;
	}
}
