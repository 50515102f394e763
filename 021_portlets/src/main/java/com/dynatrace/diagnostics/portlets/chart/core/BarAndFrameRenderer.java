/*
 * Draws each category bar over a rounded, gradient-filled frame and then outlines that frame. It
 * picks dark or light colors from the background of the owning chart's JayFreeChart. drawItem gets
 * the bar's value span from calculateBarL0L1 and converts it to Java2D coordinates. It then fills
 * the frame and clips to it, and paints the bar with a multi-stop gradient when the item paint is
 * a GradientPaint and a transformer is set. Last it draws the outline, the label, the entity and
 * the frame border. The chart's background is read on every call, so a background change shows at
 * the next draw.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.GradientPaintTransformer;
import org.jfree.ui.RectangleEdge;

/**
 * a special BarRenderer that renders the frame (border) around a chart and also highlights the drawn bars by using a gradient
 */
public class BarAndFrameRenderer extends BarRenderer {

    /**
     * Gray for the rounded frame border, which drawItem draws last so it sits over the edges of
     * the bar.
     */
    private static final Color SURROUNDING_LINE_COLOR = new Color(190, 190, 190);

    private static final long serialVersionUID = 1L;

    /**
     * colors used to paint the chart background when rendering with a dark background
     */
    private static final Color[] DARKMODE_BACKGROUND_GRADIENT = new Color[] { new Color(0, 0, 0), new Color(35, 35, 35), new Color(75, 75, 75), new Color(45, 45, 45) };

    /** same for normal mode -- a bit less dramatic */
    private static final Color[] NORMALMODE_BACKGROUND_GRADIENT = new Color[] { new Color(245, 245, 245), new Color(255, 255, 255), new Color(240, 239, 239), new Color(240, 239, 239) };

    /** defines where the colors are placed (from 0.0 to 1.0) */
    private static final float[] FRACTIONS_BACK = new float[] { 0.0f, 0.4f, 0.89f, 1f };

    /** fractions specifically used to render the bars in the chart */
    private static final float[] FRACTIONS_BAR = new float[] { 0.0f, 0.22f, 0.5f, 0.8f, 1.0f };

    /** the chart that we perform rendering for */
    private transient Chart<?> chart;

    /**
     * construct this renderer for the given chart
     * 
     * @param chart
     *            the underlying base chart
     */
    public BarAndFrameRenderer(Chart<?> chart) {
        // May be null, in which case drawItem always uses the light color set.
        this.chart = chart;
    }

