/*
 * Chart series that, besides its own records, holds four groups of related series. These are
 * measure series, incident series, and two maps from a measure reference to a series, one for
 * violations and one for error detection. The constructor starts each as an empty mutable
 * collection. The add methods append to a list or put into a map, and the setters replace a whole
 * collection.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class BusinessTransactionChartSeries<T> extends DefaultChartSeries<T>
{

	/**
	 * Each getter returns the stored collection itself, not a copy, so changes made through it
	 * show up in this series.
	 */
	private List<ChartSeries<Double>> measureSeries;
	private List<ChartSeries<IncidentRecord>> incidentSeries;
	private Map<MeasureReferenceInterface<?>, ChartSeries<Double>> violationSeriesMap;
	private Map<MeasureReferenceInterface<?>, ChartSeries<Double>> errorDetectionSeriesMap;

	public BusinessTransactionChartSeries()
	{
		measureSeries = new ArrayList<ChartSeries<Double>>(0);
		incidentSeries = new ArrayList<ChartSeries<IncidentRecord>>(0);
		// Map keys rely on the measure reference's equals and hashCode; adding a series for an
		// equal key replaces the series stored before.
		violationSeriesMap = new HashMap<MeasureReferenceInterface<?>, ChartSeries<Double>>(0);
		errorDetectionSeriesMap = new HashMap<MeasureReferenceInterface<?>, ChartSeries<Double>>(0);
	}

	/**
	 * @return the measureSeries
	 */
	public List<ChartSeries<Double>> getMeasureSeries()
	{
		return measureSeries;
	}

	/**
	 * @param measureSeries
	 *            the measureSeries to set
	 */
	public void setMeasureSeries(List<ChartSeries<Double>> measureSeries)
	{
		// The setters store the given collection as it is; after setting null, the matching add
		// method throws NullPointerException.
		this.measureSeries = measureSeries;
	}

	/**
	 * @return the violationSeriesMap
	 */
	public Map<MeasureReferenceInterface<?>, ChartSeries<Double>> getViolationSeriesMap()
	{
		return violationSeriesMap;
	}

	/**
	 * @param violationSeriesMap
	 *            the violationSeriesMap to set
	 */
	public void setViolationSeriesMap(Map<MeasureReferenceInterface<?>, ChartSeries<Double>> violationSeriesMap)
	{
		this.violationSeriesMap = violationSeriesMap;
	}

	/**
	 * @return the errorDetectionSeriesMap
	 */
	public Map<MeasureReferenceInterface<?>, ChartSeries<Double>> getErrorDetectionSeriesMap()
	{
		return errorDetectionSeriesMap;
	}

	/**
	 * @param errorDetectionSeriesMap
	 *            the errorDetectionSeriesMap to set
	 */
	public void setErrorDetectionSeriesMap(Map<MeasureReferenceInterface<?>, ChartSeries<Double>> errorDetectionSeriesMap)
	{
		this.errorDetectionSeriesMap = errorDetectionSeriesMap;
	}

	/**
	 * @return the incidentSeries
	 */
	public List<ChartSeries<IncidentRecord>> getIncidentSeries()
	{
		return incidentSeries;
	}

	/**
	 * @param incidentSeries
	 *            the incidentSeries to set
	 */
	public void setIncidentSeries(List<ChartSeries<IncidentRecord>> incidentSeries)
	{
		this.incidentSeries = incidentSeries;
	}

	/**
	 * Appends without a duplicate check, so the same series can be added more than once.
	 */
	public void addInidentSeries(ChartSeries<IncidentRecord> incidentChartSeries)
	{
		incidentSeries.add(incidentChartSeries);
	}

	public void addMeasureSeries(ChartSeries<Double> measureChartSeries)
	{
		measureSeries.add(measureChartSeries);
	}

	public void addViolationSeries(MeasureReferenceInterface<?> measure, ChartSeries<Double> measureChartSeries)
	{
		violationSeriesMap.put(measure, measureChartSeries);
	}

	public void addErrorDetectionSeries(MeasureReferenceInterface<?> measure, ChartSeries<Double> measureChartSeries)
	{
		errorDetectionSeriesMap.put(measure, measureChartSeries);
	}
}
