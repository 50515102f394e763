/*
 * Supplies the graph-side painting operations that TimelineComponent calls while TimelineGraph
 * paints. Times are converted to view offsets through the canvas's current scale and then to
 * pixels against the painter's origin. Rectangles register annotations on the canvas, and these
 * drive hit testing. Each accepted section gets a time axis whose tick spacing comes from the
 * scale and the width of the labels. Area charts, section lines, clipped labels, per-column
 * density bands and a bottom-right legend are also drawn here.
 */
package com.dynatrace.diagnostics.timeline.component;

import com.dynatrace.diagnostics.timeline.canvas.CanvasAnnotation;
import com.dynatrace.diagnostics.timeline.canvas.LazyGC;
import com.dynatrace.diagnostics.timeline.canvas.ZoomableCanvas;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class TimelineGraphPainter extends TimelinePainter {
	private final ZoomableCanvas canvas;

	public TimelineGraphPainter(ZoomableCanvas canvas, LazyGC gc, int x, int y, List<CanvasAnnotation> annotations) {
		super(gc, x, y, canvas.getClientArea().height, annotations);

		this.canvas = canvas;
	}

	@Override
	public boolean section(Object data, int numRows) {
		// The axis is drawn only for sections the base painter accepted, 3 px below the section's
		// rows.
		if (super.section(data, numRows)) {
			int axixY = curY + numRows * rowHeight;
			paintAxis(gc, x, axixY + 3);

			return true;
		} else {
			return false;
		}
	}

	private void paintAxis(LazyGC gc, int x, int y) {
		// Places a labelled major tick at every multiple of the resolution and nine short minor
		// ticks between each pair of major ticks.
		long resolution = calculateAxisResolution(gc, canvas.getScale());

		long viewStart = canvas.viewToModel(-x);
		long viewDuration = canvas.viewToModel(gc.width);

		// Rounds the view start down to a whole tick; e.g. start 12345 with resolution 1000 gives
		// 12000. The +2 covers the partial intervals at both ends.
		long firstTick = viewStart / resolution * resolution;
		long numTicks = viewDuration / resolution + 2;

		for (long i = 0; i < numTicks * 10; i++) {
			long t = firstTick + i * resolution / 10;
			int width = modelToView(t);
			int viewWidth = viewToPixel(width, x);
			// Ticks at or outside the canvas edges are skipped.
			if (viewWidth > 0 && viewWidth < gc.width) {
				if (i % 10 == 0) {
					gc.drawLine(viewWidth, y - 7, viewWidth, y + 1);
					gc.drawTextCenter(getAxisLabel(t, resolution), viewWidth, y + 5);
				} else {
					gc.drawLine(viewWidth, y - 5, viewWidth, y - 1);
				}
			}
		}
	}

	/**
	 * Returns the smallest power of ten, in microseconds, whose pixel span is more than 5 px wider
	 * than the label. The first three powers are compared with the us label, the next three with
	 * the ms label, and larger ones with the s label. E.g. at 0.05 px/us with an ms label 40 px
	 * wide, 1, 10 and 100 fail, and 1000 gives 50 > 45, so the result is 1000.
	 */
	private long calculateAxisResolution(LazyGC gc, double pixelsPerMicro) {
		long totalTime = canvas.viewToModel(canvas.getWidth());

		// The whole canvas duration is measured in each unit, giving the widest label the axis can
		// show.
		String us = totalTime + " us";
		String ms = (totalTime / 1000) + " ms";
		String ss = (totalTime / 1000000) + " s";

		Point uSize = gc.textExtent(us);
		Point mSize = gc.textExtent(ms);
		Point sSize = gc.textExtent(ss);

		long res = 1L;
		for (int i = 0; i < 3; i++) {
			if (pixelsPerMicro * res > uSize.x + 5) {
				return res;
			}
			res *= 10;
		}
		for (int i = 0; i < 3; i++) {
			if (pixelsPerMicro * res > mSize.x + 5) {
				return res;
			}
			res *= 10;
		}
		while (pixelsPerMicro * res < sSize.x + 5) {
			res *= 10;
		}
		return res;
	}

	private static String getAxisLabel(long micros, long resolution) {
		// The unit follows the resolution and integer division truncates; e.g. 2500 us at
		// resolution 1000 becomes "2 ms".
		if (resolution >= 1000000) {
			return micros / 1000000 + " s";
		} else if (resolution >= 1000) {
			return micros / 1000 + " ms";
		} else {
			return micros + " us";
		}
	}

	/**
	 * One sample of an area chart; areaChart treats value as a percentage and caps it at 100.
	 */
	public static class ChartValue {
		public final long time;
		public final long value;

		public ChartValue(long time, long value) {
			this.time = time;
			this.value = value;
		}
	}

	public void areaChart(List<ChartValue> values, long start) {
		// Draws the chart 3 px below the row top in GRAY_192 and restores the previous background;
		// nothing is drawn when no polygon is built.
		int[] polygon = getAreaChartPolygon(values, start, viewToPixel(0, x), viewToPixel(3, curY));
		if (polygon != null) {
			Color background = gc.getBackground();
			gc.setBackground(TimelineColors.GRAY_192);

			gc.fillPolygon(polygon);

			gc.setBackground(background);
		}
	}

	private final int[] getAreaChartPolygon(List<ChartValue> data, long start, int x, int y) {
		// Only the first size-1 values are plotted, and lists with fewer than three values give
		// null.
		final int numDataPoints = data.size() - 1;
		if (numDataPoints < 2) {
			return null;
		}

		final int HEIGHT = 15;

		// Layout: one baseline start point, two points (four ints) per value, and one closing
		// baseline point.
		int[] polygon = new int[2 + numDataPoints * 4 + 2];

		int prevX = modelToView(data.get(0).time - start);

		polygon[0] = x + prevX;
		polygon[1] = y + HEIGHT;

		for (int i = 0; i < numDataPoints; i++) {
			ChartValue point = data.get(i);

			int p = 2 + i * 4;

			int curX = modelToView(point.time - start);
			// Scales the capped value to a 15 px band; e.g. value 40 gives 15*40/100 = 6 px.
			int curSize = (int) (HEIGHT * Math.min(100, point.value) / 100);

			// Each value draws a flat step from the previous time to its own time; for the first
			// value both x positions are equal.
			polygon[p + 0] = x + prevX;
			polygon[p + 1] = y + HEIGHT - curSize;
			polygon[p + 2] = x + curX;
			polygon[p + 3] = y + HEIGHT - curSize;

			prevX = curX;
		}
		// The closing point copies the last step's x and drops back to the baseline, closing the
		// area.
		polygon[2 + numDataPoints * 4] = polygon[numDataPoints * 4];
		polygon[2 + numDataPoints * 4 + 1] = y + HEIGHT;

		return polygon;
	}

	/**
	 * Draws a vertical line through the current section's 20 px rows, except at view x 0.
	 */
	public void sectionLine(long start) {
		int lineX = modelToView(start);
		if (lineX != 0) { // ignore line at the very beginning
			gc.drawLine(
				viewToPixel(lineX, x), viewToPixel(0, curSection),
				viewToPixel(lineX, x), viewToPixel(numRowsInCurrentSection * 20, curSection)
			);
		}
	}

	public void sectionLineAtPixel(int lineX) {
		if (lineX != 0) { // ignore line at the very beginning
			gc.drawLine(
				viewToPixel(lineX, x), viewToPixel(0, curSection),
				viewToPixel(lineX, x), viewToPixel(numRowsInCurrentSection * 20, curSection)
			);
		}
	}

	public void label(String string) {
		gc.drawText(string, 10, curY + 3, true);
	}

	/**
	 * The text is clipped to the item's time span and one row height, so long text does not
	 * overflow its span; clipping is reset afterwards.
	 */
	public void label(String url, long start, long duration) {
		int startX = modelToView(start);

		int endX = modelToView(start + duration);

		int width = endX - startX;

		Rectangle area = new Rectangle(viewToPixel(startX, x), viewToPixel(0, curY), width, 20);
		gc.setClipping(area);
		gc.drawText(url, viewToPixel(10 + startX, x), viewToPixel(3, curY), true);
		gc.setClipping((Rectangle) null);
	}

	public static interface TimeProvider<T> {
		long getStart(T item);
		long getEnd(T item);
	}

	public <T> void alpha(List<T> data, long start, TimeProvider<T> time, Color[] colors) {
		// By default the band starts at row offset 0 and is rowHeight-5 tall.
		alpha(data, start, time, colors, 0, rowHeight - 5);
	}

	/**
	 * Adds up, per pixel column, the share of that column's time covered by activities narrower
	 * than one pixel; wider activities add nothing here. E.g. 1,000,000 us across 1000 columns
	 * gives 1000 us per column, so a 250 us activity adds 0.25.
	 */
	public <T> void alpha(List<T> data, long start, TimeProvider<T> time, Color[] colors, int y, int height) {
		int clientWidth = gc.width;

		// one sample per pixel column
		final int HORIZONTAL_SAMPLINGS = clientWidth;
		double sectionWidth = 1.0 / HORIZONTAL_SAMPLINGS;

		long total = viewToModel(clientWidth);

		double[] alpha = new double[HORIZONTAL_SAMPLINGS];
		for (T t : data) {
			long activityStart = time.getStart(t);
			long activityEnd = time.getEnd(t);

			// Activities with a non-positive start or end are ignored.
			if (activityStart > 0 && activityEnd > 0) {
				int viewX = modelToView(activityStart - start) + x;
				int viewWidth = modelToView(activityEnd - activityStart);

				// Together with viewWidth 0, this bound keeps viewX inside 0..clientWidth-1, a
				// valid array index.
				if (viewX < clientWidth && viewX + viewWidth >= 0) {
					if (viewWidth == 0) { // only segments narrower than one pixel
						long duration = activityEnd - activityStart;

						alpha[viewX] += duration / (total * sectionWidth);
					}
				}
			}
		}

		// Centers the band in the row; e.g. rowHeight 20 and height 15 give a 2 px border.
		final int borderHeight = (rowHeight - 1 - height) / 2;

		gc.renderAlphaLevels(curY + y + 1 + borderHeight, alpha, colors, height);
	}

	public void paintRectangle(Object data, long start, long duration, int y, Color color, Color border) {
		paintRectangle(data, start, duration, y, rowHeight - 3, color, border);
	}

	/**
	 * Converts the time span to pixels, centers the box vertically in its row and widens
	 * zero-width spans to 1 px. Boxes that are at least partly visible are drawn and registered
	 * with the canvas as annotations carrying start and data.
	 */
	public void paintRectangle(Object data, long start, long duration, int y, int height, Color color, Color border) {
		int pixelX = viewToPixel(modelToView(start), x);
		int borderHeight = (rowHeight - 1 - height) / 2;
		int pixelY = viewToPixel(y + borderHeight + 1, curY);
		int pixelWidth = modelToView(duration);

		if (pixelWidth == 0) {
			pixelWidth = 1;
		}

		if (pixelX + pixelWidth >= 0 && pixelX <= gc.width && pixelY + height >= 0 && pixelY <= gc.height) {
			if (pixelWidth > 0) {
				Color foreground = gc.getForeground();
				gc.setForeground(border);
				// Wider boxes get a border with a fill inside it; 1 px boxes get only the outline.
				if (pixelWidth > 1) {
					gc.drawRectangle(pixelX, pixelY, pixelWidth, height - 1);

					Color background = gc.getBackground();
					gc.setBackground(color);
					gc.fillRectangle(pixelX + 1, pixelY + 1, pixelWidth - 1, height - 2);
					gc.setBackground(background);
				} else {
					gc.drawRectangle(pixelX, pixelY, pixelWidth, height - 1);
				}
				gc.setForeground(foreground);
			}

			canvas.addAnnotation(new CanvasAnnotationWithTimestamp(start, data, pixelX, pixelY, pixelWidth, height));
		}
	}

	/**
	 * Builder helpers; Arrays.asList gives fixed-size lists backed by the argument arrays.
	 */
	public static class Legend {
		public final List<LegendCategory> categories;

		public Legend(List<LegendCategory> categories) {
			this.categories = categories;
		}

		public static Legend create(LegendCategory... categories) {
			return new Legend(Arrays.asList(categories));
		}

		public static LegendCategory category(String name, LegendEntry... entries) {
			return new LegendCategory(name, Arrays.asList(entries));
		}

		public static LegendEntry entry(String name, Color color) {
			return new LegendEntry(name, color);
		}
	}

	public static class LegendCategory {
		public final String name;
		public final List<LegendEntry> entries;

		public LegendCategory(String name, List<LegendEntry> entries) {
			this.name = name;
			this.entries = entries;
		}
	}

	public static class LegendEntry {
		public final String name;
		public final Color color;

		public LegendEntry(String name, Color color) {
			this.name = name;
			this.color = color;
		}
	}

	/**
	 * Sizes the legend from the widest category label and the widest entry row, and anchors it 10
	 * px from the right edge and 50 px from the bottom. Each category takes a 20 px row, and the
	 * outline is 40 px high.
	 */
	public void paintLegend(Legend legend) {
		int border = 5;
		int spacingLabelEntry = 10;

		int labelWidth = 0;
		int entryWidth = 0;
		for (LegendCategory category : legend.categories) {
			labelWidth = Math.max(labelWidth, getLegendLabelWidth(gc, category.name));
			entryWidth = Math.max(entryWidth, getLegendEntriesWidth(category.entries));
		}
		int width = border + labelWidth + spacingLabelEntry + entryWidth + border;

		int legendX = gc.width - width - 10;
		int legendY = gc.height - 50;

		gc.setBackground(TimelineColors.WHITE);
		// The white fill is 10 px wider and taller than the outline and clears the margin around
		// it.
		gc.fillRectangle(legendX, legendY, width + 10, 50);
		gc.drawRectangle(legendX, legendY, width, 40);

		int labelY = legendY + 5;
		for (LegendCategory category : legend.categories) {
			gc.drawText(category.name, legendX + 5, labelY);
			labelY += 20;
		}
		int entriesY = legendY;
		for (LegendCategory category : legend.categories) {
			drawLegendEntries(gc, legendX + border + labelWidth + spacingLabelEntry, entriesY, category.entries);
			entriesY += 20;
		}
	}

	private int getLegendLabelWidth(LazyGC gc, String label) {
		return gc.textExtent(label).x;
	}

	/**
	 * Matches the spacing in drawLegendEntries: a 10 px swatch, 5 px, the text, and 10 px between
	 * entries; e.g. texts 30 and 40 px wide give 45+10+55 = 110.
	 */
	private int getLegendEntriesWidth(List<LegendEntry> entries) {
		int res = 0;

		int sep = 0;
		for (LegendEntry entry : entries) {
			res += sep;
			sep = 10;

			res += 10;
			res += 5;
			res += gc.textExtent(entry.name).x;
		}

		return res;
	}

	private static void drawLegendEntries(LazyGC gc, int x, int y, List<LegendEntry> entries) {
		int curX = x;
		for (LegendEntry entry : entries) {
			gc.setBackground(entry.color);
			gc.fillRectangle(curX, y + 5, 10, 10);
			gc.setBackground(TimelineColors.WHITE);
			gc.drawRectangle(curX, y + 5, 10, 10);
			gc.drawText(entry.name, curX + 15, y + 5);
			Point textSize = gc.textExtent(entry.name);
			curX += 15 + textSize.x + 10;
		}
	}

	int modelToView(long x) {
		return canvas.modelToView(x);
	}
	
	long viewToModel(int clientWidth) {
		return canvas.viewToModel(clientWidth);
	}

	int viewToPixel(int view, int origin) {
		return ZoomableCanvas.viewToPixel(view, origin);
	}
}
