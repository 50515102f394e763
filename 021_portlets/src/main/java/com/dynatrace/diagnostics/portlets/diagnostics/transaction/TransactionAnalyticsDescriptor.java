/*
 * Supplies transaction analyzer parameters as the defaults for this analytics descriptor.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.transaction;

import com.dynatrace.diagnostics.core.analytics.TransactionAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

public class TransactionAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		// A new instance on each call, so callers never share defaults.
		return new TransactionAnalyzerParameters();
	}
}
