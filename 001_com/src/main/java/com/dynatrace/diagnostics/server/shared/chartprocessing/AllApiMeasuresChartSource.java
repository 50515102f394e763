/*
 * Chart source for all API measures of one APIMeasureType. It reuses UmiChartSource with an
 * identifier that carries only the system id and MeasureType.ApiMeasure, and reports the
 * ALL_API_MEASURES source type.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * A {@link ChartSource} representing all API measures for a given {@link APIMeasureType}
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	   "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class AllApiMeasuresChartSource extends UmiChartSource
{

	private static final long serialVersionUID = 1L;
	private APIMeasureType apiMeasureType;

	// Leaves apiMeasureType null until setApiMeasureType is called.
	public AllApiMeasuresChartSource()
	{

	}

	public AllApiMeasuresChartSource(AggregationType aggregationType, String systemid, APIMeasureType apiMeasureType,
									 SessionReference session)
	{
		// Every identifier field except the system id and measure type is null, and the key,
		// color, unit and display-rate arguments are null too. The boolean passed here is true,
		// where createSource in AbstractChartProcessor passes false in the same position.
		super(new LightweightUniqueMeasureIdentifier(systemid, null, null, null, null, null, null, null, null, null, MeasureType.ApiMeasure, null), null, null, null, null, true, aggregationType, session, MeasureType.ApiMeasure);
		this.apiMeasureType = apiMeasureType;
	}

	public APIMeasureType getApiMeasureType()
	{
		return apiMeasureType;
	}

	@Override
	public ChartSourceType getChartSourceType()
	{
		return ChartSourceType.ALL_API_MEASURES;
	}

	public void setApiMeasureType(APIMeasureType apiMeasureType)
	{
		this.apiMeasureType = apiMeasureType;
	}

	@Override
	public AllApiMeasuresChartSource clone()
	{
		return (AllApiMeasuresChartSource) super.clone();
	}
}
