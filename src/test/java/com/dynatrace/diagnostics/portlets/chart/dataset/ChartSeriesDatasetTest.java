/*
 * Builds ChartSeriesDataset, XYLineChartDataset and ScalingXYLineChartDataset from hand-made
 * DefaultChartSeries. Each series' UmiChartSource is also registered as a ChartSourceConfiguration
 * in the ChartConfiguration. The tests cover the item values exposed to JFreeChart, rendering the
 * chart made from the config into a PNG, per-series thresholds in a clustered bar chart, and the y
 * range reported for a flat negative line. barSeries is the shared helper: it registers a source
 * and gives it one record of 10 at START; flatSeries replaces that record sequence with two equal
 * values.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartFactory;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.jfree.data.Range;
import org.junit.jupiter.api.Test;

/**
 * The chart dashlet's dataset made from the chart series a chart request answers with, and the
 * line chart the dashlet draws from it, rendered into an image (no display needed).
 */
class ChartSeriesDatasetTest {

	/**
	 * START is the first record's x value; MINUTE is the spacing between records and sets the
	 * timeframe lengths.
	 */
	private static final long START = 1_600_000_000_000L;
	private static final long MINUTE = 60_000L;

	@Test
	void datasetOfChartRecordsIsDrawnIntoAnImage() throws Exception {
		ChartConfiguration config = new ChartConfiguration();
		UUID sourceId = UUID.randomUUID();
		LightweightUniqueMeasureIdentifier umi = new LightweightUniqueMeasureIdentifier("shop", "Response Time", null, null,
				"Time", "Web Requests", null, null);
		UmiChartSource source = new UmiChartSource(umi, "Response Time", new RgbColor(0, 0, 255), Unit.ms, DisplayRates.AUTO_RATE,
				false, AggregationTypes.AVG, sourceId, null, MeasureType.ServletMeasure);
		// The same id serves as the source id and the configuration id, which ties the series to
		// its entry in config.
		config.getChartSourceConfigurations().add(new ChartSourceConfiguration(sourceId, source));

		List<ChartRecord<Double>> records = new ArrayList<ChartRecord<Double>>();
		double[] values = { 10, 40, 20, 80, 30 };
		for (int i = 0; i < values.length; i++) {
			// The x values are START + i * MINUTE, so item 1 sits at START + 60,000.
			records.add(new DefaultChartRecord<Double>(START + i * MINUTE, values[i]));
		}
		DefaultChartSeries<Double> series = new DefaultChartSeries<Double>(source);
		series.setChartRecordSequence(new DefaultChartRecordSequence<Double>(records));
		List<ChartSeries<Double>> seriesList = Collections.<ChartSeries<Double>> singletonList(series);

		// The timeframe spans five MINUTE steps from START; its end, START + 300,000, is passed
		// again as the last argument of the dataset.
		CustomTimeframe timeframe = new CustomTimeframe(START, START + values.length * MINUTE);
		ChartSeriesDataset dataset = new ChartSeriesDataset(seriesList, config, timeframe, START + values.length * MINUTE);

		assertEquals(1, dataset.getSeriesCount());
		assertEquals(values.length, dataset.getItemCount(0));
		// Item 1 sits at START + MINUTE and item 3 holds the fourth value, 80, so the dataset
		// keeps record order.
		assertEquals(START + MINUTE, dataset.getXValue(0, 1), 0.0);
		assertEquals(80.0, dataset.getYValue(0, 3), 0.0);

		// The chart type comes from config, which keeps the type a new ChartConfiguration starts
		// with.
		Chart<ChartSeriesDataset> chart = ChartFactory.createChartFromConfig(config);
		chart.init(dataset, config, null);
		chart.rechart();
		byte[] png = chart.getImage(400, 300, Chart.ImageType.png);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(400, image.getWidth());
		assertEquals(300, image.getHeight());
		// A non-white pixel count above zero shows that something was drawn.
		assertTrue(countNonWhite(image) > 0, "the chart drew nothing");
	}

