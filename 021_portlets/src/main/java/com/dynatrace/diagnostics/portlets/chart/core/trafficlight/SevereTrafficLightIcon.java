/*
 * Draws the severe status icon from a fixed rounded rectangle scaled to 80% of the shorter side.
 * It is painted as two white-to-red layers, then the inner 90% shape gets a red gradient and an
 * outline. A white highlight and an X mark go on top. Fills are placed by translating the
 * Graphics2D, filling and translating back. The X polygon is built once and kept in a static field
 * shared by every instance. The inherited transformer is rescaled before every shape it creates.
 */
package com.dynatrace.diagnostics.portlets.chart.core.trafficlight;

import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import org.jfree.chart.plot.PlotRenderingInfo;

/**
 * Severe trafficlight icon for the status panel  
 */
public class SevereTrafficLightIcon extends TrafficLightIcon {
	
	private static Shape xMarkCache;

	public SevereTrafficLightIcon() {
		super();
	}

	@Override
	public void draw(Graphics2D g2, Rectangle2D area, PlotRenderingInfo state) {

		// Math.max(0, …) keeps width from going negative. Worked case: a 100×50 area gives min(80,
		// 40) = 40, offset 0.1, outerScale (40 − 0.2) / 80 ≈ 0.50 and innerScale ≈ 0.45.
		double width = Math.max(0,Math.min(area.getWidth() - area.getWidth()*.2, area.getHeight() - area.getHeight()*.2));
		// use 0.005 as a constant for the border, half of it as offset
		double offset = width * 0.005f * 0.5;

		// outer shape (rounded rectangle) is drawn first
		RoundRectangle2D roundedRec = new RoundRectangle2D.Float();
		roundedRec.setRoundRect(0, 10, 80, 85, 35, 35);
		Rectangle bounds = roundedRec.getBounds();

		// calculate the available 2D-space and set the outer shape
		double outerScale = (width - (offset * 2)) / bounds.getWidth();
		// set inner ring size relative to the bevel ring
		double innerScale = outerScale * 0.9;

		transformer.setToScale(innerScale, innerScale);
		Shape innerShape = transformer.createTransformedShape( roundedRec);

		transformer.setToScale(outerScale, outerScale);
		Shape outerShape = transformer.createTransformedShape( roundedRec);

		this.setDataArea(area, outerShape, state);

		// black border color and stroke
		g2.setColor(Color.black);

		g2.setStroke(new BasicStroke((float) (width * 0.005f)));

		if(this.isShadowVisible())
			this.paintBorderShadow(g2, (int)width/15, area, outerShape);

		// first the inner ring is filled
		this.fillShape(g2, area, innerShape, outerScale);


		// second the bevel ring is filled
		this.fillShape(g2, area, outerShape, outerScale);

		// BEVEL
		// bevel colors
		Point2D center = new Point2D.Float(innerShape.getBounds().height / 3f,
				innerShape.getBounds().height / 3f);

		// Math.max keeps the radius at least 1 when the area collapses, since RadialGradientPaint
		// rejects a radius of zero.
		float radius =  Math.max(1,innerShape.getBounds().width);

		Point2D focus = new Point2D.Float(radius, radius);

		float[] dist = {0.5f, 0.95f, 1.0f};

		Color[] colors = {
				new Color(251,67,37),
				new Color(251,138,74),
				new Color(191,27,0),};

		RadialGradientPaint p =
				new RadialGradientPaint(
						center,
						radius,
						focus,
						dist,
						colors,
						MultipleGradientPaint.CycleMethod.NO_CYCLE);

		// set inner red ring color
		g2.setPaint(p);
		// This gradient's center and radius come from the inner shape, so it is sized to the inner
		// layer rather than to the bevel.
		fillShapeCenter(g2, area, innerShape);

		// draw the border of the inner shape
		drawShapeCenter(g2, area, innerShape);

		//reflection effect
		drawReflectionSevere(g2, area, innerShape, outerScale);
		//sign
		drawSign(g2, area, innerScale);

	}

