/*
 * Forwards JayFreeChart's before-draw and after-draw callbacks to the SWT draw listeners kept in a
 * ChartPlotListenerHolder, registering itself with the chart when constructed.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.wrapper;

import com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart;
import com.dynatrace.diagnostics.portlets.chart.swt.ChartPlotListenerHolder;
import com.dynatrace.diagnostics.portlets.chart.swt.event.DrawListener;

import java.util.List;

public class SWTJayFreeChart implements JayFreeChart.DrawListener {

	private static final long serialVersionUID = 1L;

	private ChartPlotListenerHolder listenerHolder;

	/**
	 * The holder is created before registering, so a draw callback never finds it null.
	 */
	public SWTJayFreeChart(JayFreeChart jayFreeChart){
		listenerHolder = new ChartPlotListenerHolder();
		jayFreeChart.addDrawListener(this);
	}

	public void addDrawListener(DrawListener drawListener) {
		listenerHolder.addDrawListener(drawListener);
	}

	public List<DrawListener> getDrawListeners() {
		return listenerHolder.getDrawListeners();
	}

	@Override
	public void beforeDraw() {
		listenerHolder.notifyDrawListenersBeforeDrawSWT();
	}

	@Override
	public void afterDraw() {
		listenerHolder.notifyDrawListenersAfterDrawSWT();
	}

}
