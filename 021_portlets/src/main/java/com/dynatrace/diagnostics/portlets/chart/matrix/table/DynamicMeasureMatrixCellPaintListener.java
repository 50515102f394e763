/*
 * Paints the value cells of a measure matrix tree-table according to each column's style. A style
 * can draw a centred traffic-light icon, a right-aligned icon with the formatted value to its
 * left, or a horizontal gradient bar scaled to a power-of-ten bound. paintCell rejects column 0
 * and out-of-range columns, looks up the column key and style in the table configuration, and
 * dispatches to one of three private painters. Group rows use their aggregated value and their
 * children's threshold state, while child rows scale against their parent's figures so siblings
 * share one bar scale. The threshold state picks both the bar colours and the icon image.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix.table;

import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKey;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractCellPaintListener;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * This class paints cells of {@link DynamicMeasureMatrixTable} using current table configuration.
 */
public class DynamicMeasureMatrixCellPaintListener extends AbstractCellPaintListener<DynamicMeasureMatrixRow> {

	/**
	 * Pixel gaps for the icon-with-text layout: between the value text and the icon, and between
	 * the icon and the cell's right edge.
	 */
	private static final int SPACE_BETWEEN_TEXT_AND_IMAGE = 5;
	private static final int SPACE_BETWEEN_ICON_AND_BORDER = 5;

	/**
	 * Replaceable through setTableConfig, but paintCell works from the configuration passed in by
	 * its caller rather than this field.
	 */
	private TableConfiguration<DynamicMeasureMatrixRow> tableConfig;
	/**
	 * Source of the system colours used for bar gradients.
	 */
	private Display display;

	public DynamicMeasureMatrixCellPaintListener(TableConfiguration<DynamicMeasureMatrixRow> tableConfig, Display display) {
		this.tableConfig = tableConfig;
		this.display = display;
	}

	public void setTableConfig(TableConfiguration<DynamicMeasureMatrixRow> tableConfig) {
		this.tableConfig = tableConfig;
	}

	protected TableConfiguration<DynamicMeasureMatrixRow> getTableConfiguration() {
		return tableConfig;
	}

	@Override
	public void paintCell(final GC gc, Rectangle area, final int col, DynamicMeasureMatrixRow obj, TableConfiguration<DynamicMeasureMatrixRow> tableConfig) {
		// discard first column and invalid tree nodes
		if (col < 1 || obj == null || col > tableConfig.getColumnCount()) {
			return;
		}

		// The cast requires the configuration to be a DynamicMeasureMatrixTableConfig; any other
		// type throws ClassCastException.
		DynamicMeasureMatrixTableConfig dTC = (DynamicMeasureMatrixTableConfig)tableConfig;

		ColumnKey columnKey = dTC.getColumnKeyForIndex(col);
		DynamicMeasureMatrixTableConfig.ColumnStyle style = dTC.getColumnStyle(columnKey);
		// Columns without a style are left unpainted, and styles other than the three below, such
		// as TEXT, reach the default branch and are drawn by the label provider instead.
		if (style == null) {
			return;
		}

		switch (style) {
			case ICON:
				paintCellIcon(gc, area, col, obj, dTC);
				break;
			case ICON_TEXT:
				paintCellIconWithText(gc, area, col, obj, dTC);
				break;
			case BAR:
				paintCellBar(gc, area, col, obj, dTC);
				break;
			default:
				break;
		}
	}

