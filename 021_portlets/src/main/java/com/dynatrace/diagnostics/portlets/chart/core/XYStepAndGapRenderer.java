/*
 * Draws each XY item as a flat step centred on its x value and one interval wide, so missing items
 * show as gaps. setInterval must be given a non-negative width first, or no lines are drawn. When
 * a step starts exactly where the previous step ends and the y values differ, a vertical connector
 * joins them. initialise supplies a state that holds a reusable connector line beside the
 * inherited working line.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.portlets.chart.core.patched.NullEntityXYLineAndShapeRenderer;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

/**
 * This renderer draws lines as steps and supports breaks in data series.
 * 
 */
public class XYStepAndGapRenderer extends NullEntityXYLineAndShapeRenderer {

	/**
	 * Tolerance for treating data values as equal, both for touching step ends and for "same y".
	 */
	private static final double CONNECT_THRESHOLD = 0.0000000001d;
	
	private static final long serialVersionUID = 1L;

	/** Width of data interval in data coordinate space */
	private long interval = -1;
	
	public XYStepAndGapRenderer(boolean lines, boolean shapes) {
		super(lines, shapes);
	}

	/**
	 * Sets data interval.
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}
		
	private static class RendererState extends XYLineAndShapeRenderer.State {

		/**
		 * Reused for every connector to avoid a new Line2D per item.
		 */
		public final Line2D connectorLine = new Line2D.Double();
        public RendererState(PlotRenderingInfo info) {
            super(info);
        }
	}
	
	@Override
	public XYItemRendererState initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, XYDataset data,
			PlotRenderingInfo info) { 
		// drawPrimaryLine casts the state to RendererState, so this override must stay in place.
		RendererState state = new RendererState(info);
		return state;
	}
	
	@Override
	protected void drawPrimaryLine(XYItemRendererState state, Graphics2D g2, XYPlot plot, XYDataset dataset, int pass,
			int series, int item, ValueAxis domainAxis, ValueAxis rangeAxis, Rectangle2D dataArea) {
				
		if (interval < 0) return;
		
        // get the current data point...
        double x1 = dataset.getXValue(series, item);
        double y1 = dataset.getYValue(series, item);
		// A NaN item draws nothing; the next item then gets NaN as y0, the y-difference test
		// fails, and no connector is drawn.
		if (Double.isNaN(y1) || Double.isNaN(x1)) return;
		
		// Half width by shift, truncating odd widths. With interval 60000, items at 0 and 60000
		// meet at 30000 and can connect. With interval 5 the half is 2, so items 5 apart leave a
		// gap of 1 and never connect.
		long intervalHalf = interval >> 1;
		
        double xIntervalStart = x1 - intervalHalf;
        double yIntervalStart = y1;
        double xIntervalEnd = x1 + intervalHalf;
        double yIntervalEnd = y1;
                        		
		RectangleEdge xAxisLocation = plot.getDomainAxisEdge();
		RectangleEdge yAxisLocation = plot.getRangeAxisEdge();
		double xIntervalStartTrans = domainAxis.valueToJava2D(xIntervalStart, dataArea, xAxisLocation);
		double yIntervalStartTrans = rangeAxis.valueToJava2D(yIntervalStart, dataArea, yAxisLocation);
		double xIntervalEndTrans = domainAxis.valueToJava2D(xIntervalEnd, dataArea, xAxisLocation);
		double yIntervalEndTrans = rangeAxis.valueToJava2D(yIntervalEnd, dataArea, yAxisLocation);
		
		// skip intervals that cannot be mapped to screen coordinates
		if (Double.isNaN(xIntervalStartTrans) || Double.isNaN(yIntervalStartTrans)
			|| Double.isNaN(xIntervalEndTrans) || Double.isNaN(yIntervalEndTrans)) { 
				return;
		}
		
        PlotOrientation orientation = plot.getOrientation();
        boolean connect = false;
        double y0IntervalEndTrans = Double.NaN;
        // The first item has no predecessor, so it never gets a connector.
        if (item > 0) {
        	double x0 = dataset.getXValue(series, item - 1);
        	double y0 = dataset.getYValue(series, item - 1);
        	y0IntervalEndTrans = rangeAxis.valueToJava2D(y0, dataArea, yAxisLocation);
        	connect = (Math.abs((x0 + intervalHalf) - (x1 - intervalHalf)) < CONNECT_THRESHOLD) 
        		&& (Math.abs(y0 - y1) > CONNECT_THRESHOLD);
        }

        double drawXStart;
        double drawYStart;
        double drawXEnd;
        double drawYEnd;
        
        double drawX0Start;
        double drawY0Start;
        
        // In horizontal orientation the range value gives the screen x and the domain value the
        // screen y.
        if (PlotOrientation.HORIZONTAL == orientation) {  // swap coordinates
        	drawXStart = yIntervalStartTrans;
        	drawYStart = xIntervalStartTrans;
        	drawXEnd = yIntervalEndTrans;
        	drawYEnd = xIntervalEndTrans;
        	
        	// The connector runs from the previous item's y to the current y at the current step's
        	// start.
        	drawX0Start = y0IntervalEndTrans;
        	drawY0Start = xIntervalStartTrans;
        } else {
        	drawXStart = xIntervalStartTrans;
        	drawYStart = yIntervalStartTrans;
        	drawXEnd = xIntervalEndTrans;
        	drawYEnd = yIntervalEndTrans;
        	
        	drawX0Start = xIntervalStartTrans;
        	drawY0Start = y0IntervalEndTrans;
        }
        
       	RendererState st = (RendererState) state; 
        if (connect) {
    	    st.connectorLine.setLine(drawX0Start, drawY0Start, drawXStart, drawYStart);
    	    // The connector and the step are both drawn by the same first-pass routine, and each
    	    // only when it intersects the data area.
    	    if (st.connectorLine.intersects(dataArea)) {
    	    	drawFirstPassShape(g2, pass, series, item, st.connectorLine);
    	    }
        }
       	
        st.workingLine.setLine(drawXStart, drawYStart, drawXEnd, drawYEnd);
        if (st.workingLine.intersects(dataArea)) {
            drawFirstPassShape(g2, pass, series, item, st.workingLine);
        }
		
	}
	
	
	
}
