package com.dynatrace.diagnostics.portlets.chart.core.trafficlight;

import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.PlotRenderingInfo;

/**
 *
 * This is a generic base class for the traffic light icons. It is abstract and
 * contains a lot of functionality needed to properly draw shapes to the
 * graphics context. The actual highly specialized implementations are located
 * in its subclasses. You will find they override this class' draw method.
 *
 * If you want to use your own bounding box you may use
 * {@code TrafficLightIcon.setDataArea()} to actually set it during
 * rendering.
 *
 */
public abstract class TrafficLightIcon {

    /**
     * Used to scale the shapes before they are drawn.
     */
    protected final AffineTransform transformer;

    /**
     * See {@link #isShadowVisible()}.
     */
    private boolean shadowVisible;

    /* caching the following shapes as they are used by subclasses */
    private static GeneralPath roundedTriangleRotatedCache;
    /**
     * These caches are static, so every icon instance shares one path object per shape. Callers
     * must not modify a returned shape, because the change would show up in every later draw.
     */
    private static Shape roundedTriangleCache;
    private static GeneralPath exclamationMarkCache;
    private static Shape arrowShapeCache;

    protected static final long serialVersionUID= 1L;

    /**
     *      Default color used for the warning triangle
     */
    protected static final Color DEFAULT_WARNING_COLOR= new Color(191, 69, 102);

    /**
     *      Default severe color (bright red)
     */
    protected static final Color DEFAULT_SEVERE_COLOR= new Color(255, 0, 0);

    /**
     *      Default ok color (bright blue)
     */
    protected static final Color DEFAULT_OK_COLOR= new Color(0, 0, 222);

    /**
     * Must be implemented by any subclass to render it's specific traffic light icon.
     *
     * @param   g2 the graphics context to be used for drawing
     *
     * @param   area rectangular area to be drawn to
     *
     * @param info the plot render info structure used to set trigger areas
     */
    public abstract void draw(Graphics2D g2, Rectangle2D area, PlotRenderingInfo info);

    /**
     * This relative stroke width can be multiplied with your objects width to
     * get its absolute correspondence.
     * Currently this value is set to 0.5%
     */
    protected static final float STROKE_RELATIVE_WIDTH= 0.005f;
    protected static final Shape UNUSED_SHAPE = new Line2D.Float();     // not used
    protected static final Font FONT_PLAIN= new Font("SansSerif", Font.PLAIN, 1);


    // ---- general code all subclasses can use ----


    /**
     * Sets the data area of the rendering info to the bounds of the shape centered in the area.
     * @param area      The area to be drawn to
     * @param shape     The shape to be drawn to the graphics context
     * @param info      A structure to pass the drawing context around in the JFreeChart library
     */
    protected static void setDataArea( Rectangle2D area, Shape shape, PlotRenderingInfo info ) {
        // Any null argument makes this a silent no-op, so drawing without chart info is allowed.
        if (info == null || area == null || shape == null ) {
            return;
        }

        // This is the same offset drawShapeCenter translates by. getBounds() rounds out to whole
        // pixels, so centering can be off by up to one pixel.
        Rectangle bounds= shape.getBounds();
        double x= area.getCenterX() - bounds.getCenterX();
        double y= area.getCenterY() - bounds.getCenterY();

        Rectangle2D.Double triggerArea= new Rectangle2D.Double(x + bounds.getX(), y + bounds.getY(), bounds.getWidth(), bounds.getHeight());

        info.setDataArea(triggerArea);
    }

     /**
     * Draws the specified Shape centered in the given Rectangle2D.
     */
    protected void drawShapeCenter(Graphics2D g2,
            Rectangle2D bounds,
            Shape shape) {

        double x= bounds.getCenterX() - shape.getBounds().getCenterX();
        double y= bounds.getCenterY() - shape.getBounds().getCenterY();

        // The reverse translation restores the transform; without it every later shape would
        // inherit this offset.
        g2.translate(x, y);
        g2.draw(shape);
        g2.translate(-x, -y);
    }

