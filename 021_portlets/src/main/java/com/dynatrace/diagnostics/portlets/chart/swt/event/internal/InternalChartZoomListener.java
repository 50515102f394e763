/*
 * Turns a left-button drag across a chart's data area into a zoom request. mousePressed stores a
 * clamped copy of the press point in pressed. mouseDragged shows and resizes a SuperZoomBox on the
 * chart panel, labelled with start and end dates when the domain axis is a DateAxis. mouseReleased
 * hides the box and, if the pointer moved more than MIN_DRAG_DISTANCE pixels, hands both points to
 * InternalNotificationRunnable on the SWT display thread. That runnable calls onZoom for a
 * rightward drag or onZoomReset for a leftward one on the wrapper's ChartZoomListeners. Press,
 * release and drag handling all depend on isZoomable.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event.internal;

import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.swt.JayChartPanel;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartZoomListener;
import com.dynatrace.diagnostics.portlets.chart.swt.wrapper.ChartSWTAWTWrapper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.border.LineBorder;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;

public class InternalChartZoomListener implements MouseListener, MouseMotionListener {

	/**
	 * A release counts only if it moved more than this many pixels horizontally: a 2-pixel move is
	 * ignored, a 3-pixel move is not.
	 */
	private static final int MIN_DRAG_DISTANCE = 2;
	
	private Chart<?> chart;
	/**
	 * Clamped copy of the left press that started the current drag, or null when no drag is under
	 * way; set in mousePressed and cleared in mouseReleased.
	 */
	private MouseEvent pressed;
	private SuperZoomBox zoomBox;
	private JayChartPanel chartPanel;
	private ChartSWTAWTWrapper<?, ?> wrapper;

	private boolean disposed;
	private static final Font BOX_FONT = new Font("tahoma", Font.PLAIN, 10);
	
	/**
	 * Chart and panel are read from the wrapper once here. The zoom box is added to the panel
	 * hidden and is shown only by mouseDragged.
	 */
	public InternalChartZoomListener(ChartSWTAWTWrapper<?, ?> wrapper) {
		this.chart = wrapper.getChart();
		this.chartPanel = wrapper.getChartPanel();
		this.wrapper = wrapper;

		this.zoomBox = new SuperZoomBox(2, BOX_FONT);
		this.zoomBox.setOpaque(true);
		this.zoomBox.setBorder(new LineBorder(Color.black));
		this.zoomBox.setVisible(false);
		this.chartPanel.add(this.zoomBox);
	}

	/**
	 * Handlers call isZoomable, which reads chart, so events must not reach this listener after
	 * dispose.
	 */
	public void dispose() {
		this.disposed = true;
		this.chart = null;
		if (zoomBox != null) {
			// This removal has to come before chartPanel is set to null below, because it goes
			// through the panel.
			this.chartPanel.remove(zoomBox);
		}
		this.zoomBox = null;
		this.chartPanel = null;
		this.pressed = null;
		this.wrapper = null;
	}

	public Box getZoomBox() {
		return zoomBox;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public MouseEvent getPressed() {
		return pressed;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}
	
	/**
	 * Uses the data area from the last rendering, so presses outside it, for example on the axes,
	 * start no zoom.
	 */
	private boolean isChartDataArea(Point p) {
		Rectangle2D dataArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
		return dataArea.contains(p);
	}

	/**
	 * Returns time (as Date) bounded by MouseEvent e and pressed MouseEvent.
	 * 
	 * @param e
	 *            1st event coordinates
	 * @return list of 2 Dates, first is at pressed MouseEvent, second is at MouseEvent. Otherwise empty array of Dates
	 */
	private Date[] getTime(MouseEvent e) {
		Plot plot = chart.getJayFreeChart().getPlot();
		if (plot instanceof XYPlot) {
			XYPlot xyPlot = (XYPlot) plot;
			if (xyPlot.getDomainAxis() instanceof DateAxis) {
				JayChartPanel panel = wrapper.getChartPanel();
				Rectangle2D dataArea = panel.getChartRenderingInfo().getPlotInfo().getDataArea();
				Point released = e.getPoint();
				// Offsets from the data area's left edge; with the area at x=40, a press at 140
				// gives offset 100.
				int pressedX = (int) (getPressed().getX() - dataArea.getX());
				int releasedX = (int) (released.getX() - dataArea.getX());
				
				ValueAxis domainAxis = xyPlot.getDomainAxis();
				double startTime = domainAxis.getLowerBound();
				double endTime = domainAxis.getUpperBound();
				// calculate interval - milliseconds per pixel
				double interval = (endTime - startTime) / dataArea.getWidth();
				// calculate timestamp from pixels
				long zoomedStartTime = (long) (startTime + interval * pressedX);
				// Linear mapping: an axis from 0 to 400000 ms over 400 pixels is 1000 ms per
				// pixel, so offsets 100 and 200 give 100000 and 200000 ms.
				long zoomedEndTime = (long) (startTime + interval * releasedX);
				return new Date[] { new Date(zoomedStartTime), new Date(zoomedEndTime) };
			}
		}
		// Non-XY plots and non-date domain axes give no dates, and updateZoomBox then leaves the
		// labels unchanged.
		return new Date[0];
	}

	@Override
	public void mousePressed(MouseEvent e) {
		boolean button1 = e.getButton() == MouseEvent.BUTTON1;
		// Only a left press inside the data area starts a drag. The stored copy has x clamped to
		// that area and y set to 0.
		if (isZoomable() && button1 && isChartDataArea(e.getPoint())) {
			this.pressed = cloneAndClampMouseEvent(e);
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		boolean button1 = e.getButton() == MouseEvent.BUTTON1;
		// With pressed null (no valid press before), a left release only hides the box.
		if (isZoomable() && button1) {
			if (pressed != null) {
				MouseEvent released = cloneAndClampMouseEvent(e);
				// Moves of at most MIN_DRAG_DISTANCE pixels either way count as clicks and send
				// nothing. The runnable decides the direction.
				if (Math.abs(released.getX() - pressed.getX()) > MIN_DRAG_DISTANCE) {
					//notify listeners asynchronously on SWT thread
					InternalNotificationRunnable notification = new InternalNotificationRunnable();
					notification.setWrapper(wrapper);
					notification.setPressed(pressed);
					notification.setReleased(released);
	
					// Runs later on the SWT thread. The two event copies travel inside the
					// runnable because pressed is cleared right after this.
					wrapper.getDisplay().asyncExec(notification);
				}
				this.pressed = null; // forget pressed coordinates
			}
			this.zoomBox.setVisible(false);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (isZoomable()) {
			// The box is shown only for a rightward drag, but updateZoomBox and repaint run on
			// every drag. Dragging back left leaves a visible box at its last bounds.
			boolean zooming = pressed != null && pressed.getX() < e.getX();
			if (zooming && !zoomBox.isVisible()) {
				zoomBox.setVisible(true);
			}
			
			updateZoomBox(e);
			// Repaints the parent panel so that areas the box no longer covers after shrinking are
			// redrawn.
			this.zoomBox.getParent().repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Constructs new MouseEvent from provided one. Value of x parameter is clamped and y parameter is always 0.
	 * 
	 * @return new MouseEvent 
	 */
	private MouseEvent cloneAndClampMouseEvent(MouseEvent e) {
		Rectangle2D dataArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
		// Kept between the data area's left and right edges. For example, with the data
		// area starting at 40, an x of 10 becomes 40.
		int x = (int) Math.max(dataArea.getX(), Math.min(e.getX(), dataArea.getMaxX()) );
		// y is fixed at 0 because only horizontal positions are compared later. Component, time,
		// modifiers, click count and button are copied from e.
		return new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), //
				x, 0, e.getClickCount(), e.isPopupTrigger(), e.getButton());
	}

	/**
	 * Sets a new bounds of 'Zoom box' component and Zoom hint.
	 * 
	 * @param dragged
	 *            current MouseEvent coordinates.
	 */
	private void updateZoomBox(MouseEvent dragged) {
		// Only a rightward drag from a recorded press changes the box; pressed.x is already inside
		// the data area, but dragged.x may not be.
		if (pressed != null && dragged.getX() > pressed.getX()) {
			Rectangle2D dataArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
			// Example: data area at x=40 and 400 wide, pressed.x=100, dragged.x=300 give x=100 and
			// width=200. maxWidth runs from 100 to the right edge at 440, which is 340, so the box
			// is 200 wide and one pixel taller than the data area.
			int x = (int) clamp(dataArea.getX(), pressed.getX(), chartPanel.getWidth() );
			int width = (int) clamp(dataArea.getX() - x, dragged.getX() - x, chartPanel.getWidth());
			int height = (int) dataArea.getHeight();
			int start = Math.max(pressed.getX(), x);
			int maxWidth = (int) (dataArea.getMaxX() - start);
			zoomBox.setBounds(x, (int) dataArea.getY(), //
					Math.min(width, maxWidth), //
					(height + 1));

			Date[] timeframe = getTime(dragged);
			// If the drag passes the right edge, for example dragged.x=500 in that example, width
			// 400 exceeds maxWidth 340. The box is capped at the edge and the labels keep their
			// previous dates.
			if (width <= maxWidth && timeframe != null && timeframe.length == 2) {
				zoomBox.setStartDate(timeframe[0]);
				zoomBox.setEndDate(timeframe[1]);
			}
		}
	}
	
	/**
	 * Bounds value to lower..upper; if lower exceeds upper, the result is upper.
	 */
	private double clamp(double lower, double value, double upper) {
		return Math.min(upper, Math.max(lower, value));
	}
	
	/**
	 * @return true if Chart supports zooming and chart configuration is zoomable
	 * 
	 * @see Chart#supportsZooming()
	 * @see Chart#getChartConfiguration()
	 */
	private boolean isZoomable() {
		return chart.supportsZooming() && chart.getChartConfiguration().isZoomable();
	}

	/**
	 * Component with 'zoom box' and labels at left bottom and right bottom. Bounds of this component represents the
	 * selected area for zooming.
	 */
	private static final class SuperZoomBox extends Box {
		private static final long serialVersionUID = 1L;
		private final Font font;
		/**
		 * Both stay null until updateZoomBox sets them from a date axis. No labels are drawn while
		 * either is null.
		 */
		private Date startDate;
		private Date endDate;

		private SuperZoomBox(int axis, Font font) {
			super(axis);
			this.font = font;
		}

		public void setStartDate(Date date) {
			this.startDate = date;
		}

		public void setEndDate(Date date) {
			this.endDate = date;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);

			if (startDate != null && endDate != null) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setFont(font);

				Rectangle bounds = g.getClipBounds();

				g2.setColor(getForeground());
				String startTime = DateFormat.getTimeInstance().format(startDate);
				String endTime = DateFormat.getTimeInstance().format(endDate);
				String startDateStr = DateFormat.getDateInstance().format(startDate);
				String endDateStr = DateFormat.getDateInstance().format(endDate);
				FontMetrics fontMetrics = g2.getFontMetrics();
				Rectangle2D endDateBounds = fontMetrics.getStringBounds(endDateStr, g2);
				Rectangle2D endTimeBounds = fontMetrics.getStringBounds(endTime, g2);
				Rectangle2D startDateBounds = fontMetrics.getStringBounds(startDateStr, g2);
				Rectangle2D startTimeBounds = fontMetrics.getStringBounds(startTime, g2);

				// Each label pair is drawn only if both labels fit in the clip width with 10
				// pixels to spare; two 60-pixel dates need more than 130 pixels.
				boolean drawDate = bounds.width > (startDateBounds.getWidth() + endDateBounds.getWidth() + 10);
				boolean drawTime = bounds.width > (startTimeBounds.getWidth() + endTimeBounds.getWidth() + 10);

				// Time labels sit 10 pixels above the clip's bottom, and date labels one font
				// height plus 2 pixels above those. Left labels start at x=5, and right labels end
				// 5 pixels inside the clip's right edge.
				int startTimeX = 5;
				int startTimeY = bounds.y + bounds.height - 10;

				int startDateX = 5;
				int startDateY = startTimeY - fontMetrics.getHeight() - 2;

				int endTimeX = (int) (bounds.x + bounds.width - endTimeBounds.getWidth() - 5);
				int endTimeY = startTimeY;

				int endDateX = (int) (bounds.x + bounds.width - endDateBounds.getWidth() - 5);
				int endDateY = startDateY;

				if (drawTime) {
					g2.drawString(startTime, startTimeX, startTimeY);
					g2.drawString(endTime, endTimeX, endTimeY);
				}
				if (drawDate) {
					g2.drawString(startDateStr, startDateX, startDateY);
					g2.drawString(endDateStr, endDateX, endDateY);
				}
			}
		}
	}

	/**
	 * A new instance is created for each notification. Its fields are set just before asyncExec
	 * and read when it runs.
	 */
	private static class InternalNotificationRunnable implements Runnable {
		private ChartSWTAWTWrapper<?, ?> wrapper;
		private MouseEvent pressed;
		private MouseEvent released;

		public void setWrapper(ChartSWTAWTWrapper<?, ?> wrapper) {
			this.wrapper = wrapper;
		}

		public MouseEvent getPressed() {
			return pressed;
		}

		public void setPressed(MouseEvent pressed) {
			this.pressed = pressed;
		}

		public MouseEvent getReleased() {
			return released;
		}
		
		public void setReleased(MouseEvent released) {
			this.released = released;
		}

		@Override
		public void run() {
			List<ChartZoomListener> chartZoomListeners = wrapper.getChartZoomListeners();
			for (ChartZoomListener chartZoomListener : chartZoomListeners) {
				// For each listener, a rightward drag calls onZoom with pixel offsets from the
				// data area's left edge and the area width. For example, a drag from 140 to 340
				// with the area at 40 and 400 wide gives (100, 300, 400). A leftward drag of more
				// than one pixel calls onZoomReset.
				if (getPressed().getX() < released.getX()) {
					JayChartPanel panel = wrapper.getChartPanel();
					Rectangle2D dataArea = panel.getChartRenderingInfo().getPlotInfo().getDataArea();
					int pressedX = (int) (getPressed().getX() - dataArea.getX());
					int releasedX = (int) (released.getX() - dataArea.getX());
					chartZoomListener.onZoom(wrapper.getChart(), pressedX, releasedX, (int) dataArea.getWidth());
				} else if (getPressed().getX() > released.getX() + 1) {
					chartZoomListener.onZoomReset(wrapper.getChart());
				}
			}
		}
	}
}
