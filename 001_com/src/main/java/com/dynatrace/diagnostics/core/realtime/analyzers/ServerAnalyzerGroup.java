package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

/**
 * Special analyzer group for all kind of server agents
 *
 */
public class ServerAnalyzerGroup extends AnalyzerGroup {

	/**
	 * Create a new analyzer group.
	 *
	 * @param metricGroupContext
	 *            the {@link MetricGroupContext} this analyzer group is created for
	 * @param applicationProfileConfig application profile configuration
	 */
	public ServerAnalyzerGroup(MetricGroupContext metricGroupContext, ApplicationConfig applicationProfileConfig) {
		// The fields used below come from the superclass state set up by this call.
		super(metricGroupContext, applicationProfileConfig);

		// Registration order is the order in which these analyzers receive every path and node
		// callback.
		analyzers.add(new ServerMeasureAnalyzer(this, systemIdProvider, metricGroupContext.getRtaConfig()));
		analyzers.add(new WebRequestAnalyzer(this, systemIdProvider, metricGroupContext.getRtaConfig()));
		analyzers.add(new MessagingMeasureAnalyzer(this, systemIdProvider));
		analyzers.add(new WebServiceAnalyzer2(this, systemIdProvider));
		analyzers.add(new CicsTransactionAnalyzer(this, systemIdProvider));
		analyzers.add(new BtValueAnalyzer(this, systemIdProvider, measurementHandler));
		analyzers.add(new ImsMeasureAnalyzer(this, systemIdProvider));
	}

	@Override
	public boolean matchesMeasureType(MeasureReferenceInterface<?> configuredMeasure, MeasureReferenceInterface<?> umiMeasureReference) {
		// A null on either side never matches.
		if (configuredMeasure == null || umiMeasureReference == null)
			return false;
		// Compared with ==, so the two measures match only when both return the same measure type
		// instance.
		return configuredMeasure.getMeasureType() == umiMeasureReference.getMeasureType();
	}
}
