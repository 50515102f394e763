package com.dynatrace.diagnostics.portlets.chart.swt;

import com.dynatrace.diagnostics.portlets.chart.swt.event.AWTChartMouseDoubleClickListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.AWTChartMouseListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.AWTChartMouseMotionListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ReuseableMultiEntityChartMouseEvent;
import com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies.EntitySelectionStrategy;
import com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies.PathEntitySelectionStrategy;
import com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies.SelectionStrategies;

import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;

/**
 * Chart panel that forwards mouse events together with the selected chart
 * entities to additional listeners and detects double clicks.
 */
public class JayChartPanel extends ChartPanel {

	private static final EntitySelectionStrategy ENTITY_SELECTION_STRATEGY_DEFAULT = SelectionStrategies.ENTITY_SELECTION_STRATEGY_CLOSEST;

	/**
	 * This instance stores the last click time and position. Because it is static, every panel
	 * set to it explicitly shares it, so a click on one panel can pair with a click on another.
	 * Panels left on the default get their own instance.
	 */
	public static final DoubleClickDetectionStrategy DOUBLE_CLICK_DETECTION_STRATEGY_TIME_AND_POSITON_BASED = new TimeAndPositionBasedDoubleClickDetectionStrategy();

	private List<AWTChartMouseListener> awtChartMouseListeners = new ArrayList<AWTChartMouseListener>();
	private List<AWTChartMouseMotionListener> awtChartMouseMotionListeners = new ArrayList<AWTChartMouseMotionListener>();
	private List<AWTChartMouseDoubleClickListener> awtChartMouseDoubleClickListeners = new ArrayList<AWTChartMouseDoubleClickListener>();

	private EntitySelectionStrategy entitySelectionStrategy;

	private DoubleClickDetectionStrategy doubleClickDetectionStrategy;

	/**
	 * A single event object is refilled and returned for every mouse event, so listeners must read
	 * it during the call and not keep it. The next event overwrites its chart, entities and
	 * trigger.
	 */
	private final ReuseableMultiEntityChartMouseEvent mouseEvent = new ReuseableMultiEntityChartMouseEvent();

	/**
	 * Constructor.
	 * 
	 * @param chart
	 *            the chart.
	 */
	public JayChartPanel(JFreeChart chart) {
		super(chart);
		initPopupMenu();
		initDoubleClickDetectionStrategyListener();
	}

	/**
	 * Constructs a panel containing a chart.
	 * 
	 * @param chart
	 *            the chart (<code>null</code> permitted).
	 * @param useBuffer
	 *            a flag that controls whether or not an off-screen buffer is
	 *            used.
	 */
	public JayChartPanel(JFreeChart chart, boolean useBuffer) {
		super(chart, useBuffer);
		initPopupMenu();
		initDoubleClickDetectionStrategyListener();
	}

	/**
	 * Constructs a panel that displays a chart.
	 * 
	 * @param chart
	 *            the chart.
	 * @param properties
	 *            a flag indicating whether or not the chart property editor
	 *            should be available via the popup menu.
	 * @param save
	 *            a flag indicating whether or not save options should be
	 *            available via the popup menu.
	 * @param print
	 *            a flag indicating whether or not print options should be
	 *            available via the popup menu.
	 * @param zoom
	 *            a flag indicating whether or not zoom options should be
	 *            available via the popup menu.
	 * @param tooltips
	 *            a flag indicating whether or not tooltips should be enabled
	 *            for the chart.
	 */
	public JayChartPanel(JFreeChart chart, boolean properties, boolean save,
			boolean print, boolean zoom, boolean tooltips) {
		super(chart, properties, save, print, zoom, tooltips);
		initPopupMenu();
		initDoubleClickDetectionStrategyListener();
	}

	/**
	 * Constructs a panel containing a chart.
	 * 
	 * @param chart
	 *            the chart (<code>null</code> permitted).
	 * @param width
	 *            the preferred width of the panel.
	 * @param height
	 *            the preferred height of the panel.
	 * @param minimumDrawWidth
	 *            the minimum drawing width for the panel.
	 * @param minimumDrawHeight
	 *            the minimum drawing height for the panel.
	 * @param maximumDrawWidth
	 *            the maximum drawing width for the panel.
	 * @param maximumDrawHeight
	 *            the maximum drawing height for the panel.
	 * @param useBuffer
	 *            a flag that controls whether or not an off-screen buffer is
	 *            used.
	 * @param properties
	 *            a flag indicating whether or not the chart property editor
	 *            should be available via the popup menu.
	 * @param save
	 *            a flag indicating whether or not save options should be
	 *            available via the popup menu.
	 * @param print
	 *            a flag indicating whether or not print options should be
	 *            available via the popup menu.
	 * @param zoom
	 *            a flag indicating whether or not zoom options should be
	 *            available via the popup menu.
	 * @param tooltips
	 *            a flag indicating whether or not tooltips should be enabled
	 *            for the chart.
	 */
	public JayChartPanel(JFreeChart chart, int width, int height,
			int minimumDrawWidth, int minimumDrawHeight, int maximumDrawWidth,
			int maximumDrawHeight, boolean useBuffer, boolean properties,
			boolean save, boolean print, boolean zoom, boolean tooltips) {
		super(chart, width, height, minimumDrawWidth, minimumDrawHeight,
				maximumDrawWidth, maximumDrawHeight, useBuffer, properties,
				save, print, zoom, tooltips);
		initPopupMenu();
		initDoubleClickDetectionStrategyListener();
	}

