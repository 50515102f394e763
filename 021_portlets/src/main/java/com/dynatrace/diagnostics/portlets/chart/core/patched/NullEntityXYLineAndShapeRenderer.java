package com.dynatrace.diagnostics.portlets.chart.core.patched;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

/**
 * Line-and-shape renderer of the XY line charts, and the base of the step renderer. It adds an
 * item entity for each drawn point, which the selection strategies and tooltips read.
 */
public class NullEntityXYLineAndShapeRenderer extends XYLineAndShapeRenderer {

	private static final long serialVersionUID = 1L;

	public NullEntityXYLineAndShapeRenderer(boolean lines, boolean shapes) {
		super(lines, shapes);
	}
}