	/**
	 * The 6-unit X polygon is scaled by 12 × innerScale, about 27 pixels at innerScale 0.45. Its
	 * drawn center lands 0.05 × its center-y below the area center.
	 */
	private void drawSign( Graphics2D g2, Rectangle2D area, double innerScale)
	{
		// get the cached x mark polygon
		Shape polygon = createXMark();

		transformer.setToScale( 12 * innerScale, 12 * innerScale);
		Shape cross = transformer.createTransformedShape(polygon);

		// calculate the position
		double x = area.getCenterX() - cross.getBounds().getCenterX();
		double y = area.getCenterY() - (cross.getBounds().getCenterY() * 0.95);

		// draw the sign
		g2.translate(x, y);

		g2.setColor(Color.DARK_GRAY);
		g2.fill(cross);
		g2.setColor(Color.WHITE);
		// As with the OK check mark, the 0.99 scale about the origin leaves a dark gray edge on
		// the lower and right sides.
		transformer.setToScale( 0.99,  0.99);
		cross = transformer.createTransformedShape(cross);
		g2.fill(cross);
		

		g2.translate(-x, -y);
	}

	/**
	 * Builds the X outline once and repeats the first vertex at the end to close it. Every later
	 * call returns the same cached Shape.
	 */
	public static Shape createXMark() {
		if ( xMarkCache == null) {
			int[] xPoints = {0, 1, 3, 5, 6, 4, 6, 5, 3, 1, 0, 2, 0};
			int[] yPoints = {1, 0, 2, 0, 1, 3, 5, 6, 4, 6, 5, 3, 1};
			Shape polygon = new Polygon(xPoints, yPoints, xPoints.length);
			xMarkCache = polygon;
		}
		return xMarkCache;
	}

	private void fillShape(Graphics2D g2, Rectangle2D area, Shape outerShape,
			double outerScale) {

		Point2D center = new Point2D.Float(outerShape.getBounds().height / 3f,
				outerShape.getBounds().height / 3f);

		// Bounds width is an int, so width / 2 divides as integers before the float conversion:
		// width 35 gives radius 17.
		float radius = Math.max(1,outerShape.getBounds().width/2);

		Point2D focus = new Point2D.Float(radius, radius);

		float[] dist = {0.3f, 1.0f};

		Color[] colors = {Color.white, new Color(251, 69, 41)};

		RadialGradientPaint p =
				new RadialGradientPaint(
						center,
						radius,
						focus,
						dist,
						colors,
						MultipleGradientPaint.CycleMethod.NO_CYCLE);

		// set Bevel Color
		g2.setPaint(p);

		fillShapeCenter(g2, area, outerShape);
	}

	private void drawReflectionSevere(Graphics2D g2, Rectangle2D area,
			Shape innerShape, double outerScale) {


		RoundRectangle2D reflection = new RoundRectangle2D.Float();
		reflection.setRoundRect( 3, 4, 70, 21, 15, 15);
		// Height is scaled twice as much as width, so the 70×21 rectangle is stretched vertically.
		transformer.setToScale(outerScale, outerScale * 2);
		Shape reflectionShape = transformer.createTransformedShape( reflection);

		// reflection colors
		Point2D center = new Point2D.Float(innerShape.getBounds().height/3f,
				innerShape.getBounds().height/3f);

		// This is an integer quarter of the inner width with a floor of 1: width 36 gives 9.
		float radius = Math.max(1, innerShape.getBounds().width / 4);
		Point2D focus = new Point2D.Float(radius,radius);

		float[] dist = {	0f,
				1f};

		Color[] colors = {
				ColorUtils.makeTransparent(200, new Color(255, 255, 255)),
				ColorUtils.makeTransparent( 0, new Color(255, 255, 255))
		};

		RadialGradientPaint reflectionPaint =
				new RadialGradientPaint(
						center,
						radius,
						focus,
						dist,
						colors,
						MultipleGradientPaint.CycleMethod.NO_CYCLE);

		g2.setPaint(reflectionPaint);

		// calculate position
		final double x = area.getCenterX() - reflectionShape.getBounds().getMaxX() + reflectionShape.getBounds().width;
		// Subtracting maxX and adding width leaves the area center minus the bounds' left edge, so
		// the highlight's left edge lands on the area's horizontal center. The y term likewise
		// puts its bottom edge on the vertical center.
		final double y = area.getCenterY() - reflectionShape.getBounds().getMaxY();

		g2.translate( x, y);
		g2.fill(reflectionShape);
		g2.translate(-x, -y);
	}

}
