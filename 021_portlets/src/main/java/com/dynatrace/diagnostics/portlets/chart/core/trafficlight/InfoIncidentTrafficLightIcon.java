package com.dynatrace.diagnostics.portlets.chart.core.trafficlight;

import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import org.jfree.chart.plot.PlotRenderingInfo;

/**
 * Class for drawing blue info traffic light.
 * 
 */
public class InfoIncidentTrafficLightIcon extends TrafficLightIcon {

	/**
	 * Built once, shared by all instances and returned as is, so callers must not modify the path.
	 */
	private static GeneralPath infoIconCache = null;

	@Override
	public void draw(final Graphics2D g2, final Rectangle2D area,
			PlotRenderingInfo state) {
		// Takes 92% of the smaller side. For 100 by 100: width is 92, outerScale is about 0.730
		// and innerScale about 0.635, so the inner body is about 76 by 79 pixels.
		final double width = Math.min(area.getWidth() * 0.92, area.getHeight() * 0.92);

		final RoundRectangle2D roundedRec = new RoundRectangle2D.Float();
		roundedRec.setRoundRect(0, 0, 120, 125, 65, 65);
		final Rectangle bounds = roundedRec.getBounds();

		// Scale on the max area bounds
		final double outerScale = width / bounds.getWidth() / 1.05;
		final double innerScale = (outerScale) / 1.15;

		this.transformer.setToScale(outerScale, outerScale);
		final Shape outerShape = this.transformer.createTransformedShape(roundedRec);
		setDataArea(area, outerShape, state);

		if (isShadowVisible()) {
			super.paintBorderShadow(g2, (int) width / 15, area, outerShape);
		}

		drawOuterShape(g2, area, outerShape);

		final Point2D center = new Point2D.Float(outerShape.getBounds().height / 9.0f,
				outerShape.getBounds().height / 6.0f);
		final float radius = Math.max(1, outerShape.getBounds().height);
		final Point2D focus = new Point2D.Float(radius / 2.3f, radius / 2.3f);
		final float[] dist = { 0.0f, 0.7f };
		final Color[] colors = { ColorUtils.makeTransparent(10, new Color(30, 87,
				189)), new Color(21, 107, 210) };
		final RadialGradientPaint paint = new RadialGradientPaint(center, radius,
				focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		g2.setPaint(paint);

		this.transformer.setToScale(innerScale, innerScale);
		final Shape innerShape = this.transformer.createTransformedShape(roundedRec);
		// The inner body gets the gradient set above. This class's fillShapeCenter centers
		// exactly, with no vertical bias.
		fillShapeCenter(g2, area, innerShape);

		drawSymbol(g2, area, width, innerScale);
	}

	/**
	 * Method for drawing an info sign in the middle of the shape.
	 * 
	 * @param g2
	 *          Graphics2D Object.
	 * @param area
	 *          Rectangle space.
	 * @param width
	 *          Width of the icon.
	 * @param innerScale
	 *          Scale factor.
	 */
	private void drawSymbol(Graphics2D g2, Rectangle2D area, double width,
			double innerScale) {
		final GeneralPath exlMark = createInfoIcon();
		// The icon spans 4 by 12 units (x 0 to 4, y 2 to 14). At an innerScale of 0.635 it becomes
		// about 20 by 61 pixels.
		this.transformer.setToScale(innerScale * 8, innerScale * 8);
		final Shape exlMarkScaled = this.transformer.createTransformedShape(exlMark);
		final double x = area.getCenterX()
				- exlMarkScaled.getBounds().getCenterX();
		final double y = area.getCenterY() - (exlMarkScaled.getBounds().getCenterY())
				* 1.1;
		g2.translate(x, y);
		g2.setColor(new Color(150, 150, 150));
		g2.fill(exlMarkScaled);
		// The light copy lands one pixel left of and below the gray one, so gray stays visible
		// along its right and top edges.
		g2.translate(-1, 1);
		g2.setColor(new Color(230, 240, 254));
		g2.fill(exlMarkScaled);
		g2.setColor(new Color(0, 0, 0));

		final float strokeWidth = (float) (width * 0.004999999888241291);
		// BasicStroke rejects a negative width. Only a positive width replaces the stroke, so a
		// zero-sized area keeps the current one.
		if (strokeWidth > 0) {
			g2.setStroke(new BasicStroke(strokeWidth));
		}
		g2.translate(-x + 1, -y - 1);
	}

	/**
	 * Method for drawing the outline of a shape in the middle of the bounds.
	 * 
	 * @param g2
	 *          Graphics2D object.
	 * @param bounds
	 *          Rectangle space.
	 * @param shape
	 *          Any shape.
	 */
	@Override
	protected void drawShapeCenter(Graphics2D g2, Rectangle2D bounds, Shape shape) {
		final double x = bounds.getCenterX() - shape.getBounds().getCenterX();
		final double y = bounds.getCenterY() - shape.getBounds().getCenterY();
		g2.translate(x, y);
		g2.draw(shape);
		g2.translate(-x, -y);
	}

	/**
	 * Method for filling a shape in the middle of the bounds.
	 * 
	 * @param g2
	 *          Graphics2D object.
	 * @param bounds
	 *          Rectangle space.
	 * @param shape
	 *          Any shape.
	 */
	@Override
	protected void fillShapeCenter(Graphics2D g2, Rectangle2D bounds, Shape shape) {
		final double x = bounds.getCenterX() - shape.getBounds().getCenterX();
		final double y = bounds.getCenterY() - shape.getBounds().getCenterY();
		g2.translate(x, y);
		g2.fill(shape);
		g2.translate(-x, -y);
	}

	/**
	 * Creates the shape of an info icon, cached after the first call.
	 * 
	 * @return The info icon path.
	 */
	public static GeneralPath createInfoIcon() {
		if (infoIconCache == null) {
			final GeneralPath infoicon = new GeneralPath();

			// Body in icon units with y growing downward: a stem from y 5 to 14 whose base widens
			// to x 4.
			infoicon.moveTo(0, 5);
			infoicon.lineTo(3, 5);
			infoicon.lineTo(3, 12);
			infoicon.lineTo(4, 12);
			infoicon.lineTo(4, 14);
			infoicon.lineTo(0, 14);
			infoicon.lineTo(0, 12);
			infoicon.lineTo(1, 12);
			infoicon.lineTo(1, 7);
			infoicon.lineTo(0, 7);
			infoicon.lineTo(0, 5);
			infoicon.lineTo(3, 5);

			// The dot is a separate subpath, a 2 by 2 square above the body. Filling closes each
			// subpath implicitly.
			infoicon.moveTo(1, 2);
			infoicon.lineTo(3, 2);
			infoicon.lineTo(3, 4);
			infoicon.lineTo(1, 4);
			infoicon.lineTo(1, 2);

			infoIconCache = infoicon;
		}
		return infoIconCache;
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
	 */
	private void drawOuterShape(Graphics2D g2, Rectangle2D area, Shape outerShape) {
		final Point2D center = new Point2D.Float(outerShape.getBounds().height / 3.0f,
				outerShape.getBounds().height / 5.0f);
		final float radius = Math.max(1, outerShape.getBounds().width / 2.0f);
		final Point2D focus = new Point2D.Float(radius, radius);
		final float[] dist = { 0.5f, 0.85f };
		final Color[] colors = { new Color(37, 120, 207), new Color(30, 87, 189) };
		final RadialGradientPaint paint = new RadialGradientPaint(center, radius,
				focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
		g2.setPaint(paint);
		fillShapeCenter(g2, area, outerShape);
	}
}