    /**
     * Draws the specified Shape centered in the given Rectangle2D with a correcting factor.
     *
     * @param correctionX X correction factor, e.g. 1.1
     * @param correctionY Y correction factor, e.g. 1.1
     */
    protected void drawShapeCenter(Graphics2D g2,
            Rectangle2D bounds,
            Shape shape,
            float correctionX,
            float correctionY) {

        // Only the shape's center coordinate is scaled, not the shape. With a bounds centerY of 40
        // and correctionY 1.1, the shape lands 4 pixels above the exact center.
        double x= bounds.getCenterX() - shape.getBounds().getCenterX() * correctionX;
        double y= bounds.getCenterY() - shape.getBounds().getCenterY() * correctionY;

        g2.translate(x, y);
        g2.draw(shape);
        g2.translate(-x, -y);
    }

    /**
     * Fills the specified Shape centered in the given Rectangle2D.
     */
    protected void fillShapeCenter(Graphics2D g2,
            Rectangle2D bounds,
            Shape shape) {

        double x= bounds.getCenterX() - shape.getBounds().getCenterX();
        double y= bounds.getCenterY() - shape.getBounds().getCenterY();

        g2.translate(x, y);
        g2.fill(shape);
        g2.translate(-x, -y);
    }


    /**
     * Draws a shadow border around a shape.
     * @param g2 the graphics context to be used for drawing
     * @param shadowWidth the amount shadow, e.g. 10
     * @param area rectangular area to be drawn to
     * @param clipShape the shape whose border gets the shadow
     * @param xCorrection a resizing factor in x axis, e.g. 1.1
     * @param yCorrection a resizing factor in y axis, e.g. 1.1
     */
    protected void paintBorderShadow(Graphics2D g2, int shadowWidth, Rectangle2D area, Shape clipShape,
            float xCorrection, float yCorrection) {

        // The hint, the last color and the last stroke stay set on g2 after return, so callers set
        // their own paint before the next fill.
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        int sw= shadowWidth;
        // Strokes are drawn widest first, each narrower and greyer than the last. With shadowWidth
        // 10 the widths are 10, 8, 6, 4, 2 and pct is 0, 2/9, 4/9, 6/9, 8/9. An odd width steps
        // down to 3 (5 gives 5 and 3). Below 2 nothing is drawn, and sw - 1 is never zero inside
        // the loop.
        for (int i= sw; i >= 2; i-= 2) {
            float pct= (float) (sw - i) / (sw - 1);
            // The two weights always add up to 1, which keeps getMixedColor's components inside
            // 0..1.
            g2.setColor(getMixedColor(new Color(215, 215, 217), pct, ColorUtils.makeTransparent(0, Color.WHITE), 1.0f - pct));
            g2.setStroke(new BasicStroke(i));

            drawShapeCenter(g2, area, clipShape, xCorrection, yCorrection);
        }
    }

    protected void paintBorderShadow(Graphics2D g2, int shadowWidth, Rectangle2D area, Shape clipShape) {

        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        int sw= shadowWidth;
        for (int i= sw; i >= 2; i-= 2) {
            float pct= (float) (sw - i) / (sw - 1);
            g2.setColor(getMixedColor(new Color(215, 215, 217), pct, ColorUtils.makeTransparent(0, Color.WHITE), 1.0f - pct));
            g2.setStroke(new BasicStroke(i));

            // This calls the overridable three-argument drawShapeCenter, so a subclass that
            // changes its centering also moves this shadow.
            drawShapeCenter(g2, area, clipShape);
        }
    }

    /**
     * Mixes component by component, alpha included, by index in each color's own color space, so
     * both colors should share one; the result is rebuilt as sRGB from four components. If any sum
     * falls outside 0..1, the Color constructor throws IllegalArgumentException.
     */
    protected static Color getMixedColor( Color c1, float pct1, Color c2, float pct2 ) {
        float[] clr1= c1.getComponents(null);
        float[] clr2= c2.getComponents(null);
        for (int i= 0; i < clr1.length; i++) {
            clr1[i]= (clr1[i] * pct1) + (clr2[i] * pct2);
        }
        return new Color(clr1[0], clr1[1], clr1[2], clr1[3]);
    }


