package com.dynatrace.diagnostics.portlets.chart.swt.event;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;

/**
 * As the original {@link ChartMouseEvent} only provides the topmost ChartEntity,
 * this class provides a list of entities under the mouse pointer.
 * 
 */
public class MultiEntityChartMouseEvent extends ChartMouseEvent {

	private static final long serialVersionUID = 1L;

	private List<ChartEntity> entities;

	/**
	 * Leaves the list unset, so getEntities returns an empty list even when an entity is given.
	 */
	public MultiEntityChartMouseEvent(JFreeChart chart, MouseEvent trigger, ChartEntity entity) {
		super(chart, trigger, entity);
	}
	
	public MultiEntityChartMouseEvent(JFreeChart chart, MouseEvent trigger, List<ChartEntity> entities) {
		// The first list element becomes the base event's single entity, and an empty list gives
		// null. The list must not be null.
		super(chart, trigger, entities.isEmpty() ? null : entities.get(0));
		// The list is kept as given, not copied.
		this.entities = entities;
	}
	
	public List<ChartEntity> getEntities() {
		if (entities == null) {
			return Collections.emptyList();
		}
		return entities;
	}
	
}
