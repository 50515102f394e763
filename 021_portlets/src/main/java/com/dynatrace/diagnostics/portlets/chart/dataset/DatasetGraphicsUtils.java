package com.dynatrace.diagnostics.portlets.chart.dataset;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.List;

import org.jfree.text.G2TextMeasurer;
import org.jfree.text.TextBlock;
import org.jfree.text.TextMeasurer;
import org.jfree.text.TextUtilities;
import org.jfree.ui.Size2D;

/**
 * Utility class to help when creating chart datasets
 * 
 */
public class DatasetGraphicsUtils {

	/**
	 * This method extracts maximal width needed to render provided {@link ChartSeriesDataset} lables with provided font
	 */
	public static double getMaxStringWidth(ChartSeriesDataset dataset, Font font) {
		// Labels come from the parent when there is one, so every dataset split from the same
		// parent gets the same width and the split charts line up.
		ChartSeriesDataset parent = dataset.getParent() != null ? dataset.getParent() : dataset;
		List<SourceKey> keys = parent.getKeys();

		double maxWidth = 0;
		// anti-aliased render context without fractional metrics, independent of any device transform
		FontRenderContext frc = new FontRenderContext(null, true, false);

		// retrieve max width from a list of labels
		for (SourceKey key : keys) {
			// The TextLayout constructor throws IllegalArgumentException for an empty string, so
			// every key needs a non-empty label.
			TextLayout textLayout = new TextLayout(key.toString(), font, frc);
			maxWidth = Math.max(textLayout.getBounds().getWidth(), maxWidth);
		}
		// 0 when there are no keys.
		return maxWidth;
	}

	/**
	 * This method extracts maximal height of all labels from provided {@link ChartSeriesDataset} when rendered with provided font and eventually wrapped to provided width.
	 */
	public static double getMaxStringHeight(Graphics2D g2, Font font, ChartSeriesDataset dataset, float maxWidth) {
		ChartSeriesDataset parent = dataset.getParent() != null ? dataset.getParent() : dataset;
		List<SourceKey> keys = parent.getKeys();
		TextMeasurer tm = new G2TextMeasurer(g2);

		double maxHeight = 0;

		// retrieve max height of all labels if wrapped to a maxWidth
		for (SourceKey key : keys) {
			// Each label is wrapped at maxWidth, so a long label counts as several lines. As with
			// the width, the parent's keys are used, and there is a result of 0 with no keys.
			TextBlock block = TextUtilities.createTextBlock(key.toString(), font, Color.black, maxWidth, tm);
			Size2D size2D = block.calculateDimensions(g2);
			maxHeight = Math.max(maxHeight, size2D.height);
		}

		return maxHeight;
	}
}
