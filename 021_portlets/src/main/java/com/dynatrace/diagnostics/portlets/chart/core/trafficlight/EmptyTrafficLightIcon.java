/*
 * Paints an empty grey round light: a gradient-filled outer disc with a smaller disc of a second
 * gradient drawn over it, both centered in the area. draw scales one unit circle to the shorter
 * side of the area minus a border, optionally paints the inherited border shadow, fills the outer
 * disc, records the data area, then fills the inner disc. Both scalings share the inherited
 * transformer, so each shape is created right after its setToScale call.
 */
package com.dynatrace.diagnostics.portlets.chart.core.trafficlight;

import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.PlotRenderingInfo;

/**
 * Class for drawing a white traffic light.
 * 
 */
public class EmptyTrafficLightIcon extends TrafficLightIcon {

	/**
	 * Unit circle whose bounds are 1 wide, so a scale factor equals the resulting diameter.
	 */
	private final static Shape CIRCLE = new Ellipse2D.Double(0, 0, 1.0, 1.0);

	@Override
	public void draw(final Graphics2D g2, final Rectangle2D area,
			final PlotRenderingInfo state) {
		final double width = Math.min(area.getWidth(), area.getHeight());
		final double offset = width * 0.004999999888241291 * 6.3; // Make border quite larger than
																								// for other shapes
		final Rectangle bounds = CIRCLE.getBounds();
		// Example: a 100 by 80 area gives width 80 and offset 2.52, so outerScale is about 74.96
		// and innerScale about 67.46.
		final double outerScale = (width - offset * 2) / bounds.getWidth();
		final double innerScale = outerScale * 0.9;

		this.transformer.setToScale(outerScale, outerScale);
		final Shape outerShape = this.transformer.createTransformedShape(CIRCLE);

		if (isShadowVisible()) {
			paintBorderShadow(g2, (int) width / 15, area, outerShape);
		}

		drawOuterShape(g2, area, outerShape);

		setDataArea(area, outerShape, state);

		final Point2D center = new Point2D.Float(outerShape.getBounds().height / 9.0f,
				outerShape.getBounds().height / 6.0f);
		final float radius = Math.max(1, outerShape.getBounds().height);
		final Point2D focus = new Point2D.Float(radius / 2.3f, radius / 2.3f);
		final float[] dist = { 0.0f, 0.3f };
		final Color[] colors = {
				ColorUtils.makeTransparent(50, new Color(140, 140, 140)),
				new Color(180, 180, 180) };
		final RadialGradientPaint paint = new RadialGradientPaint(center, radius,
				focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		// This paint is used only by the inner fill below.
		g2.setPaint(paint);

		this.transformer.setToScale(innerScale, innerScale);
		final Shape innerShape = this.transformer.createTransformedShape(CIRCLE);

		// Filled after the outer disc so it covers its middle and leaves a ring of the outer
		// gradient.
		fillShapeCenter(g2, area, innerShape);

	}

	/**
	 * Method for drawing the outer shape, filled with a gradient.
	 * 
	 * @param g2
	 *          Graphics2D Object.
	 * @param area
	 *          Rectangle space.
	 * @param outerShape
	 *          Outer circle.
	 */
	private void drawOuterShape(Graphics2D g2, Rectangle2D area, Shape outerShape) {
		final Point2D center = new Point2D.Float(outerShape.getBounds().height / 3.0f,
				outerShape.getBounds().height / 3.0f);
		final float radius = Math.max(1, outerShape.getBounds().width / 2.0f);
		final Point2D focus = new Point2D.Float(radius, radius);
		// Both stops sit inside the radius, so everything past 0.85 of it stays the darker grey.
		final float[] dist = { 0.5f, 0.85f };
		final Color[] colors = { Color.white, new Color(130, 130, 130) };
		final RadialGradientPaint paint = new RadialGradientPaint(center, radius,
				focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		g2.setPaint(paint);
		fillShapeCenter(g2, area, outerShape);
	}

}