    /**
     * Creates a rounded triangle shape (pointing upwards)
     */
    public static Shape createRoundedTriangle() {

        // Built once and then reused. The path fits a 4 by 4 unit box with the apex at the top, so
        // callers scale it before drawing.
        if (roundedTriangleCache == null) {
            GeneralPath shape= new GeneralPath();

            shape.moveTo( 0.5, 3);
            shape.lineTo( 1.5, 1);
            shape.curveTo( 1.5, 1, 2, 0, 2.5, 1);
            shape.lineTo( 3.5, 3);
            shape.curveTo( 3.5, 3, 4, 4, 3, 4);
            shape.lineTo( 1, 4);
            shape.curveTo( 1, 4, 0, 4, 0.5, 3);

            shape.closePath();
            roundedTriangleCache= shape;
        }

        return roundedTriangleCache;
    }

    /**
     * Creates a rounded triangle shape (pointing downwards)
     */
    protected Shape createRoundedTriangleRotated() {

        // Same 4 by 4 unit box as createRoundedTriangle, with the tip at the bottom.
        if (roundedTriangleRotatedCache == null) {
            GeneralPath shape= new GeneralPath();

            shape.moveTo( 1, 0);
            shape.lineTo( 3, 0);
            shape.curveTo( 3, 0, 4, 0, 3.5, 1);
            shape.lineTo( 2.5, 3);
            shape.curveTo( 2.5, 3, 2, 4, 1.5, 3);
            shape.lineTo( 0.5, 1);
            shape.curveTo( 0.5, 1, 0, 0, 1, 0);

            shape.closePath();
            roundedTriangleRotatedCache= shape;
        }

        return roundedTriangleRotatedCache;
    }

    protected Shape createArrowDown() {
        if (arrowShapeCache == null) {
            // These are pixel coordinates within 10..40 by 10..45 with the tip at (25, 45); unlike
            // the other shapes they are not in unit scale.
            int[] xPoints= {20, 30, 30, 40, 25, 10, 20, 20};
            int[] yPoints= {10, 10, 30, 30, 45, 30, 30, 10};
            Shape arrow= new Polygon(xPoints, yPoints, xPoints.length);
            arrowShapeCache= arrow;
        }
        return arrowShapeCache;
    }


    /**
     * Creates a generic exclamation mark shape. You have to pass it to a {@linkplain Graphics2D}
     * context to see something.
     * @return a path of type {@link GeneralPath}
     */
    public static GeneralPath createExclamationMark() {
        /* exclamation mark */

        if (exclamationMarkCache == null) {
            // Two closed rectangles 2 units wide: the bar from y 3 to 8 and the dot from y 9 to
            // 11. The mark starts at y 3, not 0, which matters when placing it from its bounds.
            GeneralPath exlMark= new GeneralPath();

            exlMark.moveTo(0, 3);
            exlMark.lineTo(2, 3);

            exlMark.lineTo(2, 8);
            exlMark.lineTo(0, 8);
            exlMark.lineTo(0, 8);
            exlMark.lineTo(0, 3);

            exlMark.moveTo(0, 9);
            exlMark.lineTo(2, 9);
            exlMark.lineTo(2, 11);
            exlMark.lineTo(0, 11);
            exlMark.lineTo(0, 9);

            exclamationMarkCache= exlMark;
        }
        return exclamationMarkCache;
    }

    /**
     * Returns the {@link #shadowVisible} property. Default is false.
     * @return  <code>true</code> if shadow is visible
     */
    protected boolean isShadowVisible()
    {
        return shadowVisible;
    }

    /**
     * Sets the visibility status of the shadow property.
     * @param shadowVisible true or false -- does this show a shadow or not
     */
    public void setShadowVisible( boolean shadowVisible ) {
        this.shadowVisible= shadowVisible;
    }


    /**
     * Creates a new light icon instance.
     */
    public TrafficLightIcon() {
        // Identity scale; the draw methods overwrite it with setToScale before each use. Because
        // it is one mutable field, one instance must not be drawn from two threads at once.
        transformer= AffineTransform.getScaleInstance(1.0, 1.0);
    }


}
