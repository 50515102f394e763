package com.dynatrace.diagnostics.portlets.chart.core.trafficlight;

import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.PlotRenderingInfo;

/**
 * Class for drawing down arrow sign.
 * 
 */
public class DownTrafficLightIcon extends TrafficLightIcon {

	/**
	 * Paints back to front: optional shadow, outer body, inner body, arrow, then the reflection on
	 * top. Reordering lets a later layer hide an earlier one.
	 */
	@Override
	public void draw(Graphics2D g2, Rectangle2D area, PlotRenderingInfo state) {

		// Uses the smaller side so the icon fits either way round. For a 300 by 200 area, width is
		// 200, offset is about 0.5 and the stroke below is about 1.0.
		final double width = Math.min(area.getWidth(), area.getHeight());
		final double offset = width * 0.004999999888241291 * 0.5;
		final Shape roundedRec = createRoundedTriangleRotated();
		final Rectangle bounds = roundedRec.getBounds();
		// Scale on the max area bounds
		final double outerScale = (width - offset * 2) / bounds.getWidth();
		// The inner body is 90% of the outer one, which leaves a visible rim of the outer
		// gradient.
		final double innerScale = outerScale * 0.9;

		// The transformer is shared and setToScale replaces its whole transform, so each
		// createTransformedShape must follow its own setToScale.
		this.transformer.setToScale(innerScale, innerScale);
		final Shape innerShape = this.transformer.createTransformedShape(roundedRec);

		this.transformer.setToScale(outerScale, outerScale);
		final Shape outerShape = this.transformer.createTransformedShape(roundedRec);

		setDataArea(area, outerShape, state);

		g2.setColor(Color.black);
		g2.setStroke(new BasicStroke((float) (width * 0.004999999888241291)));

		if (isShadowVisible()) {
			// The cast binds before the division, so this is integer division: a width of 200
			// gives 13.
			paintBorderShadow(g2, (int) width / 15, area, outerShape, 1.0f, 0.8f);
		}

		drawOuterShape(g2, area, outerShape, outerScale);
		drawInnerShape(g2, area, innerShape, outerScale);
		drawSign(g2, area, width, offset, innerScale);
		drawReflection(g2, area, innerShape, outerScale);

	}

	/**
	 * Method for drawing the down arrow sign in the middle of the shape.
	 * 
	 * @param g2
	 *          Graphics2D Object.
	 * @param area
	 *          Rectangle space.
	 * @param width
	 *          Width of the icon.
	 * @param offset
	 *          Border offset.
	 * @param innerScale
	 *          Scale factor.
	 */
	private void drawSign(Graphics2D g2, Rectangle2D area, final double width,
			final double offset, final double innerScale) {
		Shape glyph = createArrowDown();
		// The arrow path is scaled to a sixteenth of the inner scale, so it grows with the inner
		// body.
		this.transformer.setToScale(innerScale / 16, innerScale / 16);
		glyph = this.transformer.createTransformedShape(glyph);
		final double x = area.getCenterX() - glyph.getBounds().getCenterX();
		// The factor 1.05 lifts the arrow above exact centering by 5% of its own center Y.
		final double y = area.getCenterY() - glyph.getBounds().getCenterY() * 1.05;
		// The dark copy is filled first and the white copy one pixel up and left, so the dark one
		// shows as a drop shadow.
		g2.translate(x, y);
		g2.setColor(Color.DARK_GRAY);
		g2.fill(glyph);
		g2.translate(-1, -1);
		g2.setColor(new Color(255, 255, 225));
		g2.setColor(Color.WHITE);
		g2.fill(glyph);
		g2.setColor(new Color(0, 0, 0));
		g2.setStroke(new BasicStroke((float) (width * 0.004999999888241291)));
		g2.translate(1 - x, 1 - y);

	}

