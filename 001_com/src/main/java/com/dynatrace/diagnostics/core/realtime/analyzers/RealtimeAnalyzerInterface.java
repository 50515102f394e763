/*
 * Declares what a realtime analyzer offers: reporting supported metrics and its id, subscribing
 * measures for an identifier, and unsubscribing them singly or all together.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;

public interface RealtimeAnalyzerInterface {

	public MetricGroupReference getSupportedMetrics();
	/**
	 * The plugin-aware analyzer returns null here for an unsupported measure or one whose runtime
	 * id cannot be resolved.
	 */
	public UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference);
	public void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove);
	public void unsubscribeMeasures(boolean remove);
	public String getAnalyzerId();
	public void unsubscribeOutdatedDynamicMeasures();
	public boolean isAbstractCyclicAnalyzer();
	public void renameDynamicMeasureForMeasure(String agentHost, MeasureReference<?> measureReference);
	
}
