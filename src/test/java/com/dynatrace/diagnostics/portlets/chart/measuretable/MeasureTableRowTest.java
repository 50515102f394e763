/*
 * Builds a measure table row from twelve records of a JMX measure at 30-second resolution and
 * checks the row's value against the plain mean of those records. The source asks for average
 * aggregation with a 10-second display rate, and the expected value holds only if that display
 * rate leaves the average unscaled.
 */
package com.dynatrace.diagnostics.portlets.chart.measuretable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** A measure table row's statistics, as the chart's measure table builds its rows. */
class MeasureTableRowTest {

	@Test
	void averageOfAMeasureWithoutRateIgnoresTheDisplayRate() {
		ChartConfiguration config = new ChartConfiguration();
		// The resolution matches the 30000 ms spacing of the records below.
		config.setResolution(ChartResolutions.CHART_RESOLUTION_30S);
		UUID sourceId = UUID.randomUUID();
		LightweightUniqueMeasureIdentifier umi = new LightweightUniqueMeasureIdentifier("shop", "Loaded Classes", null, null,
				"Classes", "Class Loading", null, null);
		UmiChartSource source = new UmiChartSource(umi, "Loaded Classes", new RgbColor(0, 0, 255), Unit.number, DisplayRates.RATE_10S,
				false, AggregationTypes.AVG, sourceId, null, MeasureType.JmxMeasure);
		ChartSourceConfiguration sourceConfig = new ChartSourceConfiguration(sourceId, source);
		config.getChartSourceConfigurations().add(sourceConfig);
		// Twelve records at 0, 30000 … 330000 ms with values 1050, 1100 … 1600, all inside the 0
		// to 360000 ms timeframe.
		List<ChartRecord<Double>> records = new ArrayList<ChartRecord<Double>>();
		for (int i = 0; i < 12; i++) {
			records.add(new DefaultChartRecord<Double>(30_000L * i, 1050.0 + 50 * i));
		}
		DefaultChartSeries<Double> series = new DefaultChartSeries<Double>(source);
		series.setChartRecordSequence(new DefaultChartRecordSequence<Double>(records));
		MeasureTableRow row = new MeasureTableRow(config, series, sourceConfig, new CustomTimeframe(0L, 360_000L), 360_000L, false);

		// The mean of an evenly spaced series is (first + last) / 2 = (1050 + 1600) / 2 = 1325;
		// the delta allows for rounding in the floating-point sum.
		assertEquals(1325.0, row.getValue(), 1e-9);
	}
}