	private void paintCellBar(final GC gc, Rectangle area, final int col, DynamicMeasureMatrixRow obj,
			DynamicMeasureMatrixTableConfig dtc) {

		ColumnKey key = dtc.getColumnKeyForIndex(col);

		if (key == null || !obj.hasData(key))
			return;

		// Insets the bar area by 2 pixels on each side so neighbouring bars do not touch.
		area = new Rectangle(area.x + 2, area.y, area.width - 4, area.height);

		final Color foreground = gc.getForeground();
		final Color background = gc.getBackground();

		// Starting max at 0 means a negative child maximum or aggregate can never make the scale
		// negative.
		double val = 0.0;
		double max = val;
		ThresholdStateAware.ThresholdState thresholdState = ThresholdStateAware.ThresholdState.ok;

		if (obj.isAgentGroupType()) {
			val = obj.getAggregatedValue(key);
			max = Math.max(max, val);
			max = Math.max(max, obj.getChildMaxValue(key));
			thresholdState = obj.getChildrenThresholdState(key);
		} else {
			val = obj.getValue(key);
			// A non-group row without a parent keeps max at 0, which the check below turns into 1.
			if (obj.getParentRow() != null) {
				max = Math.max(max, obj.getParentRow().getChildMaxValue(key));
				max = Math.max(max, obj.getParentRow().getAggregatedValue(key));
			}
			thresholdState = obj.getThresholdState(key);
		}

		// Prevents log10(0), which would give negative infinity and a zero upper bound.
		if (max == 0)
			max = 1;

		// Negative values are drawn by magnitude.
		val = Math.abs(val);

		// The bound is the next power of ten above max: 350 gives log10 2.54, truncated to 2,
		// incremented to 3, so the bound is 1000; 0.5 gives 0 with no increment, so the bound is
		// 1; 0.05 gives -1, so the bound is 0.1. An exact power such as 100 still increments to a
		// bound of 1000.
		int power = (int)Math.log10(Math.abs(max));
		if (max > 1) {
			power++;
		}

		double upperBound = Math.pow(10, power);

		MeasureChartSource source = dtc.getSourceForIndex(col);
		// Percent columns use a fixed 0–100 scale whenever the computed bound would be 100 or
		// less, so 45% fills 45% of the width.
		if (source != null && Unit.percent == source.getDisplayUnit() && upperBound <= 100) {
			upperBound = 100;
		}

		// also skips NaN values
		if (!(val <= upperBound))
			return;

		// Example: a 200-pixel area, a bound of 1000 and a value of 350 give a 70-pixel bar.
		int valueWidth = (int)(area.width / upperBound * val);
		Rectangle r = new Rectangle(area.x + 1, area.y + 1, valueWidth, area.height - 2);

		gc.setLineWidth(1);
		Color gradA = null, gradB = null;

		// Green covers ok and every state other than warning and severe.
		switch (thresholdState) {
			case warning:
				gradA = display.getSystemColor(SWT.COLOR_YELLOW);
				gradB = display.getSystemColor(SWT.COLOR_DARK_YELLOW);
				break;
			case severe:
				gradA = display.getSystemColor(SWT.COLOR_RED);
				gradB = display.getSystemColor(SWT.COLOR_DARK_RED);
				break;
			default:
				gradA = display.getSystemColor(SWT.COLOR_GREEN);
				gradB = display.getSystemColor(SWT.COLOR_DARK_GREEN);
				break;
		}

		gc.setForeground(gradA);
		gc.setBackground(gradB);

		// The gradient is filled semi-transparent, and alpha is restored to opaque before the
		// border and text are drawn.
		gc.setAlpha(200);
		gc.fillGradientRectangle(r.x, r.y, r.width, r.height, true);
		gc.setAlpha(255);

		// Swapping the colours draws the border in the darker shade.
		gc.setForeground(gradB);
		gc.setBackground(gradA);

		// A background with red, green and blue all below 50 counts as dark, and the two-colour
		// text split is then skipped.
		boolean nightMode =	background.getRed() < 50 &&  
		background.getBlue() < 50 && 
		background.getGreen() < 50; 
		
		// The border outlines the whole inset area, so the bar's full scale stays visible however
		// short the value is.
		gc.drawRectangle(area.x, area.y + 1, area.width, area.height - 2);

		String text = dtc.getFormattedValueForColumn(obj, col);
		Point textWidth = gc.stringExtent(text);
		int textX = area.x + (area.width / 2 - textWidth.x / 2);
		int textY = area.y + (area.height / 2 - textWidth.y / 2);

		// Restores the colours captured before painting so the text uses the cell's normal
		// colours.
		gc.setBackground(background);
		gc.setForeground(foreground);

		// A positive width means the bar reaches past the start of the text, so part of the text
		// lies on the bar.
		int redrawWidth = area.x + valueWidth - textX;
		boolean needsXOR = redrawWidth > 0;
		if (!nightMode && needsXOR){
			drawTextXOR(gc, area, textX, textY, valueWidth, text, textWidth);
		} else {
			gc.drawText(text, textX, textY, true);		
		}
	}

