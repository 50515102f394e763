/*
 * Base for renderers that draw each cell as a gradient bar whose width is proportional to a value
 * aggregated over a range of nodes. Subclasses supply getAggregatedValue and getLegendText. update
 * must run before renderValue or getDescription, because it sets the scale's range and pixel
 * width, which both use to turn a value into a bar width. The same scale object is given to
 * scaleRenderer, which draws its axis in the legend.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.BasicValueRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.LinearScale;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.Scale;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.ScaleRenderer;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

public abstract class ScalingValueRenderer extends BasicValueRenderer {

	protected final Color valueColor;
	protected final Color foregroundColor;
	
	protected Scale scale = new LinearScale();
	/**
	 * Field initializers run in declaration order, so the scale assigned just above is already
	 * non-null when it is passed here.
	 */
	protected final ScaleRenderer scaleRenderer = new ScaleRenderer(scale);
	
	public ScalingValueRenderer(Color valueColor) {
		this.valueColor = valueColor;
		// White, obtained from the ColorManager and released again in dispose.
		this.foregroundColor = ColorManager.getInstance().getSwtColor(new RGB(255, 255, 255));
	}

	@Override
	public void update(List<CellMapping.Cell> cellLayout, int width) {
		// Starting at 0 keeps the top of the range at least 0: cell sums of 2.3 and 7.6 give a max
		// of 7.6, which is rounded up to a range of 0 to 8.
		double max = 0;
		for (CellMapping.Cell c : cellLayout) {
			double value = getAggregatedValue(c.elementStartID, c.elementEndID);
			max = Math.max(max, value);
		}
		scale.initialize(0, Math.ceil(max));
		scale.update(width);
	}
	
	protected abstract double getAggregatedValue(int beginIndex, int endIndex);
	
	public void renderValue(int beginIndex, int endIndex, GC gc, int x, int y, int width, int height) {
		double value = getAggregatedValue(beginIndex, endIndex);
		// A negative aggregate draws nothing.
		if (value >= 0) {
			// The GC colors are saved and later restored, so drawing the bar leaves them unchanged
			// for whatever is drawn next on the same GC.
			Color bg = gc.getBackground();
			Color fg = gc.getForeground();
			int valueWidth = (int)Math.round(scale.getWidth(value));
			gc.setForeground(foregroundColor);
			gc.setBackground(valueColor);
			// With vertical set to false, SWT fills from the foreground color (white) on the left
			// to valueColor on the right.
			gc.fillGradientRectangle(x, y, valueWidth, height, false);
			gc.setBackground(bg);
			gc.setForeground(fg);
		}
	}

	protected abstract String getLegendText();
	
	public void renderLegend(GC gc, int x, int y, int width, int height) {
		scaleRenderer.renderScale(gc, x, y, width, height);
		Point textExtent = gc.textExtent(getLegendText());
		// If the legend text does not fit the area it is skipped, but the scale drawn above stays.
		if (textExtent.x > width || textExtent.y > height) {
			return;
		}
		// Centers the text horizontally and aligns it to the bottom edge with a transparent
		// background.
		gc.drawText(getLegendText(), x + (width - textExtent.x) / 2, y + height - textExtent.y, true);
	}
	
	public String getDescription(int posX, int posY, int beginIndex, int endIndex, int x, int y, int width, int height) {
		double value = getAggregatedValue(beginIndex, endIndex);
		if (value >= 0) {
			int valueWidth = (int)Math.round(scale.getWidth(value));
			// A description is returned only when the pointer lies over the drawn bar: with x 10
			// and a bar width of 30, posX values 10 to 39 qualify.
			if (posX < x + valueWidth) {
				return super.getCellDescription(beginIndex, endIndex);
			}
		}
		return null;
	}
	
	public void dispose() {
		ColorManager.getInstance().releaseColor(foregroundColor);
		
		scaleRenderer.dispose();
		super.dispose();
	}

}