	/**
	 * A null strategy, including one set explicitly, falls back to the closest strategy on the
	 * next read.
	 */
	public final EntitySelectionStrategy getEntitySelectionStrategy() {
		if (entitySelectionStrategy == null) {
			this.entitySelectionStrategy = ENTITY_SELECTION_STRATEGY_DEFAULT; // fallback
		}
		return entitySelectionStrategy;
	}

	public void setEntitySelectionStrategy(
			EntitySelectionStrategy entitySelectionStrategy) {
		this.entitySelectionStrategy = entitySelectionStrategy;
	}

	/**
	 * A null strategy falls back to a new time-and-position detector for this panel on the next read.
	 */
	public DoubleClickDetectionStrategy getDoubleClickDetectionStrategy() {
		if (doubleClickDetectionStrategy == null) {
			this.doubleClickDetectionStrategy = new TimeAndPositionBasedDoubleClickDetectionStrategy(); // fallback
		}
		return doubleClickDetectionStrategy;
	}

	public void setDoubleClickDetectionStrategy(
			DoubleClickDetectionStrategy doubleClickDetectionStrategy) {
		this.doubleClickDetectionStrategy = doubleClickDetectionStrategy;
	}

	/**
	 * Removes the popup menu that ChartPanel built, whatever the constructor flags asked for.
	 */
	private void initPopupMenu() {
		setPopupMenu(null);
	}

	/**
	 * Registered through addAwtChartMouseListener so that the sort keeps this detector last.
	 */
	private void initDoubleClickDetectionStrategyListener() {
		addAwtChartMouseListener(new AWTDoubleClickListener());
	}

	private class AWTDoubleClickListener implements AWTChartMouseListener {

		@Override
		public void mouseClicked(MouseEvent e, ChartMouseEvent chartMouseEvent) {
			boolean doubleClick = getDoubleClickDetectionStrategy()
					.isDoubleClick(e, chartMouseEvent);
			if (doubleClick) {
				mouseDoubleClicked(e);
			}
		}

		@Override
		public void mousePressed(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		}

		@Override
		public void mouseReleased(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		}

		@Override
		public void mouseEntered(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		}

		@Override
		public void mouseExited(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		}

	}

	/**
	 * Will be invoked before the double click detection listener
	 * 
	 * @param awtChartMouseListener
	 *            the listener to add
	 */
	public void addAwtChartMouseListener(
			AWTChartMouseListener awtChartMouseListener) {
		awtChartMouseListeners.add(awtChartMouseListener);

		// Moves the double-click detector to the end, so listeners added later still run before
		// it. Collections.sort is stable, so all other listeners keep the order in which they were
		// added.
		Collections.sort(awtChartMouseListeners,
				new Comparator<AWTChartMouseListener>() {

					@Override
					public int compare(AWTChartMouseListener o1,
							AWTChartMouseListener o2) {
						if (o1 instanceof AWTDoubleClickListener
								&& !(o2 instanceof AWTDoubleClickListener)) {
							return 1;
						}
						if (!(o1 instanceof AWTDoubleClickListener)
								&& o2 instanceof AWTDoubleClickListener) {
							return -1;
						} else {
							return 0;
						}
					}
				});
	}

	public void addAwtChartMouseMotionListener(
			AWTChartMouseMotionListener awtChartMouseMotionListener) {
		awtChartMouseMotionListeners.add(awtChartMouseMotionListener);
	}

	public void addAwtChartMouseDoubleClickListener(
			AWTChartMouseDoubleClickListener awtChartMouseDoubleClickListener) {
		awtChartMouseDoubleClickListeners
				.add(awtChartMouseDoubleClickListener);
	}

