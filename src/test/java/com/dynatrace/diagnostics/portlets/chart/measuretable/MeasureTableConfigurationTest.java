/*
 * Builds one measure table row for a JMX measure over two records and checks the texts the table
 * configuration gives for its name and maximum columns. The row ties together the chart
 * configuration, the series and the source configuration; the series reads its values from a
 * record sequence that is set after the series is made.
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
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The texts of a chart's measure table cells, as the measure table's label provider asks for them. */
class MeasureTableConfigurationTest {

	@Test
	void cellTextsOfAMeasureRow() {
		ChartConfiguration config = new ChartConfiguration();
		UUID sourceId = UUID.randomUUID();
		LightweightUniqueMeasureIdentifier umi = new LightweightUniqueMeasureIdentifier("shop", "Loaded Classes", null, null,
				"Classes", "Class Loading", null, null);
		UmiChartSource source = new UmiChartSource(umi, "Loaded Classes", new RgbColor(0, 0, 255), Unit.number, DisplayRates.AUTO_RATE,
				false, AggregationTypes.MAX, sourceId, null, MeasureType.JmxMeasure);
		ChartSourceConfiguration sourceConfig = new ChartSourceConfiguration(sourceId, source);
		// The source and its configuration share one id, and the configuration is added to the
		// chart, so the chart the row gets holds the source the row shows.
		config.getChartSourceConfigurations().add(sourceConfig);
		// Two records one minute apart, 40 and 80, both inside the 0 to 180000 ms timeframe given
		// to the row below; their maximum is 80.
		List<ChartRecord<Double>> records = Arrays.<ChartRecord<Double>> asList(new DefaultChartRecord<Double>(60_000L, 40.0),
				new DefaultChartRecord<Double>(120_000L, 80.0));
		DefaultChartSeries<Double> series = new DefaultChartSeries<Double>(source);
		series.setChartRecordSequence(new DefaultChartRecordSequence<Double>(records));
		MeasureTableRow row = new MeasureTableRow(config, series, sourceConfig, new CustomTimeframe(0L, 180_000L), 180_000L, false);

		MeasureTableConfiguration tableConfig = new MeasureTableConfiguration();
		assertEquals("Loaded Classes", tableConfig.getFormattedValueForColumn(row, MeasureTableConfiguration.COLUMN_NAME));
		// The maximum, 80, is expected with two decimals as "80.00" for a measure in Unit.number,
		// and the name cell is expected to show the source's name.
		assertEquals("80.00", tableConfig.getFormattedValueForColumn(row, MeasureTableConfiguration.COLUMN_MAX_VALUE));
	}
}
