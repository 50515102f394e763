/*
 * Draws the annotation's coordinate pairs as an open chain of line segments instead of a filled
 * polygon, in the outline paint and stroke. Each point is mapped to Java2D space and clamped to
 * the pixel bounds of the visible axis ranges. A segment is drawn only when its unclamped form
 * crosses the data area, so off-screen stretches vanish and partly visible ones are cut at the
 * edges.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.annotations.XYPolygonAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.RectangleEdge;

/**
 * XYPolyLineAnnotation displays a series of lines as polygon.
 * 
 */
public class XYPolyLineAnnotation extends XYPolygonAnnotation {

	private static final long serialVersionUID = 1L;

	public XYPolyLineAnnotation(double[] polygon, Stroke stroke, Color color) {
		// The single color serves as both outline and fill; the draw method below uses only the
		// outline.
		super(polygon, stroke, color, color);
	}

	// draws the points as an open polyline, clamped to the axis bounds
	@Override
	public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis,
			int rendererIndex, PlotRenderingInfo plotrenderinginfo) {

		double[] polygon = getPolygonCoordinates();

		// Fewer than two (x,y) pairs form no segment, so nothing is drawn.
		if (polygon.length < 4) {
			return;
		}

		PlotOrientation orientation = plot.getOrientation();

		RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
		RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
		double lowerBoundX = domainAxis.getLowerBound();
		double upperBoundX = domainAxis.getUpperBound();
		double lowerBoundY = rangeAxis.getLowerBound();
		double upperBoundY = rangeAxis.getUpperBound();

		// Pixel bounds of the current axis ranges; on a vertical range axis the upper bound maps
		// to the smaller y, hence minY comes from upperBoundY.
		int maxX = (int) domainAxis.valueToJava2D(upperBoundX, dataArea, domainEdge);
		int minX = (int) domainAxis.valueToJava2D(lowerBoundX, dataArea, domainEdge);
		int minY = (int) rangeAxis.valueToJava2D(upperBoundY, dataArea, rangeEdge);
		int maxY = (int) rangeAxis.valueToJava2D(lowerBoundY, dataArea, rangeEdge);

		// Number of (x,y) pairs; an odd trailing value is ignored, e.g. length 7 gives 3 points.
		int points = polygon.length >> 1;

		if (getOutlineStroke() != null && getOutlinePaint() != null) {
			g2.setPaint(getOutlinePaint());
			g2.setStroke(getOutlineStroke());
		}

		// -1 marks "no previous point", so the first point only seeds the chain and draws nothing.
		int prevX = -1;
		int prevY = -1;
		int prevXi = -1;
		int prevYi = -1;

		if (orientation == PlotOrientation.VERTICAL) {
			int i = 0;
			for (int j = 0; j < points; j++) {
				int x = (int) domainAxis.valueToJava2D(polygon[i], dataArea, domainEdge);
				int y = (int) rangeAxis.valueToJava2D(polygon[i + 1], dataArea, rangeEdge);
				int xi = Math.max(minX, Math.min(x, maxX));
				int yi = Math.max(minY, Math.min(y, maxY));

				// The test uses raw pixel coordinates while the drawing uses clamped ones: with
				// maxX=400, a segment from (10,50) to (500,50) passes the test and is drawn from
				// x=10 to x=400.
				if (prevXi != -1 && prevYi != -1 && dataArea.intersectsLine(prevX, prevY, x, y)) {
					g2.drawLine(prevXi, prevYi, xi, yi);
				}

				prevXi = xi;
				prevYi = yi;
				prevX = x;
				prevY = y;
				i += 2;
			}
		} else if (orientation == PlotOrientation.HORIZONTAL) {
			int i = 0;
			for (int j = 0; j < points; j++) {
				int x = (int) domainAxis.valueToJava2D(polygon[i], dataArea, domainEdge);
				int y = (int) rangeAxis.valueToJava2D(polygon[i + 1], dataArea, rangeEdge);
				int xi = Math.max(maxX, Math.min(x, minX));
				int yi = Math.max(maxY, Math.min(y, minY));

				// In horizontal orientation domain values run along the screen's vertical axis, so
				// x and y are swapped for both the intersection test and the drawing.
				if (prevXi != -1 && prevYi != -1 && dataArea.intersectsLine(prevY, prevX, y, x)) {
					g2.drawLine(prevYi, prevXi, yi, xi);
				}

				prevXi = xi;
				prevYi = yi;
				prevX = x;
				prevY = y;
				i += 2;
			}
		}

	}
}