	/**
	 * Draw text xor.
	 * 
	 * @param gc
	 *            the gc
	 * @param area
	 *            the area
	 * @param textX
	 *            the text x
	 * @param textY
	 *            the text y
	 * @param valueWidth
	 *            the value width
	 * @param text
	 *            the text
	 * @param textWidth
	 *            the text width
	 */
	private void drawTextXOR(GC gc, Rectangle area, int textX, int textY, int valueWidth, String text, Point textWidth) {
		
		Color foreground = gc.getForeground();
		Color background = gc.getBackground();
	
		// Draws the whole text in the background colour so it reads against the bar, then clips to
		// the part right of the bar's end, up to the text end or cell edge, and redraws it in the
		// foreground colour.
		gc.setForeground(background);
		gc.drawText(text, textX, textY, true);
		int x = area.x + valueWidth;
		int endX = Math.min(textX + textWidth.x, area.x + area.width);
		int width = endX - x;
		Rectangle rect = new Rectangle(x, textY, width, area.height);
		gc.setClipping(rect);
		gc.setForeground(foreground);
		gc.drawText(text, textX, textY, true);
	}
	
	/**
	 * Maps ok, warning and severe to their traffic-light images and any other state to the neutral
	 * image.
	 */
	public Image getImageForThresholdState(ThresholdStateAware.ThresholdState state) {
		Image image = null;
		switch (state) {
			case warning:
				image = ImageManager.instance().getImage("charts/traffic_light_16x16_warning.png");
				break;
			case severe:
				image = ImageManager.instance().getImage("charts/traffic_light_16x16_severe.png");
				break;
			case ok:
				image = ImageManager.instance().getImage("charts/traffic_light_16x16_ok.png");
				break;
			default:
				image = ImageManager.instance().getImage("charts/traffic_light_16x16_none.png");
				break;
		}
		return image;
	}

	private void paintCellIconWithText(GC gc, Rectangle area, final int col, DynamicMeasureMatrixRow obj,
			DynamicMeasureMatrixTableConfig dtc) {

		ColumnKey key = dtc.getColumnKeyForIndex(col);

		if (key == null || !obj.hasData(key))
			return;

		// Group rows show the state derived from their children, and other rows show their own
		// state.
		ThresholdStateAware.ThresholdState state = null;
		if (obj.isAgentGroupType())
			state = obj.getChildrenThresholdState(key);
		else
			state = obj.getThresholdState(key);

		Image image = getImageForThresholdState(state);
		Rectangle imageBounds = image.getBounds();

		String text = dtc.getFormattedValueForColumn(obj, col);
		Point textSize = gc.stringExtent(text);

		// The icon sits 5 pixels from the right edge, vertically centred, and the text ends 5
		// pixels left of it.
		int imageX = area.x + (area.width - imageBounds.width) - SPACE_BETWEEN_ICON_AND_BORDER;
		int imageY = area.y + (area.height / 2 - imageBounds.height / 2);
		gc.drawImage(image, imageX, imageY);

		int textX = imageX - textSize.x - SPACE_BETWEEN_TEXT_AND_IMAGE;
		int textY = area.y + (area.height / 2 - textSize.y / 2);
		gc.drawString(text, textX, textY, true); // transparent text
	}

	protected Display getDisplay() {
		return this.display;
	}

	private void paintCellIcon(GC gc, Rectangle area, final int col, DynamicMeasureMatrixRow obj,
			DynamicMeasureMatrixTableConfig dtc) {
		ColumnKey key = dtc.getColumnKeyForIndex(col);

		if (key == null || !obj.hasData(key))
			return;

		ThresholdStateAware.ThresholdState state = null;
		if (obj.isAgentGroupType())
			state = obj.getChildrenThresholdState(key);
		else
			state = obj.getThresholdState(key);

		Image image = getImageForThresholdState(state);
		// Centres the icon in the cell using the image data's width and height.
		ImageData imageData = image.getImageData();
		gc.drawImage(image, area.x + (area.width / 2 - imageData.width / 2), area.y + (area.height / 2 - imageData.height / 2));
	}

}
