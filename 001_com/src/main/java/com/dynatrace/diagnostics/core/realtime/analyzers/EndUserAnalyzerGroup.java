package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

/**
 * Special analyzer group for application types end user monitoring
 *
 */
public class EndUserAnalyzerGroup extends AnalyzerGroup {

	/**
	 * Create a new analyzer group.
	 *
	 * @param metricGroupContext
	 *            the {@link CallStackContext} this analyzer group is created for
	 * @param applicationProfileConfig the application profile configuration
	 */
	public EndUserAnalyzerGroup(CallStackContext metricGroupContext, ApplicationConfig applicationProfileConfig) {
		// The fields used below come from the superclass state, which this super call must set up
		// before any analyzer is created.
		super(metricGroupContext, applicationProfileConfig);

		// Order matters: analyzers get their callbacks in this order, so the visit analyzer's
		// endPath runs after the other two.
		analyzers.add(new PageActionAnalyzer(this, systemIdProvider, metricGroupContext.getCallStack()));
		analyzers.add(new EndUserMeasureAnalyzer(this, systemIdProvider));
		analyzers.add(new EndUserVisitAnalyzer(this, measurementHandler, systemIdProvider, measureCenter, metricGroupContext.getRtaConfig()));
	}

}
