package com.dynatrace.diagnostics.portlets.chart.core.patched;

import org.jfree.chart.axis.DateAxis;

/**
 * Date axis of the XY line charts (values are milliseconds).
 */
public class DateAxisExt extends DateAxis {

	private static final long serialVersionUID = 1L;

	public DateAxisExt() {
		super();
	}
}
