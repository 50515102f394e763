package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.block.AbstractBlock;
import org.jfree.chart.block.Block;
import org.jfree.chart.block.LengthConstraintType;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.text.G2TextMeasurer;
import org.jfree.text.TextBlock;
import org.jfree.text.TextBlockAnchor;
import org.jfree.text.TextUtilities;
import org.jfree.ui.Size2D;

/**
 * Legend label of a chart series that breaks its text into lines when the width it is given is
 * smaller than the text.
 */
public class WrappingLabelBlock extends AbstractBlock implements Block {

	private static final long serialVersionUID = 1L;

	private final String text;
	private final Font font;
	private transient Paint paint;
	/** The lines of the last arrangement. */
	private TextBlock label;

	public WrappingLabelBlock(String text, Font font, Paint paint, ChartSeriesDataset dataset) {
		this.text = text;
		this.font = font;
		this.paint = paint;
	}

	/**
	 * Breaks the text at the width the constraint allows (no break without a width constraint) and
	 * returns the size of the resulting lines plus padding, border and margin.
	 */
	@Override
	public Size2D arrange(Graphics2D g2, RectangleConstraint constraint) {
		g2.setFont(font);
		RectangleConstraint contentConstraint = toContentConstraint(constraint);
		float maxWidth = Float.MAX_VALUE;
		LengthConstraintType widthType = contentConstraint.getWidthConstraintType();
		if (widthType == LengthConstraintType.FIXED) {
			maxWidth = (float) contentConstraint.getWidth();
		} else if (widthType == LengthConstraintType.RANGE) {
			maxWidth = (float) contentConstraint.getWidthRange().getUpperBound();
		}
		label = TextUtilities.createTextBlock(text, font, paint, maxWidth, new G2TextMeasurer(g2));
		Size2D size = label.calculateDimensions(g2);
		return new Size2D(calculateTotalWidth(size.getWidth()), calculateTotalHeight(size.getHeight()));
	}

	@Override
	public void draw(Graphics2D g2, Rectangle2D area) {
		draw(g2, area, null);
	}

	@Override
	public Object draw(Graphics2D g2, Rectangle2D area, Object params) {
		if (label == null) {
			label = TextUtilities.createTextBlock(text, font, paint);
		}
		area = trimMargin(area);
		drawBorder(g2, area);
		area = trimBorder(area);
		area = trimPadding(area);
		g2.setFont(font);
		g2.setPaint(paint);
		label.draw(g2, (float) area.getX(), (float) area.getY(), TextBlockAnchor.TOP_LEFT);
		return null;
	}
}
