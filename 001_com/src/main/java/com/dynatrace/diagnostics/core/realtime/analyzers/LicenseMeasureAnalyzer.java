/*
 * Turns license event records into measurements for the measures subscribed to a single license
 * metric group. Subscribing a supported measure stores its identifier in a local set. handleEvent
 * walks that set and gives each identifier either the event's visit count or the agent-hour value
 * for the technology mapped from its metric key. Unsubscribing removes identifiers from the set
 * before delegating to the base class, and the event and subscription paths synchronize on the
 * analyzer instance.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.LicenseEventRecord;
import com.dynatrace.diagnostics.core.realtime.MetricIdentifiers;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.util.Map;
import java.util.Set;

/**
 * The analyzer provides support for license type metric groups. Visit counts and agent hours are taken from license
 * events and fed into the subscribed measures.
 * 
 */
public class LicenseMeasureAnalyzer extends StatisticalMeasureAnalyzer {

	/**
	 * License metric group reference.
	 */
	private MetricGroupReferenceInterface metricGroup = null;

	/**
	 * Local measure identifier cache.
	 */
	private final Set<UniqueMeasureIdentifier> measureIdentifiers;

	public LicenseMeasureAnalyzer(MetricGroupContext analysisContext, IncidentRuleEngineInterface rulesEngine, DeltaGeneratorSupport deltaGenerationSupport) {
		super(analysisContext, rulesEngine, deltaGenerationSupport);
		// The set starts empty and gains entries only through addMeasureToLocalCache.
		measureIdentifiers = ReHashableFactory.createReHashSet(null);
		// Every isMeasureSupported check compares against the key of this group reference.
		this.metricGroup = analysisContext.getMetricGroupReference();
	}

	@Override
	protected synchronized void handleEvent(final EventRecord event) {
		// The class is compared exactly, so subclasses of LicenseEventRecord are ignored along
		// with every other event type.
		if (event.getClass() != LicenseEventRecord.class) {
			return;
		}

		// get the event timestamp
		long timeStamp = event.getTimestampForRta();

		final LicenseEventRecord licenseEvent = (LicenseEventRecord)event;
		final Map<LicenseReservationTechnology, IntegerWrapper> agentHours = licenseEvent.getAgentHours();

		// Each cached identifier receives at most one measurement per event.
		for (UniqueMeasureIdentifier umi : measureIdentifiers) {
			String metricKeyId = umi.getMeasureReference().getMetricKeyId();

			// A negative visit count skips this branch, so a visit-count measure then falls
			// through to the agent-hours branch, which records only if its metric key maps to a
			// technology.
			if ((licenseEvent.getVisitCount() >= 0) && ("License Visit Count".equals(metricKeyId))) {
				addMeasurement(licenseEvent.getVisitCount(), umi.getMeasureReference(), null, null, umi, timeStamp);
			} else if (agentHours != null) {
				// Metric keys with no technology mapping produce no measurement.
				LicenseReservationTechnology technology = MetricIdentifiers.METRIC_AGENT_HOURS_TECHNOLOGIES.get(metricKeyId);

				if (technology != null) {
					IntegerWrapper agentHourWrapper = agentHours.get(technology);

					// A technology absent from the event's map records 0.0 rather than nothing;
					// for example, if the map holds only technology A, a measure mapped to
					// technology B still gets 0.0.
					addMeasurement(((agentHourWrapper != null) ? agentHourWrapper.getValue() : 0.0), umi.getMeasureReference(), null, null, umi, timeStamp);
				}
			}
		}
	}

	@Override
	public MetricGroupReferenceInterface getSupportedMetrics() {
		return metricGroup;
	}

	@Override
	protected boolean isMeasureSupported(MeasureReferenceInterface<?> measure) {
		// Key ids are compared with equals, so the measure's group only has to carry an equal key
		// id, not the same reference object.
		return metricGroup.getKeyId().equals(measure.getMetricGroupKeyId());
	}

	@Override
	public synchronized UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> measure, boolean revealException) {
		// Unsupported measures are neither cached nor passed to the base class, and the caller
		// receives null.
		if (isMeasureSupported(measure)) {
			// The identifier is cached before the base subscription runs, so it stays in the set
			// even if super.subscribeMeasure throws.
			addMeasureToLocalCache(measure);
			return super.subscribeMeasure(measure, revealException);
		}

		return null;
	}

	@Override
	public synchronized void unsubscribeMeasure(MeasureReferenceInterface<?> measure) {
		if (isMeasureSupported(measure)) {
			// This is built the same way as in addMeasureToLocalCache, so the removal relies on an
			// equal system id and measure producing an equal identifier.
			UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), measure);

			measureIdentifiers.remove(umi);
			super.unsubscribeMeasure(measure);
		}
	}

	@Override
	protected void addMeasureToLocalCache(MeasureReferenceInterface<?> measure) {
		UniqueMeasureIdentifier measureIdentifier = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), measure);

		// Adding an identifier equal to one already cached leaves the set unchanged.
		measureIdentifiers.add(measureIdentifier);
	}

	@Override
	public synchronized void unsubscribeMeasures(boolean updateMeasureCenter) {
		// Clearing before the base call means that later events find no identifiers to feed.
		measureIdentifiers.clear();
		super.unsubscribeMeasures(updateMeasureCenter);
	}
}
