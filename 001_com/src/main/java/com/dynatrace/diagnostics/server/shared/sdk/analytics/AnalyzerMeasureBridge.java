package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

import java.util.Collection;

/**
 * Each implementation of this class maps to a specific type of {@link Record} instances.
 * It returns the default measures for a given record of the according type.
 *
 * @see MethodCallAnalyzerMeasureBridge
 * @see DatabaseAnalyzerMeasureBridge
 */
public interface AnalyzerMeasureBridge {

	/**
	 * May return null. The factory then skips the bridge rather than passing null to a visitor.
	 */
	public Collection<MeasureReference<?>> getDefaultMeasures(Record record, MetricGroupReferenceInterface mgi);

	/**
	 * May return null. visitSupportedMetricGroups then leaves this bridge out.
	 */
	public String getMetricGroupName();

	/**
	 * Implementors need to return true if this bridge is able to analyze the given record instance.
	 */
    boolean canAnalyze(Record rec);
	
}
