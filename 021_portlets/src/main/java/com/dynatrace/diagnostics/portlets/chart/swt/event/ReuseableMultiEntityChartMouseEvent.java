/*
 * Mutable chart mouse event whose chart, trigger and entity list can be swapped through setters,
 * so one instance can be refilled for each mouse event. Each getter returns the value set here
 * when it is non-null and otherwise falls back to what the superclass constructor stored.
 * getEntity and getSource are derived from getEntities and getChart, so they follow any replaced
 * values.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import java.awt.event.MouseEvent;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.CategoryPlot;

/**
 * A {@link MultiEntityChartMouseEvent} whose chart, trigger and entities
 * can be replaced, so that the instance can be reused.
 *
 */
public class ReuseableMultiEntityChartMouseEvent extends MultiEntityChartMouseEvent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These fields shadow the superclass state, which stays fixed after construction; a null here
	 * means the getter falls back to the superclass value.
	 */
	private JFreeChart chart;
	private MouseEvent trigger;
	private List<ChartEntity> entities;
	
	public ReuseableMultiEntityChartMouseEvent() {
		// The casts select the single-entity superclass constructor. A chart around an empty
		// CategoryPlot is built because the underlying event object requires a non-null source.
		super(new JFreeChart(new CategoryPlot()), (MouseEvent) null, (ChartEntity) null);
	}
	
	public ReuseableMultiEntityChartMouseEvent(JFreeChart chart, MouseEvent trigger,
			List<ChartEntity> entities) {
		// The superclass stores these entities, so getEntities returns them until setEntities
		// supplies a non-null list.
		super(chart, trigger, entities);
	}
	
	public void setChart(JFreeChart chart) {
		this.chart = chart;
	}
	
	public void setEntities(List<ChartEntity> entities) {
		this.entities = entities;
	}
	
	public void setTrigger(MouseEvent trigger) {
		this.trigger = trigger;
	}
	
	@Override
	public JFreeChart getChart() {
		if (chart != null)  {			
			return chart;
		}
		return super.getChart();
	}
	
	@Override
	public MouseEvent getTrigger() {
		if (trigger != null) {
			return trigger;
		}
		return super.getTrigger();
	}

	@Override
	public List<ChartEntity> getEntities() {
		if (entities != null) {
			return entities;
		}
		return super.getEntities();
	}

	@Override
	public ChartEntity getEntity() {
		// Example: after setEntities with [bar, label] this returns bar; with nothing set it uses
		// the construction-time list, or returns null when that list is empty.
		List<ChartEntity> entities = getEntities();
		if (entities != null && !entities.isEmpty()) {
			return entities.get(0);
		}
		return null;
	}
	
	/**
	 * Returns the current chart as source, which may have been replaced
	 * by {@link #setChart(JFreeChart)}.
	 */
	@Override
	public Object getSource() {
		return getChart();
	}
}
