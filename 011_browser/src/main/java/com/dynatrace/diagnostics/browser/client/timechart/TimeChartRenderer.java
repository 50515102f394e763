package com.dynatrace.diagnostics.browser.client.timechart;

import com.dynatrace.diagnostics.browser.client.ClientComposite;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

/**
 * Paints a time chart into one column of a table or tree on SWT.PaintItem. Every row is scaled to
 * the same span, from the earliest start to the latest end over all data, so modelChanged must run
 * before painting.
 */
public abstract class TimeChartRenderer<T> implements Listener {

	protected final int column;

	private abstract static class TableOrTree {

		private TableOrTree() {
		}

		public static TableOrTree getTable(final Table table) {
			return new TableOrTree() {
				@Override
				public int getColumnWidth(int index) {
					return table.getColumn(index).getWidth();
				}
			};
		}

		public static TableOrTree getTree(final Tree tree) {
			return new TableOrTree() {
				@Override
				public int getColumnWidth(int index) {
					return tree.getColumn(index).getWidth();
				}
			};
		}

		public abstract int getColumnWidth(int index);

	}

	private TableOrTree control;

	private Event event;

	protected long start;

	protected long end;

	public TimeChartRenderer(Table table, int column) {
		this.column = column;
		this.control = TableOrTree.getTable(table);

		table.addListener(SWT.PaintItem, this);
	}

	public TimeChartRenderer(Tree tree, int column) {
		this.column = column;
		this.control = TableOrTree.getTree(tree);

		tree.addListener(SWT.PaintItem, this);
	}

	/**
	 * Helper method that determines the column width.
	 *
	 * Reduced by one pixel so that we don't overwrite the separator line.
	 *
	 * @return the width of the column this time chart is rendered in
	 */
	protected int getColumnWidth() {
		return control.getColumnWidth(column) - 1;
	}

	/**
	 * A value of -1 from getStart or getEnd means unset and is skipped. If the data is empty or
	 * nothing is set, start stays above end and both become 0, so renderSection and renderLine
	 * then draw nothing.
	 */
	public void modelChanged() {
		List<T> data = getData();

		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;

		for (T t : data) {
			long tStart = getStart(t);
			if (tStart != -1) {
				start = Math.min(start, tStart);
			}
			long tEnd = getEnd(t);
			if (tEnd != -1) {
				end = Math.max(end, tEnd);
			}
		}

		if (start > end) {
			start = end = 0;
		}

		this.start = start;
		this.end = end;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleEvent(Event event) {
		// Only the chart column is handled here; other columns keep their default painting.
		if (event.index == column) {
			try {
				// The render helpers draw into this event's GC and bounds, so they are only
				// meaningful while renderChart runs.
				this.event = event;

				Item item = (Item) event.item;
				T data = getData(item);

				// if no data below column index
				if (data != null) {
					renderChart(data);
				}
			} catch (Exception e) {
				ClientComposite.handleException(e, false);
			}
		}
	}

	/**
	 * Returns the data associated with the item in the graph column.
	 *
	 * @param item the tree or table item to return the data for
	 * @return the data associated with the item in the graph column
	 */
	@SuppressWarnings("unchecked")
	protected T getData(Item item) {
		return (T) item.getData();
	}

	/**
	 * Renders a time chart representation and section on the associated <code>Item</code> in the given column.
	 *
	 * @param sectionStart The <code>start</code> time
	 * @param sectionEnd The <code>end</code> time
	 * @param color The <code>Color</code>
	 */
	protected void renderSection(long sectionStart, long sectionEnd, Color color) {
		if (end == start) {
			return;
		}

		TimeChartUtils.renderTimeChart(event, getColumnWidth(), color, start, sectionStart, sectionEnd - sectionStart, end - start);
	}

	/**
	 * Renders a time chart representation and line on the associated <code>Item</code> in the given column.
	 *
	 * @param pos The <code>position</code> (should be between <code>start</code> and <code>end</code>)
	 * @param line The line pattern
	 * @param color The <code>Color</code>
	 */
	protected void renderLine(long pos, int[] line, Color color) {
		if (end == start) {
			return;
		}

		// Example: start 100, end 300, column width 199, pos 200 gives offset 100 * 199 / 200 = 99
		// pixels.
		long offset = (pos - start) * getColumnWidth() / (end - start);

		event.gc.setLineDash(line);
		event.gc.drawLine(event.x + (int) offset, event.y, event.x + (int) offset, event.y + event.height);
		// Resets to a solid line so later drawing with this GC is not dashed.
		event.gc.setLineDash(null);
	}

	/**
	 * Renders one-pixel wide vertical bars whose color is chosen by the alpha level of each pixel.
	 *
	 * @param alpha the percentages of alpha per pixel
	 * @param colors the cached colors, indexed by alpha value from 0 to 255
	 */
	public void renderAlphaLevels(double[] alpha, Color[] colors) {
		GC gc = event.gc;
		Color background = gc.getBackground();

		for (int i = 0; i < alpha.length; i++) {
			double a = alpha[i];
			if (a > 0d) {
				// This maps (0, 1] onto (0.25, 1] so faint pixels stay visible; a = 1 gives 255,
				// and min caps inputs above 1. colors needs 256 entries, and one pixel is drawn
				// per alpha entry.
				a = 0.25 + a * 0.75d;
				int alpha255 = Math.min(255, (int) (255 * a));
				Color color = colors[alpha255];
				gc.setBackground(color);
				gc.fillRectangle(event.x + i, event.y, 1, event.height);
			}

		}

		gc.setBackground(background);
	}

	protected abstract List<T> getData();

	protected abstract long getStart(T data);

	protected abstract long getEnd(T data);

	protected abstract void renderChart(T data);

}