    @Override
    public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot, CategoryAxis domainAxis, ValueAxis rangeAxis,
            CategoryDataset dataset, int row, int column, int pass) {

        // A null value produces nothing for that cell: no frame, bar, label or entity.
        Number dataValue = dataset.getValue(row, column);
        if (dataValue == null) {
            return;
        }

        /* first of all - determine if we're in dark mode */
        boolean darkmode = false;
        // Dark mode needs a plain Color background with all three channels below 30. For example,
        // (20, 20, 20) qualifies but (20, 40, 20) does not, and a non-Color paint keeps light
        // mode.
        if (chart != null) {
            com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart jfc = chart.getJayFreeChart();
            Paint p = jfc.getBackgroundPaint();
            if (p instanceof Color) {
                Color background = (Color) p;
                darkmode = background.getRed() < 30 && background.getGreen() < 30 && background.getBlue() < 30;
            }
        }

        // setting to 'pure' improves the curve smoothing.
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        double value = dataValue.doubleValue();
        Shape bar = null;
        PlotOrientation orientation = plot.getOrientation();
        // calculateBarW0 from BarRenderer gives where the bar starts along the category axis.
        double barW0 = calculateBarW0(plot, orientation, dataArea, domainAxis, state, row, column);
        double[] barL0L1 = calculateBarL0L1(value);
        if (barL0L1 == null) {
            return; // the bar is not visible
        }

        RectangleEdge edge = plot.getRangeAxisEdge();
        // Both ends are mapped to Java2D, where their order depends on the axis direction and
        // edge. min and abs make the rectangle start at its smaller coordinate: transL0=300 and
        // transL1=120 give barL0=120 and length 180.
        double transL0 = rangeAxis.valueToJava2D(barL0L1[0], dataArea, edge);
        double transL1 = rangeAxis.valueToJava2D(barL0L1[1], dataArea, edge);
        double barL0 = Math.min(transL0, transL1);
        // getMinimumBarLength sets a floor, so a value equal to the base still gets that many
        // pixels.
        double barLength = Math.max(Math.abs(transL1 - transL0), getMinimumBarLength());

        /* determine the size of the surrounding roundrect and the frame */
        boolean small = dataArea.getWidth() < 40 || dataArea.getHeight() < 40;
        int barRound = 1;
        int round;
        if (small) {
            round = 5;
        } else {
            round = 25;
        }

        // The frame starts 2 pixels right of the data area and is 5 narrower and 1 shorter. A data
        // area at x=10 with width 200 gives a frame from 12 to 207.
        Shape back = new RoundRectangle2D.Double(dataArea.getX() + 2, dataArea.getY(), dataArea.getWidth() - 5, dataArea.getHeight() - 1, round, round);
        Color[] colors = null;
        if (darkmode) {
            colors = DARKMODE_BACKGROUND_GRADIENT;
        } else {
            colors = NORMALMODE_BACKGROUND_GRADIENT;
        }

        // Horizontal plots get a top-to-bottom background gradient and vertical plots a
        // left-to-right one, with the four colors placed at FRACTIONS_BACK.
        if (orientation == PlotOrientation.HORIZONTAL) {
            LinearGradientPaint bgPaint = new LinearGradientPaint((float) dataArea.getBounds().getX(), (float) dataArea.getY(),
                    (float) (dataArea.getX()), (float) (dataArea.getMaxY()), FRACTIONS_BACK, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
            g2.setPaint(bgPaint);
            g2.fill(back);
        } else {
            LinearGradientPaint bgPaint = new LinearGradientPaint((float) dataArea.getBounds().getX(), (float) dataArea.getY(),
                    (float) (dataArea.getMaxX()), (float) (dataArea.getY()), FRACTIONS_BACK, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
            g2.setPaint(bgPaint);
            g2.fill(back);
        }

        // setClip replaces any clip on g2 with the frame shape, so the bar, outline and label
        // painted below stay inside the rounded corners.
        g2.setClip(back);

        if (orientation == PlotOrientation.HORIZONTAL) {
            bar = new RoundRectangle2D.Double(barL0, barW0, barLength, state.getBarWidth(), barRound, barRound);
        } else {
            // Vertical bars are shifted one pixel right of barW0.
            bar = new RoundRectangle2D.Double(barW0 + 1, barL0, state.getBarWidth(), barLength, barRound, barRound);
        }

        Paint itemPaint = getItemPaint(row, column);
        GradientPaintTransformer t = getGradientPaintTransformer();
        Color col1 = null;
        Color col2 = null;
        // The gradient is built only when a GradientPaintTransformer is set and the item paint is
        // a GradientPaint. Otherwise the item paint is used as is.
        if (t != null && itemPaint instanceof GradientPaint) {
            GradientPaint grad = (GradientPaint) itemPaint;
            col1 = grad.getColor2(); // gradient colors are swapped
            col2 = grad.getColor1();
            Color[] colorsBar = null;
            if (darkmode) {
                // In dark mode the stop at 0.22 is a brighter col1, and in light mode it is col2.
                // The stops from 0.5 on are all col1.
                colorsBar = new Color[] { col1, col1.brighter(), col1, col1, col1 };
            } else {
                colorsBar = new Color[] { col1, col2, col1, col1, col1 };
            }

            float x, y, x2, y2; /* defines the diagonal for the gradient */
            // The gradient runs across the bar's thickness: top to bottom for horizontal bars,
            // left to right for vertical ones.
            if (orientation == PlotOrientation.HORIZONTAL) {
                x = (float) bar.getBounds().getX();
                y = (float) bar.getBounds().getY();
                x2 = (float) bar.getBounds().getX();
                y2 = (float) bar.getBounds().getMaxY();

            } else {
                x = (float) bar.getBounds().getX();
                y = (float) bar.getBounds().getY();
                x2 = (float) bar.getBounds().getMaxX();
                y2 = (float) bar.getBounds().getY();
            }

            // LinearGradientPaint rejects equal start and end points, so a bar whose integer
            // bounds have zero thickness keeps the plain item paint.
            if (x != x2 || y != y2) {
                LinearGradientPaint barPaint = new LinearGradientPaint(x, y, x2, y2, FRACTIONS_BAR, colorsBar, MultipleGradientPaint.CycleMethod.NO_CYCLE);
                itemPaint = barPaint;
            }
        }

        g2.setPaint(itemPaint);
        g2.fill(bar);

        // Outlines are drawn only when enabled, when bars are wider than 3 pixels, and when both
        // the item's stroke and its outline paint are non-null.
        if (isDrawBarOutline() && state.getBarWidth() > 3) {
            Stroke stroke = getItemOutlineStroke(row, column);
            Paint paint = getItemOutlinePaint(row, column);
            if (stroke != null && paint != null) {
                g2.setStroke(stroke);
                g2.setPaint(paint);
                g2.draw(bar);
            }
        }

        CategoryItemLabelGenerator generator = getItemLabelGenerator(row, column);
        if (generator != null && isItemLabelVisible(row, column)) {
            // The label is placed against the bar's bounds, with the negative flag set for values
            // below zero.
            drawItemLabel(g2, dataset, row, column, plot, generator, bar.getBounds2D(), value < 0.0);
        }

        // add an item entity, if this information is being collected

        EntityCollection entities = state.getEntityCollection();
        if (entities != null) {
            // The entity's hotspot is the whole data area, not the bar shape.
            addItemEntity(entities, dataset, row, column, dataArea);
        }

        // The border stroke is centered on the frame edge, so half of it lies inside the clip.
        g2.setColor(SURROUNDING_LINE_COLOR);
        if (small)
            g2.setStroke(new BasicStroke(2));
        else
            g2.setStroke(new BasicStroke(5));
        g2.draw(back);
    }

    /**
     * Calculate the low and high co-ordinates to render the bar.
     * 
     * @param value
     *            value to render
     * @return A double[2] where: [0] is LOW and [1] is HIGH
     */
    protected double[] calculateBarL0L1(double value) {

        // calculate the clipped low and high values
        double lclip = getLowerClip();
        double uclip = getUpperClip();
        // The bar spans from the renderer base to the value and is then cut to the clip range. For
        // example, base 0, value -3 and lower clip -2 give {-2, 0}, and value 10 with upper clip 5
        // gives {0, 5}.
        double barLow = Math.min(getBase(), value);
        double barHigh = Math.max(getBase(), value);
        barLow = Math.max(barLow, lclip);
        barHigh = Math.min(barHigh, uclip);
        return new double[] { barLow, barHigh };
    }
}
