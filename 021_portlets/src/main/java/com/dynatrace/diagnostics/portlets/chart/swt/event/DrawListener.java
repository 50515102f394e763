package com.dynatrace.diagnostics.portlets.chart.swt.event;

/**
 * Listener interface to react on draw events.
 *
 */
public interface DrawListener {

	/**
	 * Is called before the draw process starts.
	 */
	void beforeDraw();
	
	/**
	 * Is called after the draw process has ended.
	 */
	void afterDraw();

}
