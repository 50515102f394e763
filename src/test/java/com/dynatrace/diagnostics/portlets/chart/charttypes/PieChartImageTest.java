/*
 * Builds a pie ChartConfiguration with one GenericSeries per API name, each holding a single
 * record whose y value is the name's length. ChartFactory makes the report chart from it, and the
 * PNG bytes from getImage are decoded to check the requested size.
 */
package com.dynatrace.diagnostics.portlets.chart.charttypes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * A report's pie chart, made as the reporters make it, renders into a PNG image.
 */
class PieChartImageTest {

	@Test
	void reportPieChartGivesAPngImage() throws Exception {
		ChartConfiguration configuration = new ChartConfiguration("APIs");
		configuration.setChartType(ChartTypes.PIE_CHART);
		List<GenericSeries> series = new ArrayList<GenericSeries>();
		for (String api : new String[] { "JDBC", "Servlet" }) {
			GenericRecord record = new GenericRecord();
			// Slice values come out as 4 for JDBC and 7 for Servlet, so both slices are non-zero.
			record.setY(api.length());
			GenericSeries apiSeries = new GenericSeries();
			apiSeries.setTitle(api);
			apiSeries.setRecords(List.of(record));
			series.add(apiSeries);
		}
		// Only the first chart of the returned list is drawn.
		Chart<ChartSeriesDataset> chart = ChartFactory
				.createReportChartFromConfig(configuration, new GenericChartDataset(series, configuration)).get(0);

		byte[] png = chart.getImage(400, 300, Chart.ImageType.png);

		// ImageIO.read returns null for bytes it cannot decode, so a broken PNG makes the size
		// checks fail with a NullPointerException.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		// The decoded image must match the requested 400 by 300 exactly.
		assertEquals(400, image.getWidth());
		assertEquals(300, image.getHeight());
	}
}
