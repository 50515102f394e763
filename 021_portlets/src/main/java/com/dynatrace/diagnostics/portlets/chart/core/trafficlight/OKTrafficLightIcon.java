/*
 * Draws the OK status icon from a fixed rounded rectangle scaled to about 92% of the shorter side.
 * The outer shape gets a white-to-green bevel, then a 90% copy is filled with a green gradient. A
 * check mark goes on top, drawn in dark gray with a slightly smaller white copy over it. Each
 * layer is placed by translating the Graphics2D around a fill and back. The check mark polygon is
 * built once and kept in a static field shared by every instance.
 */
package com.dynatrace.diagnostics.portlets.chart.core.trafficlight;

import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;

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
 * OK trafficlight icon for the status panel  
 */
public class OKTrafficLightIcon extends TrafficLightIcon {

	private static Shape checkMarkSignCache;

	public OKTrafficLightIcon() {
		super();
	}

	@Override
	public void draw(Graphics2D g2, Rectangle2D area, PlotRenderingInfo state) {

		// Worked case for a 100×100 area: width 92 and offset 92 × 0.005 × 6.3 ≈ 2.9. With the
		// rectangle's bounds 80 wide, outerScale ≈ (92 − 5.8) / 80 ≈ 1.08 and innerScale ≈ 0.97.
		double width = Math.min(area.getWidth() * 0.92, area.getHeight() * 0.92);
		// offset derived from the 0.005 border constant
		double offset = width * 0.005f * 6.3;

		// outer shape (rounded rectangle) is drawn first
		RoundRectangle2D roundedRec = new RoundRectangle2D.Float();
		roundedRec.setRoundRect(0, 10, 80, 85, 65, 65);

		Rectangle bounds = roundedRec.getBounds();

		// calculate the available 2D-space and set the outer shape
		double outerScale = (width - (offset * 2)) / bounds.getWidth();
		// set inner shape size relative to the bevel ring
		double innerScale = outerScale * 0.9;

		transformer.setToScale(outerScale, outerScale);
		Shape outerShape = transformer.createTransformedShape( roundedRec);


		this.setDataArea(area, outerShape, state);

		// draw shadow on outer bounds
		if(this.isShadowVisible())
			super.paintBorderShadow(g2, (int)width/15, area, outerShape);

		// draw outer ring (bevel)
		drawOuterShape(g2, area, outerShape);

		// BEVEL
		// bevel colors
		Point2D center = new Point2D.Float(outerShape.getBounds().height / 9f,
				outerShape.getBounds().height / 6f);

		float radius = Math.max(1, outerShape.getBounds().height);

		Point2D focus = new Point2D.Float(radius / 2.3f,radius / 2.3f);


        float[] dist = {0.0f, 0.7f};

        Color[] colors = {
        		ColorUtils.makeTransparent(150, new Color(107, 225, 138)),
        		new Color(8,150,69)};

        // Built after drawOuterShape has filled the bevel, so this paint replaces the bevel's
        // paint before the inner shape is filled.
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

		// calculate inner shape size
		transformer.setToScale(innerScale, innerScale);
		// The transformer still holds outerScale at this point, which is why it is reset to
		// innerScale first.
		Shape innerShape = transformer.createTransformedShape( roundedRec);

		// fill inner shape (green)
		fillShapeCenter(g2, area, innerShape);

		// draw sign
		drawSign(g2, area, outerScale);

	}

	private void drawOuterShape(Graphics2D g2, Rectangle2D area,
			Shape outerShape) {

		// bevel colors
		Point2D center = new Point2D.Float(outerShape.getBounds().height / 3f,
				outerShape.getBounds().height / 3f);


		float radius = Math.max(1, outerShape.getBounds().width / 2f);
		Point2D focus = new Point2D.Float(radius, radius);


		float[] dist = {0.5f, 0.85f};

		Color[] colors = {
				Color.white,
				new Color(8,150,69) /* greencolor*/
		};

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

	/**
	 * The polygon spans 6 units, so scaling by 10 × outerScale makes it about 65 pixels wide at
	 * outerScale 1.08. Its drawn center lands 0.05 × its center-y below the area center.
	 */
	private void drawSign( Graphics2D g2, Rectangle2D area, double outerScale)
	{
		// get the cached check mark polygon
		Shape polygon = createCheckMarkSign();

		transformer.setToScale( 10 * outerScale, 10 * outerScale);
		Shape checkMark = transformer.createTransformedShape(polygon);

		// calculate the position
		double x = area.getCenterX() - checkMark.getBounds().getCenterX();
		double y = area.getCenterY() - (checkMark.getBounds().getCenterY() * 0.95);

		// draw the sign
		g2.translate(x, y);

		g2.setColor(Color.DARK_GRAY);
		g2.fill(checkMark);
		g2.setColor(Color.WHITE);
		// Scaling by 0.99 about the shape's own origin pulls the white copy toward its top-left,
		// so the dark gray fill stays visible along the lower and right edges.
		transformer.setToScale( 0.99,  0.99);
		checkMark = transformer.createTransformedShape(checkMark);
		g2.fill(checkMark);
		

		g2.translate(-x, -y);
	}

	/**
	 * Creates the check mark on the first call and returns the same Shape after that. drawSign
	 * transforms it into a new shape rather than changing the cached one.
	 */
	public static Shape createCheckMarkSign() {
		if ( checkMarkSignCache == null) {
			int[] xPoints = {1, 2, 5, 6, 2, 0};
			int[] yPoints = {3, 4, 1, 2, 6, 4};
			Shape polygon = new Polygon(xPoints, yPoints, xPoints.length);
			checkMarkSignCache = polygon;
		}
		return checkMarkSignCache;
	}
}