	/**
	 * Handles a detected double click by forwarding it to the double click
	 * listeners.
	 * 
	 * @param e
	 *            information about the event.
	 */
	public void mouseDoubleClicked(MouseEvent e) {
		// The event is rebuilt from the trigger, so it may be null, and it is the same reused
		// object the click listeners received.
		ChartMouseEvent chartMouseEvent = getChartMouseEventFor(e);
		for (AWTChartMouseDoubleClickListener awtChartMouseDoubleClickListener : awtChartMouseDoubleClickListeners) {
			awtChartMouseDoubleClickListener.mouseDoubleClicked(e,
					chartMouseEvent);
		}
	}

	/**
	 * Handles a 'mouse pressed' event.
	 * <P>
	 * This method overrides the method in the superclass to forward event to
	 * additional listener.
	 * 
	 * @param e
	 *            information about the event.
	 */
	public void mousePressed(MouseEvent e) {
		// These overrides do not call super, so ChartPanel's own handling of the event does not
		// run and only the listeners registered here see it.
		final ChartMouseEvent chartMouseEvent = getChartMouseEventFor(e);
		for (AWTChartMouseListener awtChartMouseListener : awtChartMouseListeners) {
			awtChartMouseListener.mousePressed(e, chartMouseEvent);
		}
	}

	/**
	 * Handles a 'mouse clicked' event.
	 * <P>
	 * This method overrides the method in the superclass to forward event to
	 * additional listener.
	 * 
	 * @param event
	 *            information about the event.
	 */
	public void mouseClicked(MouseEvent event) {
		final ChartMouseEvent chartMouseEvent = getChartMouseEventFor(event);
		for (AWTChartMouseListener awtChartMouseListener : awtChartMouseListeners) {
			awtChartMouseListener.mouseClicked(event, chartMouseEvent);
		}
	}

	/**
	 * Handles a 'mouse released' event.
	 * <P>
	 * This method overrides the method in the superclass to forward event to
	 * additional listener.
	 * 
	 * @param e
	 *            information about the event.
	 */
	public void mouseReleased(MouseEvent e) {
		final ChartMouseEvent chartMouseEvent = getChartMouseEventFor(e);
		for (AWTChartMouseListener awtChartMouseListener : awtChartMouseListeners) {
			awtChartMouseListener.mouseReleased(e, chartMouseEvent);
		}
	}

	/**
	 * Handles a 'mouse entered' event by forwarding it to the additional
	 * listeners.
	 * 
	 * @param e
	 *            information about the event.
	 */
	public void mouseEntered(MouseEvent e) {
		final ChartMouseEvent chartMouseEvent = getChartMouseEventFor(e);
		synchronized (awtChartMouseListeners) {
			for (AWTChartMouseListener awtChartMouseListener : awtChartMouseListeners) {
				awtChartMouseListener.mouseEntered(e, chartMouseEvent);
			}
		}
	}

	/**
	 * Handles a 'mouse exited' event by forwarding it to the additional
	 * listeners.
	 * 
	 * @param e
	 *            information about the event.
	 */
	public void mouseExited(MouseEvent e) {
		final ChartMouseEvent chartMouseEvent = getChartMouseEventFor(e);
		for (AWTChartMouseListener awtChartMouseListener : awtChartMouseListeners) {
			awtChartMouseListener.mouseExited(e, chartMouseEvent);
		}
	}

	// mouse motion listener

	/**
	 * Handles a 'mouse dragged' event.
	 * 
	 * @param e
	 *            information about the event.
	 */
	public void mouseDragged(MouseEvent e) {
		final ChartMouseEvent chartMouseEvent = getChartMouseEventFor(e);
		for (AWTChartMouseMotionListener awtChartMouseMotionListener : awtChartMouseMotionListeners) {
			awtChartMouseMotionListener.mouseDragged(e, chartMouseEvent);
		}
	}

	/**
	 * Handles a 'mouse moved' event.
	 * 
	 * @param e
	 *            information about the event.
	 */
	public void mouseMoved(MouseEvent e) {
		// The path strategy is swapped for the closest one only while entities are looked up for
		// this move, and is restored before listeners run. Motion listeners therefore see entities
		// picked by the closest strategy.
		EntitySelectionStrategy strategy = null;
		// This is an identity check against the shared path instance, so any other
		// PathEntitySelectionStrategy instance is not swapped.
		if (getEntitySelectionStrategy() == SelectionStrategies.ENTITY_SELECTION_STRATEGY_PATH) {
			// temporarily use the closest strategy for mouse moves
			strategy = getEntitySelectionStrategy();
			setEntitySelectionStrategy(SelectionStrategies.ENTITY_SELECTION_STRATEGY_CLOSEST);
		}
		final ChartMouseEvent chartMouseEvent = getChartMouseEventFor(e);
		if (strategy != null) {
			setEntitySelectionStrategy(strategy);
		}
		for (AWTChartMouseMotionListener awtChartMouseMotionListener : awtChartMouseMotionListeners) {
			awtChartMouseMotionListener.mouseMoved(e, chartMouseEvent);
		}
	}

