package com.dynatrace.diagnostics.portlets.chart.core.trafficlight;

import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import org.jfree.chart.plot.PlotRenderingInfo;

/**
 * Class for drawing a traffic light with question mark.
 * 
 * 
 */
public class NoThresholdTrafficLightIcon extends TrafficLightIcon {

	/**
	 * The outline comes from the first caller's FontRenderContext. Later calls ignore their own g2
	 * and reuse this shape.
	 */
	private static Shape questionMarkCache = null;

	@Override
	public void draw(final Graphics2D g2, final Rectangle2D area,
			final PlotRenderingInfo state) {

		// A bit smaller than the available space
		final double width = Math.max(0,
				Math.min(area.getWidth() - area.getWidth() * 0.2, area.getHeight() - area.getHeight() * 0.2));
		// Width is 80% of the smaller side and never negative. For 100 by 50: width 40, offset
		// about 0.1. The bounds are 80 wide, so outerScale is about 0.4975 and innerScale about
		// 0.448.
		final double offset = width * 0.004999999888241291 * 0.5;
		final RoundRectangle2D roundedRec = new RoundRectangle2D.Float();
		roundedRec.setRoundRect(0, 10, 80, 85, 35, 35);
		final Rectangle bounds = roundedRec.getBounds();
		final double outerScale = (width - offset * 2) / bounds.getWidth();
		final double innerScale = outerScale * 0.9;

		this.transformer.setToScale(innerScale, innerScale);
		final Shape innerShape = this.transformer.createTransformedShape(roundedRec);

		this.transformer.setToScale(outerScale, outerScale);
		final Shape outerShape = this.transformer.createTransformedShape(roundedRec);

		setDataArea(area, outerShape, state);

		g2.setColor(Color.black);
		g2.setStroke(new BasicStroke((float) (width * 0.004999999888241291)));
		if (isShadowVisible()) {
			paintBorderShadow(g2, (int) width / 15, area, outerShape);
		}

		fillShape(g2, area, innerShape, outerScale);
		fillShape(g2, area, outerShape, outerScale);

		final Point2D center = new Point2D.Float(innerShape.getBounds().height / 3.0f,
				innerShape.getBounds().height / 3.0f);
		// Math.max keeps the radius at least 1, because RadialGradientPaint throws for a radius of
		// zero or less, which a tiny area would give.
		final float radius = Math.max(1, innerShape.getBounds().width);
		final Point2D focus = new Point2D.Float(radius, radius);
		final float[] dist = { 0.5f, 0.95f, 1.0f };
		final Color[] colors = { new Color(251, 67, 37),
				new Color(251, 138, 74),
				new Color(191, 27, 0) };
		final RadialGradientPaint paint = new RadialGradientPaint(center, radius,
				focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		g2.setPaint(paint);
		fillShapeCenter(g2, area, innerShape);

		// The outline uses the stroke set before the shadow, about half a percent of the width.
		drawShapeCenter(g2, area, innerShape);

		drawReflectionSevere(g2, area, innerShape, outerScale);

		g2.setPaint(Color.WHITE);
		final RoundRectangle2D rect = new RoundRectangle2D.Float();
		rect.setRoundRect(0, 0, 120, 10, 5, 5);
		// The 120 by 10 bar is scaled by a third across and a half down. At an outerScale of
		// 0.4975 it is about 19.9 by 2.5 pixels.
		this.transformer.setToScale(outerScale / 3.0, outerScale / 2.0);
		final Shape scaledRect = this.transformer.createTransformedShape(rect);
		drawLine(g2, area, scaledRect, outerShape);

		drawSign(g2, area, innerScale);
	}

	/**
	 * Method for filling a white line shape, centered horizontally and placed
	 * relative to the height of the outer shape.
	 * 
	 * @param g2
	 *          Graphics2D Object.
	 * @param bounds
	 *          Rectangle.
	 * @param shape
	 *          The shape to be drawn.
	 * @param outerShape
	 *          Outer shape used for the vertical position.
	 */
	protected void drawLine(Graphics2D g2, Rectangle2D bounds, Shape shape,
			Shape outerShape) {
		g2.setPaint(Color.WHITE);
		// Centering uses only the width, which holds because the bar starts at x 0.
		final double x = bounds.getCenterX() - shape.getBounds().getWidth() / 2.0;
		// Puts the bar above center by the outer height over 2.5. An outer height of about 42
		// gives about 17 pixels.
		final double y = bounds.getCenterY() - outerShape.getBounds().height / 2.5;
		g2.translate(x, y);
		g2.fill(shape);
		g2.translate(-x, -y);
	}

	/**
	 * Method for drawing a question mark in the middle of the shape.
	 * 
	 * @param g2
	 *          Graphics2D Object.
	 * @param area
	 *          Rectangle space.
	 * @param innerScale
	 *          Scale factor.
	 */
	private void drawSign(Graphics2D g2, Rectangle2D area, final double innerScale) {
		final Shape polygon = createQuestionMark(g2);

		this.transformer.setToScale(innerScale * 85.0, innerScale * 85.0);
		final Shape resized = this.transformer.createTransformedShape(polygon);
		final double x = area.getCenterX() - resized.getBounds().getCenterX();
		// The 0.9 factor moves the glyph off exact centering by a tenth of its center Y.
		final double y = area.getCenterY() - resized.getBounds().getCenterY() * 0.9;
		g2.translate(x, y);
		// The pale copy is drawn one pixel right and down, then the offset is reverted, so the
		// white glyph leaves only its lower-right edge showing. Both translations are undone by
		// the end of the method.
		g2.translate(1, 1);
		g2.setColor(new Color(200, 180, 180));
		g2.fill(resized);
		g2.translate(-1, -1);
		g2.setColor(Color.WHITE);
		g2.fill(resized);
		g2.translate(-x, -y);
	}

	/**
	 * Method for filling a shape with a gradient. We do not need to stroke,
	 * because if we stroke here, part of the shape is inside the inner shape.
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
	private void fillShape(Graphics2D g2, Rectangle2D area, Shape outerShape,
			double outerScale) {
		final Point2D center = new Point2D.Float(outerShape.getBounds().height / 3.0f,
				outerShape.getBounds().height / 3.0f);
		final float radius = Math.max(1, outerShape.getBounds().width / 2);
		final Point2D focus = new Point2D.Float(radius, radius);
		final float[] dist = { 0.3f, 1.0f };
		final Color[] colors = { Color.white, new Color(251, 69, 41) };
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
	private void drawReflectionSevere(Graphics2D g2, Rectangle2D area,
			Shape innerShape, double outerScale) {

		final RoundRectangle2D reflection = new RoundRectangle2D.Float();
		reflection.setRoundRect(3, 4, 70, 21, 15, 15);
		// Height is doubled: the 70 by 21 shape becomes 70 by 42 units before outerScale is
		// applied.
		this.transformer.setToScale(outerScale, outerScale * 2.0);
		final Shape reflectionShape = this.transformer
				.createTransformedShape(reflection);

		final Point2D center = new Point2D.Float(innerShape.getBounds().height / 3.0f,
				innerShape.getBounds().height / 3.0f);
		// A quarter of the inner width, kept at least 1 so the paint accepts it.
		final float radius = Math.max(1, innerShape.getBounds().width / 4);
		final Point2D focus = new Point2D.Float(radius, radius * 2);
		final float[] dist = { 0.0f, 1.0f };
		final Color[] colors = {
				ColorUtils.makeTransparent(200, new Color(255, 255, 255)),
				ColorUtils.makeTransparent(0, new Color(255, 255, 255)) };
		final RadialGradientPaint reflectionPaint = new RadialGradientPaint(center,
				radius, focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		g2.setPaint(reflectionPaint);
		// maxX minus width is the left edge, so the shape's left edge lands on the area's center
		// X. The y term puts its bottom edge on the area's center Y.
		final double x = area.getCenterX() - reflectionShape.getBounds().getMaxX()
				+ reflectionShape.getBounds().width;
		final double y = area.getCenterY() - reflectionShape.getBounds().getMaxY();
		g2.translate(x, y);
		g2.fill(reflectionShape);
		g2.translate(-x, -y);
	}

	/**
	 * Creates the shape of a question mark by translating the letter "?" to its
	 * glyph outline. The shape is cached after the first call.
	 * 
	 * @param g2
	 *          Graphics2D Object.
	 * @return A shape to paint.
	 */
	protected Shape createQuestionMark(final Graphics2D g2) {
		if (questionMarkCache == null) {
			// Get a GlyphVector of the letter to draw
			final GlyphVector glyphVector = FONT_PLAIN.createGlyphVector(
					g2.getFontRenderContext(), "?");
			final Shape glyph = glyphVector.getGlyphOutline(0);
			questionMarkCache = glyph;
		}
		return questionMarkCache;
	}
}
