package com.dynatrace.diagnostics.portlets.chart.core.patched;

import org.jfree.chart.axis.NumberAxis;

/**
 * Value axis of the XY line charts and the meter chart.
 */
public class NumberAxisExt extends NumberAxis {

	private static final long serialVersionUID = 1L;

	public NumberAxisExt() {
		super();
	}
}
