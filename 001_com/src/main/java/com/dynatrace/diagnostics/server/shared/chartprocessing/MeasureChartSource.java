/*
 * Chart source for a single measure. It exposes the lightweight identifier that filtering and id
 * generation read, the aggregation, unit, rate and name settings used for display, location parts
 * such as collector, application and tags, and boolean flags that ask for the measure's color, its
 * threshold and all attached dynamic measures.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.Unit;

import java.util.Map;

public interface MeasureChartSource extends ChartSource {

	AggregationType getAggregationType();

	LightweightUniqueMeasureIdentifier getLightweightUniqueMeasureIdentifier();

	Unit getDisplayUnit();

	DisplaySourceInfo getDisplayAgentInfo();

	DisplayRate getDisplayRate();

	MeasureType getMeasureType();

	boolean isRateSupported();

	boolean fetchMeasureColor();

	boolean fetchAllAttachedDynamicMeasures();

	boolean fetchThreshold();

	String getMetricGroupKeyId();

	String getMetricKeyId();

	String getParentKeyId();

	String getReferenceKeyId();

	String getCollectorId();

	@Override
	String getDisplayName();

	String getApplication();

	@Override
	Map<String, Object> getTags();

	String getExtendedDisplayName();

}