	/**
	 * Method for drawing the outer shape. Only filled with a gradient. We do not
	 * need to stroke, because if we stroke here, part of the shape is inside the
	 * inner shape.
	 * 
	 * @param g2
	 *          Graphics2D Object.
	 * @param area
	 *          Rectangle space.
	 * @param outerShape
	 *          Outer shape.
	 * @param outerScale
	 *          Scale factor.
	 */
	private void drawOuterShape(Graphics2D g2, Rectangle2D area, Shape outerShape,
			double outerScale) {
		final Point2D center = new Point2D.Float(outerShape.getBounds().height / 3.0f,
				outerShape.getBounds().height / 3.0f);
		final float radius = Math.max(1, outerShape.getBounds().width / 2.0f);
		final Point2D focus = new Point2D.Float(radius / 2.0f, radius / 4.0f);
		// Stops must rise strictly within 0 to 1 and match the colors in count, or
		// RadialGradientPaint throws. Past 1.0, NO_CYCLE keeps the last color.
		final float[] dist = { 0.1f, 0.4f, 1.0f };
		final Color[] colors = {
				Color.white,
				new Color(251, 69, 41),
				new Color(189, 5, 5) };
		final RadialGradientPaint paint = new RadialGradientPaint(center, radius,
				focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		g2.setPaint(paint);
		g2.setPaint(paint);
		fillShapeCenter(g2, area, outerShape);
	}

	/**
	 * Method for drawing the inner shape. Only filled with a gradient. This may
	 * look weired, but this way the outer line of the inner shape is equivalent to
	 * the inner line of the outer shape. Equivalent because of the color gradient.
	 * 
	 * @param g2
	 *          Graphics2D Object.
	 * @param area
	 *          Rectangle space.
	 * @param outerShape
	 *          Shape to fill.
	 * @param outerScale
	 *          Scale factor.
	 */
	private void drawInnerShape(Graphics2D g2, Rectangle2D area,
			Shape outerShape, double outerScale) {
		final Point2D center = new Point2D.Float(outerShape.getBounds().height / 5.0f,
				outerShape.getBounds().height / 3.0f);
		final float radius = Math.max(1, outerShape.getBounds().width);
		// A focus three radii out lies outside the circle, so RadialGradientPaint moves it to just
		// inside the edge.
		final Point2D focus = new Point2D.Float(radius * 3.0f, radius / 3.0f);
		final float[] dist = { 0.1f, 0.2f, 1.0f };
		final Color[] colors = {
				ColorUtils.makeTransparent(100, Color.WHITE),
				new Color(251, 69, 41),
				new Color(202, 14, 14) };
		final RadialGradientPaint paint = new RadialGradientPaint(center, radius,
				focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		g2.setPaint(paint);
		fillShapeCenter(g2, area, outerShape);
	}

	/**
	 * Method for drawing a gradient reflection.
	 * 
	 * @param g2
	 *          Graphics2D Object.
	 * @param area
	 *          Rectangle space.
	 * @param innerShape
	 *          Inner shape.
	 * @param outerScale
	 *          Scale factor.
	 */
	private void drawReflection(Graphics2D g2, Rectangle2D area,
			Shape innerShape, double outerScale) {
		final Shape reflection = createRoundedTriangleRotated();
		// The reflection is half the outer size, built from the same base shape.
		this.transformer.setToScale(outerScale / 2.0, outerScale / 2.0);
		final Shape reflectionShape = this.transformer
				.createTransformedShape(reflection);

		final Point2D center = new Point2D.Float(innerShape.getBounds().height / 3.0f,
				innerShape.getBounds().height / 3.0f);
		final float radius = Math.max(1, innerShape.getBounds().width / 2.0f);
		final Point2D focus = new Point2D.Float(radius, radius);
		final float[] dist = { 0, 1.0f };
		final Color[] colors = { ColorUtils.makeTransparent(200, new Color(255, 196,
				153)),
				ColorUtils.makeTransparent(20, new Color(251, 71, 42)) };
		final RadialGradientPaint reflectionPaint = new RadialGradientPaint(center,
				radius, focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		g2.setPaint(reflectionPaint);
		// Positions come from the scaled shape's far corner: half its right edge across and a
		// seventh of its bottom edge down.
		final double x = area.getCenterX() - reflectionShape.getBounds().getMaxX()
				/ 2.0;
		final double y = area.getCenterY() - reflectionShape.getBounds().getMaxY()
				/ 7.0;
		g2.translate(x, y);
		g2.fill(reflectionShape);
		g2.translate(-x, -y);
	}

	/**
	 * The vertical term is scaled by 0.8, so shapes sit lower than exact centering by a fifth of
	 * their own center Y. A center Y of 50 moves the shape 10 pixels down. The translation is
	 * undone so later layers start from the same origin.
	 */
	@Override
	protected void fillShapeCenter(Graphics2D g2, Rectangle2D bounds, Shape shape) {
		final double x = bounds.getCenterX() - shape.getBounds().getCenterX();
		final double y = bounds.getCenterY() - shape.getBounds().getCenterY() * 0.8;
		g2.translate(x, y);
		g2.fill(shape);
		g2.translate(-x, -y);
	}

}