	private ChartMouseEvent getChartMouseEventFor(MouseEvent event) {

		Insets insets = getInsets();
		// Maps panel pixels to chart coordinates by removing the border insets and undoing the
		// panel scale. For example, x=110 with a left inset of 10 and a scale of 2.0 gives 50.
		int x = (int) ((event.getX() - insets.left) / this.getScaleX());
		int y = (int) ((event.getY() - insets.top) / this.getScaleY());
		// The anchor is set before the null checks, so it moves even when no event can be built.
		setAnchor(new Point2D.Double(x, y));
		JFreeChart chart = getChart();
		// Returns null when there is no chart, no rendering info or no entity collection, and
		// every listener then receives a null chart event.
		if (chart == null) {
			return null;
		}
		ChartRenderingInfo chartRenderingInfo = getChartRenderingInfo();
		if (chartRenderingInfo == null) {
			return null;
		}
		EntityCollection entities = chartRenderingInfo.getEntityCollection();
		if (entities == null) {
			return null;
		}

		List<ChartEntity> list = getEntitySelectionStrategy()
				.getSelectedEntities(entities, x, y);
		mouseEvent.setChart(chart);
		mouseEvent.setEntities(list);
		mouseEvent.setTrigger(event);

		return mouseEvent;
	}

	public static class TimeAndPositionBasedDoubleClickDetectionStrategy
			implements DoubleClickDetectionStrategy {

		private static final int TIMESTAMP_UNSET = -1;

		private static final int MAX_TIMELY_DISTANCE_MS = 250;

		private long lastTimestamp = TIMESTAMP_UNSET;

		private Point lastClickArea;

		@Override
		public boolean isDoubleClick(MouseEvent e, ChartMouseEvent chartMouseEvent) {
			long currentTimestamp = System.currentTimeMillis();
			boolean isDoubleClick = false;

			if (lastTimestamp == TIMESTAMP_UNSET) {
				lastTimestamp = currentTimestamp;
				lastClickArea = e.getPoint();
			} else {
				ChartEntity entity = chartMouseEvent != null ? chartMouseEvent.getEntity() : null;
				if (entity != null && lastClickArea != null
						&& lastClickArea.distance(e.getPoint()) < 10
						&& (currentTimestamp - lastTimestamp) <= MAX_TIMELY_DISTANCE_MS) {
					// Resetting after a match makes a third quick click start a new pair instead
					// of forming a second double click.
					lastTimestamp = TIMESTAMP_UNSET;
					isDoubleClick = true;
					lastClickArea = null;
				} else {
					// A failed match turns this click into the first click of a new pair.
					lastTimestamp = currentTimestamp;
					lastClickArea = e.getPoint();

				}
			}

			return isDoubleClick;
		}

	}

	public interface DoubleClickDetectionStrategy {

		boolean isDoubleClick(MouseEvent e, ChartMouseEvent chartMouseEvent);

	}

	/**
	 * Reads the field rather than the getter, so a panel left on the default strategy never
	 * updates paths. Paths are refreshed only when the last rendering produced entities, and the
	 * dataset is null unless the plot is an XYPlot.
	 */
	public void notifyAfterRechart() {
		if(entitySelectionStrategy == SelectionStrategies.ENTITY_SELECTION_STRATEGY_PATH) {
			PathEntitySelectionStrategy strategy = (PathEntitySelectionStrategy)entitySelectionStrategy;
			
			ChartRenderingInfo chartRenderingInfo = getChartRenderingInfo();
			if(chartRenderingInfo !=null) {
				if(chartRenderingInfo.getEntityCollection().getEntityCount()>0) {
					Plot plot = getChart().getPlot();
					XYDataset dataset = null;
					if(plot instanceof XYPlot) {
						dataset = ((XYPlot)plot).getDataset();
					}
					strategy.updatePaths(dataset, chartRenderingInfo.getEntityCollection());
				}
			}
		}
		
	}
	
	/**
	 * The internal double-click detector is registered again after clearing, so double-click
	 * listeners added later are still called.
	 */
	public void clearAllListeners() {
		awtChartMouseListeners.clear();
		awtChartMouseDoubleClickListeners.clear();
		awtChartMouseMotionListeners.clear();
		initDoubleClickDetectionStrategyListener();
	}
	
}
