/*
 * Builds JFreeChart XY plots from GenericRecord pairs using the chart core's axis classes and
 * XYChartDrawingSupplier. It draws them through JayFreeChart into an offscreen BufferedImage, then
 * checks pixels and rendering entities. The helpers run in order: records, dataset, plot, draw.
 * redNear maps a data value back to pixels through the plot's axes and the data area recorded
 * during drawing. The last test checks only the drawing supplier's paint and shape sequence.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.portlets.chart.core.patched.DateAxisExt;
import com.dynatrace.diagnostics.portlets.chart.core.patched.NullEntityXYLineAndShapeRenderer;
import com.dynatrace.diagnostics.portlets.chart.core.patched.NumberAxisExt;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.junit.jupiter.api.Test;

/**
 * Draws XY charts built from chart records with the chart core's axes, renderers and drawing
 * supplier into an image (no display needed).
 */
class XYChartDrawingTest {

	private static final int WIDTH = 400;
	private static final int HEIGHT = 300;

	/**
	 * Reads the arguments as x, y pairs, so it expects an even number of values.
	 */
	private static List<GenericRecord> records(double... xy) {
		List<GenericRecord> records = new ArrayList<GenericRecord>();
		for (int i = 0; i < xy.length; i += 2) {
			GenericRecord record = new GenericRecord();
			record.setX(xy[i]);
			record.setY(xy[i + 1]);
			records.add(record);
		}
		return records;
	}

	private static XYSeriesCollection dataset(List<GenericRecord> records) {
		XYSeries series = new XYSeries("series");
		for (GenericRecord record : records) {
			series.add(record.getX(), record.getY());
		}
		return new XYSeriesCollection(series);
	}

	private static XYPlot plot(XYSeriesCollection dataset, XYItemRenderer renderer) {
		// Puts a date axis on the domain and a number axis on the range; the step test later swaps
		// the domain for a number axis.
		XYPlot plot = new XYPlot(dataset, new DateAxisExt(), new NumberAxisExt(), renderer);
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinesVisible(false);
		plot.setRangeGridlinesVisible(false);
		plot.setDrawingSupplier(new XYChartDrawingSupplier());
		// Series 0 is forced to red, so redNear can find it whatever paint the drawing supplier
		// would pick.
		renderer.setSeriesPaint(0, Color.red);
		return plot;
	}

	private static ChartRenderingInfo draw(XYPlot plot, BufferedImage image) {
		JayFreeChart chart = new JayFreeChart(plot);
		// The legend is removed so it takes no space. Anti-aliasing is off, so line pixels stay
		// close to the pure series color that redNear tests for.
		chart.removeLegend();
		chart.setAntiAlias(false);
		ChartRenderingInfo info = new ChartRenderingInfo();
		Graphics2D g2 = image.createGraphics();
		// The ChartRenderingInfo collects the data area and the item entities that the tests read
		// afterwards.
		chart.draw(g2, new Rectangle2D.Double(0, 0, WIDTH, HEIGHT), info);
		g2.dispose();
		return info;
	}

	private static boolean redNear(BufferedImage image, XYPlot plot, Rectangle2D dataArea, double x, double y) {
		// Converts data coordinates to pixels with the same axes and data area used for drawing.
		// The 3 by 3 search around that point tolerates a one-pixel rounding offset.
		int px = (int) Math.round(plot.getDomainAxis().valueToJava2D(x, dataArea, RectangleEdge.BOTTOM));
		int py = (int) Math.round(plot.getRangeAxis().valueToJava2D(y, dataArea, RectangleEdge.LEFT));
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				Color c = new Color(image.getRGB(px + dx, py + dy));
				// A pixel counts as red when its red channel is over 200 and its green and blue
				// are each under 120.
				if (c.getRed() > 200 && c.getGreen() < 120 && c.getBlue() < 120) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void lineChartOfRecordsIsDrawnWithAnEntityPerPoint() {
		long t0 = 1_700_000_000_000L;
		// Three points 10,000 apart on x, with y values 1, 4 and 2.
		XYSeriesCollection dataset = dataset(records(t0, 1, t0 + 10_000, 4, t0 + 20_000, 2));
		XYPlot plot = plot(dataset, new NullEntityXYLineAndShapeRenderer(true, true));
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);

		ChartRenderingInfo info = draw(plot, image);

		Rectangle2D dataArea = info.getPlotInfo().getDataArea();
		assertTrue(dataArea.getWidth() > 0 && dataArea.getHeight() > 0);
		// the line between the first two points is drawn in the series paint
		assertTrue(redNear(image, plot, dataArea, t0 + 5_000, 2.5));
		List<Integer> items = new ArrayList<Integer>();
		for (Object entity : info.getEntityCollection().getEntities()) {
			if (entity instanceof XYItemEntity) {
				items.add(((XYItemEntity) entity).getItem());
			}
		}
		// Expects one XYItemEntity per data item, in item order; entities of other kinds are not
		// counted.
		assertEquals(List.of(0, 1, 2), items);
	}

	@Test
	void stepRendererConnectsAdjacentIntervalsAndLeavesGaps() {
		// interval 10: steps span -5..5 (y 1), 5..15 (y 3), 25..35 (y 1); 15..25 has no data
		XYSeriesCollection dataset = dataset(records(0, 1, 10, 3, 30, 1));
		XYStepAndGapRenderer renderer = new XYStepAndGapRenderer(true, false);
		renderer.setInterval(10);
		XYPlot plot = plot(dataset, renderer);
		ValueAxis domain = new NumberAxisExt();
		domain.setRange(new Range(-10, 40));
		// The date axis from plot() is replaced by a number axis, so the small x values from -10
		// to 40 lay out as plain numbers.
		plot.setDomainAxis(domain);
		// The range 0 to 4 keeps the y values 1 and 3 inside the data area.
		plot.getRangeAxis().setRange(new Range(0, 4));
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);

		ChartRenderingInfo info = draw(plot, image);
		Rectangle2D dataArea = info.getPlotInfo().getDataArea();

		// These check points on the first and second steps at their own x values.
		assertTrue(redNear(image, plot, dataArea, 0, 1));
		assertTrue(redNear(image, plot, dataArea, 10, 3));
		// vertical connector where the first two intervals meet
		assertTrue(redNear(image, plot, dataArea, 5, 2));
		// nothing between the second and third step
		assertTrue(!redNear(image, plot, dataArea, 20, 3) && !redNear(image, plot, dataArea, 25, 2));
	}

	@Test
	void drawingSupplierStartsOverAfterReset() {
		XYChartDrawingSupplier supplier = new XYChartDrawingSupplier();
		// Takes one paint and one shape, then a second paint that must differ from the first.
		Object firstPaint = supplier.getNextPaint();
		Object firstShape = supplier.getNextShape();
		assertNotEquals(firstPaint, supplier.getNextPaint());

		// After reset, the sequence must start again from the first paint and the first shape.
		supplier.reset();

		assertEquals(firstPaint, supplier.getNextPaint());
		assertEquals(firstShape, supplier.getNextShape());
	}
}
