/*
 * Builds chart datasets from generic series of plain x/y records that are not bound to measures.
 * Each GenericSeries becomes a DefaultChartSeries with its records copied in and an empty
 * threshold sequence. Before the parent constructor runs, the given chart configuration is
 * rewritten so it holds one source configuration per series. The two public constructors differ
 * only in the timeframe and timestamp passed on.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset.generic;

import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GenericChartDataset extends ChartSeriesDataset {

	/**
	 * Passes existing chart series straight to the parent, skipping the conversion and
	 * configuration rewrite done by the public constructors.
	 */
	protected GenericChartDataset(
			ChartSeriesDataset parent,
			List<ChartSeries<Double>> chartSeries,
			ChartConfiguration config,
			LocationIndependentTimeframe timeframe,
			long serverTimeStamp) {
		super(parent, chartSeries, config, timeframe, serverTimeStamp);
	}

	public GenericChartDataset(List<GenericSeries> data,
			ChartConfiguration config) {
		// Without a timeframe, every record counts: its x (0 unless set) lies in a timeframe from 0 on.
		super(createChartSeries(data), updateChartConfiguration(config, data),
				Timeframes.createCustom(0, Long.MAX_VALUE), 0);
	}

	public GenericChartDataset(List<GenericSeries> data,
			ChartConfiguration config,
			LocationIndependentTimeframe timeframe,
			long timestamp) {
		super(createChartSeries(data), updateChartConfiguration(config, data),
				timeframe, timestamp);
	}

	/**
	 * Result order follows the input order, and each series keeps its records in list order.
	 */
	private static List<ChartSeries<Double>> createChartSeries(List<GenericSeries> data) {
		List<ChartSeries<Double>> chartSeries = new ArrayList<ChartSeries<Double>>(data.size());

		for (GenericSeries series : data) {
			DefaultChartSeries<Double> seriesData = new DefaultChartSeries<Double>(series.getSource());

			DefaultChartRecordSequence<Double> recordSequence = new DefaultChartRecordSequence<Double>();
			seriesData.setChartRecordSequence(recordSequence);

			DefaultChartRecordSequence<Thresholds> thresholdSequence = new DefaultChartRecordSequence<Thresholds>();
			seriesData.setThresholds(thresholdSequence);

			List<GenericRecord> records = series.getRecords();
			for (GenericRecord record : records) {
				// The x value is cast to long, which drops any fractional part; an x of 12.9
				// becomes 12.
				DefaultChartRecord<Double> defaultRecord = new DefaultChartRecord<Double>((long) record.getX(), record.getY());
				recordSequence.addChartRecord(defaultRecord, false);
			}
			chartSeries.add(seriesData);
		}
		return chartSeries;
	}

	/**
	 * Mutates and returns the configuration it is given. Any source configurations already in it
	 * are discarded and replaced by exactly one per series, in input order.
	 */
	public static ChartConfiguration updateChartConfiguration(
			ChartConfiguration config, List<GenericSeries> data) {

		config.getChartSourceConfigurations().clear();
		for (GenericSeries series : data) {
			// The series id becomes the parent configuration id. GenericSeries.getSource uses the
			// same id for the source's parent configuration id, which ties each series to the
			// source configuration built here.
			UUID parentConfigId = series.getId();
			ChartSourceConfiguration sourceConfig = new ChartSourceConfiguration(parentConfigId, series.getSource());
			// The series' unit and fixed scale replace whatever the discarded configurations had.
			sourceConfig.setUnit(series.getUnit());
			// keep the unit's own scale instead of autoscaling
			sourceConfig.setAutoscale(false);
			
			// default scale for base unit
			sourceConfig.setScale(Scales.getScaleForPower(0));
			config.getChartSourceConfigurations().add(sourceConfig);
		}
		return config;
	}

}
