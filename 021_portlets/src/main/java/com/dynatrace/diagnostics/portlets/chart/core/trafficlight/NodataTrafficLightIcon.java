/*
 * Draws the no-data status icon: a rounded triangle from the superclass is scaled to the shorter
 * side of the area and filled in layers. The first layer is a red-graded outer bevel, then an
 * inner copy at 90% of that scale, then a glyph and a translucent reflection on top. Each layer
 * builds its own RadialGradientPaint in the coordinates of the unshifted shape. It is placed by
 * translating the Graphics2D, filling, and translating back, so later layers start from the same
 * transform. The inherited transformer is shared by every helper, so each one sets its scale right
 * before creating its shape.
 */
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
 * NoData trafficlight icon for the status panel  
 */
public class NodataTrafficLightIcon extends TrafficLightIcon {

	public NodataTrafficLightIcon() {
		super();
	}

	@Override
	public void draw(Graphics2D g2, Rectangle2D area, PlotRenderingInfo state) {

		// Worked case: a 200×100 area gives width 100 and offset 100 × 0.005 × 0.5 = 0.25, so the
		// outer shape is scaled until its bounds span 100 − 0.5 = 99.5 pixels.
		double width = Math.min(area.getWidth(), area.getHeight());
		// use 0.005 as a constant for the border, half of it as offset
		double offset = width * 0.005f * 0.5;

		// outer shape (rounded triangle) is drawn first
		Shape roundedRec = createRoundedTriangleRotated();
		Rectangle bounds = roundedRec.getBounds();

		// calculate the available 2D-space and set the outer shape
		double outerScale = (width - (offset * 2)) / bounds.getWidth();
		// set inner shape size relative to the bevel ring
		double innerScale = outerScale * 0.9;

		// The inner shape is created before the outer one from the same transformer, so the scale
		// has to be set again right before each createTransformedShape call.
		transformer.setToScale(innerScale, innerScale);
		Shape innerShape = transformer.createTransformedShape( roundedRec);
	
		transformer.setToScale(outerScale, outerScale);
		Shape outerShape = transformer.createTransformedShape( roundedRec);
		
		this.setDataArea(area, outerShape, state);

		// black border color and stroke
		g2.setColor(Color.black);

		g2.setStroke(new BasicStroke((float) (width * 0.005f)));

		// (int)width/15 casts before dividing, so this is integer division: width 100 gives a
		// shadow size of 6.
		if(this.isShadowVisible())
			this.paintBorderShadow(g2, (int)width/15, area, outerShape, 1f, .8f);

		// draw outer ring (bevel)
		drawOuterShape(g2, area, outerShape, outerScale);

		// draw inner ring
		drawInnerShape(g2, area, innerShape, outerScale);

		// draw sign (!)
		drawSign(g2, area, width, offset, innerScale);

		// draw reflection effect
		drawReflection(g2, area, innerShape, outerScale);
	}


	/**
	 * Scales the glyph by innerScale / 3.5 and centers it horizontally. The y term subtracts 1.08
	 * times the glyph's center, which lifts the drawn center 0.08 × that value above the area
	 * center.
	 */
	private void drawSign( Graphics2D g2, Rectangle2D area, double width, double offset, double innerScale)
		{
			// get the sign polygon from the TrafficLightIcon superclass
			Shape glyph = createExclamationMark();
			
			transformer.setToScale( innerScale /3.5, innerScale /3.5);
			glyph = transformer.createTransformedShape(glyph);
			// calculate the position
			double x = area.getCenterX() - glyph.getBounds().getWidth() / 2;
			double y = area.getCenterY() - (glyph.getBounds().getCenterY() * 1.08);

			// draw the sign
			g2.translate(x, y);

			// A white copy is filled first and a black copy, shifted one pixel up and left, is
			// filled over it, so the white shows as a thin edge on the lower right.
			g2.setColor(Color.WHITE);
			g2.fill(glyph);
			g2.translate(-1, -1);
			g2.setColor(new Color(255, 255, 225));
			g2.setColor(Color.BLACK);
			g2.fill(glyph);
			// This shift and the final -x, -y translate cancel every earlier translation, so the
			// reflection drawn next is not offset.
			g2.translate(1, 1);

			// set to border color
			g2.setColor(new Color(0, 0, 0));
			g2.setStroke(new BasicStroke((float) (width * 0.005f)));
			g2.translate(-x, -y);
		}



