/*
 * Renders one traffic-light icon as a JFreeChart plot, chosen from the dataset's overall threshold
 * state. The constructor fills a state-to-icon map once, and draw uses it. With no dataset or no
 * series, draw shows the empty icon. Incident datasets go to a dedicated incident icon along with
 * their current and historic states. Otherwise draw crops the area and paints the mapped icon.
 * After a normal draw it registers a TrafficLightEntity over the data area, so hover lookups can
 * reach the dataset. Legend items carry only the series keys as text.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware.ThresholdState;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.DownTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.EmptyTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.InfoIncidentTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.NodataTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.OKTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.SevereTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.TrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.WarningTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.core.trafficlight.incident.IncidentTrafficLightIcon;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.IncidentChartDataset;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;

/**
 * Draws traffic light chart plot using JFreechart. 
 * 
 */
public class TrafficLightChartPlot extends Plot {

	private static final Logger log = LoggerFactory.make();

	private static final long serialVersionUID = 1L;

	/** Unused shape to satisfy chart legend */
	private static final Shape UNUSED_SHAPE = new Line2D.Float();

	private ChartSeriesDataset dataset;

	/**
	 * Filled only by initIconPlotter; a state without an entry gives null here, and drawState then
	 * draws nothing for it.
	 */
	private Map<ThresholdState, TrafficLightIcon> iconPlotter;

	/**
	 * One incident icon instance is reused for every draw of an incident dataset.
	 */
	private IncidentTrafficLightIcon incidentIcon = new IncidentTrafficLightIcon();

	public TrafficLightChartPlot() {
		initIconPlotter();
	}

	private void initIconPlotter() {
		iconPlotter = new HashMap<ThresholdState, TrafficLightIcon>();
		iconPlotter.put(ThresholdState.down, new DownTrafficLightIcon());
		iconPlotter.put(ThresholdState.empty, new EmptyTrafficLightIcon());
		iconPlotter.put(ThresholdState.nodata, new NodataTrafficLightIcon());
		// The none state gets its own EmptyTrafficLightIcon instance, so it looks the same as
		// empty.
		iconPlotter.put(ThresholdState.none, new EmptyTrafficLightIcon());
		iconPlotter.put(ThresholdState.ok, new OKTrafficLightIcon());
		iconPlotter.put(ThresholdState.severe, new SevereTrafficLightIcon());
		iconPlotter.put(ThresholdState.warning, new WarningTrafficLightIcon());
		iconPlotter.put(ThresholdState.informational, new InfoIncidentTrafficLightIcon());
	}

	public void setDataset(ChartSeriesDataset dataset) {
		this.dataset = dataset;
	}

	public ChartSeriesDataset getDataset() {
		return dataset;
	}

	@Override
	public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState parentState, PlotRenderingInfo state) {
		if (getBackgroundPaint() != null) {
			fillBackground(g2, area);
		}

		// This early return draws on the caller's graphics over the full, uncropped area and
		// registers no hover entity.
		if (dataset == null || dataset.getChartSeries().size() == 0) {
			TrafficLightIcon icon = iconPlotter.get(ThresholdState.empty);
			icon.draw(g2, area, state);
			return;
		}
		
		// Icons draw on a copy, so their paint and stroke changes don't leak to the caller; the
		// copy is disposed at the end.
		g2 = (Graphics2D) g2.create();
		ThresholdState threshold = dataset.getOveralThresholdState();
		if (dataset instanceof IncidentChartDataset) {
			IncidentChartDataset incidentDataset = (IncidentChartDataset) dataset;
			// The last state of series 0 counts as current and the overall state as historic, and
			// ok becomes null for both. For example, last=ok with overall=warning passes current
			// null and historic warning.
			ThresholdState lastThresholdState = incidentDataset.getLastThresholdState(0);
			ThresholdState currentState = (lastThresholdState == ThresholdState.ok) ? null : lastThresholdState;
			ThresholdState historicState = (threshold == ThresholdState.ok) ? null : threshold;
			incidentIcon.drawIncidentIcon(g2, area, state, currentState , historicState);
		} else {
			drawState(g2, threshold, area, state);
		}
		
		// An entity is added only when rendering info with an owner exists; the entity collection
		// is created on demand, and the plot area is set to the data area so the trigger shape and
		// the plot area match.
		if (state != null && state.getOwner() != null) {
			ChartRenderingInfo owner = state.getOwner();
			if (owner.getEntityCollection() == null) {
				owner.setEntityCollection(new StandardEntityCollection());
			}
			Rectangle2D triggerShape = state.getDataArea();
			state.setPlotArea(triggerShape);
			// The state name is always passed empty; the entity mainly carries the dataset for
			// hover handling.
			TrafficLightEntity entity = new TrafficLightEntity(triggerShape, "", dataset);
			owner.getEntityCollection().add(entity);
		}
				
		g2.dispose();
	}

	/**
	 * Returns a rectangle similar to given rectangle, but cropped by given px.
	 */
	private Rectangle2D cropRectangle(Rectangle2D r, int px) {
		// For example, a 100x40 rectangle at (0,0) cropped by 2 becomes (2,2) with size 96x36; a
		// rectangle smaller than 2*px in either direction gets a negative size.
		return new Rectangle2D.Float(
			(float) r.getX() + px,
			(float) r.getY() + px,
			(float) r.getWidth() - px * 2,
			(float) r.getHeight() - px * 2
			);
	}
	
	/**
	 * Draws the standard traffic light icon for the given threshold state.
	 */
	private void drawState(Graphics2D g2, ThresholdState threshold, Rectangle2D area, PlotRenderingInfo state) {
		
		// Standard icons get a 2px inset on every side, unlike the empty and incident icons drawn
		// in draw.
		Rectangle2D croppedArea = cropRectangle(area, 2);
		TrafficLightIcon icon = iconPlotter.get(threshold);
		boolean darkMode = false;
		if (icon != null) {
			Paint p = getBackgroundPaint();
			if (p instanceof Color) {
				Color c = (Color) p;
				// Only a plain Color with every channel below 50, such as (30,30,30), counts as
				// dark and turns the shadow off; a gradient or other Paint keeps the shadow.
				if (c.getRed() < 50 && c.getGreen() < 50 && c.getBlue() < 50) {
					darkMode = true;
				}
			}
			
			icon.setShadowVisible(!darkMode);
			
			// Drawing failures are logged at FINE and swallowed, so the rest of the chart,
			// including entity registration, still happens.
			try {
				icon.draw(g2, croppedArea, state);
			} catch (Exception e) {
				log.log(Level.FINE, "Error while drawing traffic light icon, state = " + state, e);
			}
		}
	}

	@Override
	public String getPlotType() {
		return "Traffic Light";
	}

	/**
	 * Returns one legend item per series of the dataset, or null if no dataset is set.
	 */
	public LegendItemCollection getLegendItems() {
		ChartSeriesDataset dataset = getDataset();
		if (dataset != null) {
			LegendItemCollection result = new LegendItemCollection();
			int count = dataset.getChartSeries().size();

			// A dataset with zero series yields an empty collection rather than null.
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					Comparable<?> key = dataset.getKey(i);
					String legendText = key.toString();
					// The legend shows only the key text; the shape and white paint are
					// placeholders that LegendItem requires.
					LegendItem item = new LegendItem(legendText, "", "", "", UNUSED_SHAPE, Color.white);
					item.setDataset(dataset);
					item.setSeriesKey(key);
					result.add(item);
				}
			}

			return result;
		}

		return null;
	}

}