	@Test
	void barChartSeriesKeepTheirOwnThresholdsAfterASeriesWithout() {
		ChartConfiguration config = new ChartConfiguration();
		config.setChartType(ChartTypes.CLUSTERED_BAR_CHART);
		DefaultChartSeries<Double> withoutThresholds = barSeries(config, "Response Time");
		// The cast selects the setThresholds overload that takes a ChartRecordSequence for the
		// null argument.
		withoutThresholds.setThresholds((ChartRecordSequence<Thresholds>) null);
		DefaultChartSeries<Double> withThresholds = barSeries(config, "CPU Time");
		// Adds one threshold record at START; its first argument, 100, is what getUpperSevere
		// returns below.
		withThresholds.getThresholds().addChartRecord(new DefaultChartRecord<Thresholds>(START, new Thresholds(100, Double.NaN, Double.NaN, 80)), false);
		List<ChartSeries<Double>> seriesList = List.of(withoutThresholds, withThresholds);

		// Series 0 has no threshold sequence and series 1 has one record; this order checks that
		// the missing sequence does not affect the series after it.
		ChartSeriesDataset dataset = new ChartSeriesDataset(seriesList, config, new CustomTimeframe(START, START + MINUTE), START + MINUTE);

		// The series without thresholds must give an empty list, not null.
		assertTrue(dataset.getThreshold(0).isEmpty());
		assertEquals(100.0, dataset.getThreshold(1).get(0).getUpperSevere(), 0.0);
	}

	@Test
	void flatNegativeLineIsShownAroundItsValue() {
		ChartConfiguration config = new ChartConfiguration();
		// Two records of -40, at START and START + MINUTE, give a line with no height.
		List<ChartSeries<Double>> seriesList = List.<ChartSeries<Double>> of(flatSeries(config, -40.0));
		CustomTimeframe timeframe = new CustomTimeframe(START, START + MINUTE);

		Range range = new XYLineChartDataset(seriesList, config, timeframe).getRangeBounds(false);

		// The flat range from -40 to -40 is widened by 1 on each side, to -41 and -39.
		assertEquals(-41.0, range.getLowerBound(), 1e-9);
		assertEquals(-39.0, range.getUpperBound(), 1e-9);
	}

	@Test
	void flatNegativeScaledLineIsShownAroundItsValue() {
		ChartConfiguration config = new ChartConfiguration();
		List<ChartSeries<Double>> seriesList = List.<ChartSeries<Double>> of(flatSeries(config, -40.0));
		CustomTimeframe timeframe = new CustomTimeframe(START, START + MINUTE);

		// The scaling dataset also gets the current time and must report the same range as the
		// unscaled one.
		Range range = new ScalingXYLineChartDataset(seriesList, config, timeframe, START + MINUTE).getRangeBounds(false);

		assertEquals(-41.0, range.getLowerBound(), 1e-9);
		assertEquals(-39.0, range.getUpperBound(), 1e-9);
	}

	private static DefaultChartSeries<Double> flatSeries(ChartConfiguration config, double value) {
		DefaultChartSeries<Double> series = barSeries(config, "Balance");
		// Replaces the single record of 10 that barSeries set, so only the flat value remains.
		series.setChartRecordSequence(new DefaultChartRecordSequence<Double>(List.<ChartRecord<Double>> of(
				new DefaultChartRecord<Double>(START, value), new DefaultChartRecord<Double>(START + MINUTE, value))));
		return series;
	}

	private static DefaultChartSeries<Double> barSeries(ChartConfiguration config, String measure) {
		UUID sourceId = UUID.randomUUID();
		LightweightUniqueMeasureIdentifier umi = new LightweightUniqueMeasureIdentifier("shop", measure, null, null,
				"Time", "Web Requests", null, null);
		UmiChartSource source = new UmiChartSource(umi, measure, new RgbColor(0, 0, 255), Unit.ms, DisplayRates.AUTO_RATE,
				false, AggregationTypes.AVG, sourceId, null, MeasureType.ServletMeasure);
		// Registers the source configuration under the same id as the source.
		config.getChartSourceConfigurations().add(new ChartSourceConfiguration(sourceId, source));
		DefaultChartSeries<Double> series = new DefaultChartSeries<Double>(source);
		series.setChartRecordSequence(new DefaultChartRecordSequence<Double>(
				List.<ChartRecord<Double>> of(new DefaultChartRecord<Double>(START, 10.0))));
		return series;
	}

	private static int countNonWhite(BufferedImage image) {
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Masks off the alpha byte, so only the RGB part is compared with white.
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
					count++;
				}
			}
		}
		return count;
	}
}
