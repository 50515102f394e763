package com.dynatrace.diagnostics.portlets.system;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.swt.graphics.Color;

/**
 * Line border with rounded corners.
 */
public class RoundRectBorder extends LineBorder {

	private final int arcWidth;
	private final int arcHeight;

	/**
	 * @param color the line color
	 * @param width the line width in pixels
	 * @param arcWidth the width of the corner arcs
	 * @param arcHeight the height of the corner arcs
	 */
	public RoundRectBorder(Color color, int width, int arcWidth, int arcHeight) {
		super(color, width);
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	/**
	 * Draws the rounded rectangle inside the figure's bounds, so a wide line is not clipped.
	 */
	@Override
	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		tempRect.setBounds(getPaintRectangle(figure, insets));
		if (getWidth() % 2 == 1) {
			tempRect.width--;
			tempRect.height--;
		}
		tempRect.shrink(getWidth() / 2, getWidth() / 2);
		graphics.setLineWidth(getWidth());
		if (getColor() != null) {
			graphics.setForegroundColor(getColor());
		}
		graphics.drawRoundRectangle(tempRect, arcWidth, arcHeight);
	}
}