	private void drawOuterShape(Graphics2D g2, Rectangle2D area,
			Shape outerShape, double outerScale) {


		// BEVEL
		// bevel colors
		Point2D center = new Point2D.Float(outerShape.getBounds().height / 3f,
				outerShape.getBounds().height / 3f);

		// RadialGradientPaint rejects a radius of zero, which a collapsed area gives; keep it at least 1.
		float radius = Math.max(1, outerShape.getBounds().width / 1.8f);

		// If this focus falls outside the gradient circle, RadialGradientPaint moves it just
		// inside the circle instead of rejecting it.
		Point2D focus = new Point2D.Float((radius / 2), radius * 4);


        // The fractions must rise strictly and match the colors one for one, or the
        // RadialGradientPaint constructor throws.
        float[] dist = {0.1f, 0.7f, 1.0f};

		Color[] colors = {new Color(253, 214, 210), new Color(251, 69, 41), new Color(189, 5, 5)};

		RadialGradientPaint p =
				new RadialGradientPaint(
						center,
						radius,
						focus,
						dist,
						colors,
						MultipleGradientPaint.CycleMethod.NO_CYCLE);

		g2.setPaint(p);

		g2.setPaint(p);
		// set Bevel Color
		fillShapeCenter(g2, area, outerShape);
	}

	private void drawInnerShape(Graphics2D g2, Rectangle2D area,
			Shape outerShape, double outerScale) {



        // bevel colors
        Point2D center = new Point2D.Float(outerShape.getBounds().height / 5f,
                outerShape.getBounds().height / 3f);

        // The outer bevel uses width / 1.8. This layer uses the full integer bounds width with the
        // same floor of 1, so its gradient spreads farther.
        float radius = Math.max(1, outerShape.getBounds().width);

        Point2D focus = new Point2D.Float(radius * 3, radius / 3);


        float[] dist = {0.1f, 0.2f, 1.0f};

        Color[] colors = {
        		ColorUtils.makeTransparent(100, Color.WHITE),
                new Color(251, 69, 41),
                new Color(202, 14, 14)};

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
	 * The reflection is a fresh triangle at half the outer scale. It is placed by subtracting half
	 * its right edge and its bottom edge divided by 4.8 from the area center. Its gradient is
	 * centered at a third of the inner shape's height.
	 */
	private void drawReflection(Graphics2D g2, Rectangle2D area,
			Shape innerShape, double outerScale) {

				
		Shape reflection = createRoundedTriangleRotated();

			transformer.setToScale(outerScale/2, outerScale/2);
			Shape reflectionShape = transformer.createTransformedShape( reflection);
		

		// reflection colors

		Point2D center = new Point2D.Float( innerShape.getBounds().height / 3f,
				innerShape.getBounds().height / 3f);


		float radius = Math.max(1, innerShape.getBounds().width / 2f);
		Point2D focus = new Point2D.Float(radius,radius);
		float[] dist = {	0.0f,
							1f};

		
		Color[] colors = {
				ColorUtils.makeTransparent(220, new Color(255, 196, 153)),
				ColorUtils.makeTransparent( 50, new Color(251, 71,  42)),};
		
		RadialGradientPaint reflectionPaint =
				new RadialGradientPaint(
								center,
								radius,
								focus,
								dist,
								colors,
								MultipleGradientPaint.CycleMethod.NO_CYCLE);
			

		g2.setPaint(reflectionPaint);

			
		final double x = area.getCenterX() - reflectionShape.getBounds().getMaxX() / 2;
		final double y = area.getCenterY() - reflectionShape.getBounds().getMaxY() / 4.8;

		g2.translate( x, y);
		g2.fill(reflectionShape);
		g2.translate(-x, -y);
	}


	/**
	 * Centers the shape horizontally, but subtracts only 0.8 of its center y. Its drawn center
	 * therefore sits 0.2 × center-y below the area center: a shape center of 50 and an area center
	 * of 100 give a shift of 60 and a drawn center at 110. The caller's paint moves with the
	 * translation.
	 */
	@Override
	protected void fillShapeCenter(Graphics2D g2, Rectangle2D bounds,
			Shape shape) {
		final double x = bounds.getCenterX() - shape.getBounds().getCenterX();
		final double y = bounds.getCenterY() - (shape.getBounds().getCenterY() * 0.8);

		g2.translate( x, y);
		g2.fill(shape);
		g2.translate(-x, -y);
	}

}
