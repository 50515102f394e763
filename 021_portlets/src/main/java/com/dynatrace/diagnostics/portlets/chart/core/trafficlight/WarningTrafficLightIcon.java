/*
 * Draws a warning icon as a rounded triangle sized from the smaller side of the area: an outer
 * linear-gradient triangle, an optional shadow, a smaller radial-gradient inner triangle, a
 * two-tone exclamation mark and a translucent reflection on top. Every shape is scaled through the
 * shared transformer, which is reset with setToScale just before each createTransformedShape call,
 * so each scale must be set before the shape that uses it is built. The centering overrides at the
 * end place filled shapes a little above exact centre.
 */
package com.dynatrace.diagnostics.portlets.chart.core.trafficlight;

import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.PlotRenderingInfo;

/**
 * This class is used to render the triangular traffic light. It will be used to visualize
 * a warning state of your monitoring.
 * The visualization can be configured by setting {@link #setShadowVisible(boolean)}.
 */
public class WarningTrafficLightIcon extends TrafficLightIcon {

    /**
     * Draws a warning traffic light icon.
     */
    @Override
    public void draw( Graphics2D g2, Rectangle2D area, PlotRenderingInfo info ) {

        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        // Using the smaller side keeps the square triangle inside non-square areas, e.g. a 100x80
        // area gives width 80.
        double width= Math.min(area.getWidth(), area.getHeight());

        double outerScale, innerScale;

        // rounded triangle used for the outer and inner shape
        Shape triangle= createRoundedTriangle();

        // calculate proper scale by setting triangle width to 94%
        Rectangle bounds= triangle.getBounds();
        // The triangle path spans 0..4, so bounds width is 4; for width 80, outerScale = 80/3.76 ≈
        // 21.28 and innerScale ≈ 20.0, making the inner triangle exactly width wide and the outer
        // about 6% wider.
        outerScale= width / (bounds.getWidth() * 0.94);
        innerScale= (outerScale * 0.94);

        transformer.setToScale(innerScale, innerScale);
        Shape innerShape= transformer.createTransformedShape(triangle);

        transformer.setToScale(outerScale, outerScale);
        Shape outerShape= transformer.createTransformedShape(triangle);

        // Uses the outer shape with the base centering, without the 1.1 factor; nothing happens
        // when info is null.
        setDataArea(area, outerShape, info);

        if (isShadowVisible()) {
            // The cast applies to width before dividing, e.g. 80 gives 5; paintBorderShadow then
            // draws rings of width 5 and 3, and any width below 30 gives fewer than two and draws
            // no rings.
            int sw= (int) width / 15;
            paintBorderShadow(g2, sw, area, outerShape, 1.0f, 1.1f);
        }

        // The gradient runs diagonally across the shape's own box; it moves with the shape because
        // fillShapeCenter translates before filling. Math.max(1, ...) keeps the end point apart
        // from the start for tiny areas.
        LinearGradientPaint fillColor= new LinearGradientPaint(0, 0,
                Math.max(1, (float) outerShape.getBounds().getWidth()), Math.max(1, (float) outerShape.getBounds().getWidth()),
                new float[]{
                    0.35f, 0.4f, 1.0f},
                new Color[]{
                    new Color(255, 214, 92),
                    new Color(255, 214, 92), new Color(255, 158, 13)
                });

        g2.setPaint(fillColor);
        fillShapeCenter(g2, area, outerShape);

        Point2D center;
        center= new Point2D.Float((float) innerShape.getBounds().height / 3f, (float)innerShape.getBounds().height / 3f);
        // The floor of 1 keeps the radius positive for very small icons.
        float radius= Math.max(1, innerShape.getBounds().width / 2f);
        Point2D focus= new Point2D.Float(radius, radius);
        float[] dist= {0.0f, 1.0f};
        Color[] colors= {new Color(255, 176, 0), new Color(255, 151, 0)};
        RadialGradientPaint radialPaint= new RadialGradientPaint(center, radius, focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
        g2.setPaint(radialPaint);
        fillShapeCenter(g2, area, innerShape);

        /* exclamation mark */
        GeneralPath exlMark= createExclamationMark();

        transformer.setToScale(innerScale * 0.3, innerScale * 0.3);
        Shape exlMarkScaled= transformer.createTransformedShape(exlMark);

        // drawShapeCenter won't give a proper drawing area with these shaped objects.
        // So we implement our own scaling correction here:
        double x= area.getCenterX() - exlMarkScaled.getBounds().getWidth() / 2d;
        // Scaling the centre Y by 0.95 places the mark a little lower than exact centering would.
        double y= area.getCenterY() - exlMarkScaled.getBounds().getCenterY() * 0.95;

        g2.translate(x, y);
        g2.setColor(new Color(150, 150, 150));
        g2.fill(exlMarkScaled);

        // The dark copy is offset one pixel left and down over the grey one, so the grey shows as
        // a thin edge; the translate back restores the mark's origin.
        g2.translate(-1, 1);
        g2.setColor(new Color(127, 69, 0));
        g2.fill(exlMarkScaled);
        g2.translate(1, -1);


        g2.setColor(new Color(0, 0, 0));

        float strokeWidth= (float)(width * STROKE_RELATIVE_WIDTH);
        if (strokeWidth > 0) {
            g2.setStroke(new BasicStroke(strokeWidth));
        }

        // Undoes the earlier translate so the reflection is positioned from the untranslated
        // origin.
        g2.translate(-x, -y);

        drawReflectionWarning(g2, area, innerShape, outerScale);
    }

    /** Draws a small, half transparent triangle as reflection on the icon.
     */
    private void drawReflectionWarning(Graphics2D g2, Rectangle2D area, Shape innerShape, double outerScale) {
        Shape reflection=createRoundedTriangle();
        // The reflection is 40% of the outer triangle's scale.
        transformer.setToScale(outerScale*0.4, outerScale*0.4);
        Shape reflectionShape= transformer.createTransformedShape(reflection);

        /* Paint gradient for half transparent inner fill */
        Point2D center;
        center= new Point2D.Float((float) innerShape.getBounds().height / 3f, (float)innerShape.getBounds().height / 3f);
        float radius= Math.max(1, innerShape.getBounds().width / 2f);
        Point2D focus= new Point2D.Float(radius, radius);
        float[] dist= {0.0f, 1.0f};
        Color[] colors= {ColorUtils.makeTransparent(50, new Color(255, 151, 0)),
                        ColorUtils.makeTransparent(150, new Color(0xfc,0xe5,0xb1))};
        RadialGradientPaint radialPaint= new RadialGradientPaint(center, radius, focus, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
        g2.setPaint(radialPaint);
        // Subtracting maxY puts the reflection's bottom edge at the area's vertical centre, so it
        // sits in the upper half; half of maxX roughly centres it horizontally because the shape
        // starts near x=0.
        double x= area.getCenterX()-reflectionShape.getBounds().getMaxX()/2d;
        double y= area.getCenterY()-reflectionShape.getBounds().getMaxY()*1d;
        g2.translate(x, y);
        g2.fill(reflectionShape);
        g2.translate(-x, -y);
    }

    // These overrides shift the shape vertically by a factor of 1.1 when centering it
    @Override
    protected void drawShapeCenter(Graphics2D g2,
            Rectangle2D bounds,
            Shape shape) {

        double x= bounds.getCenterX() - shape.getBounds().getCenterX();
        // Example: shape centre Y 40 in an area centred at 50 gives y = 50 - 44 = 6 instead of 10,
        // so the shape sits 4 units higher.
        double y= bounds.getCenterY() - shape.getBounds().getCenterY()*1.1;

        g2.translate(x, y);
        g2.draw(shape);
        g2.translate(-x, -y);
    }

    /**
     * Applies the same 1.1 vertical factor as drawShapeCenter, so filled shapes line up with
     * outlines drawn by it.
     */
    @Override
    protected void fillShapeCenter(Graphics2D g2,
            Rectangle2D bounds,
            Shape shape) {

        double x= bounds.getCenterX() - shape.getBounds().getCenterX();
        double y= bounds.getCenterY() - shape.getBounds().getCenterY()*1.1;

        g2.translate(x, y);
        g2.fill(shape);
        g2.translate(-x, -y);
    }

}
