package com.dynatrace.diagnostics.portlets.chart.core;

import org.jfree.chart.LegendItemSource;
import org.jfree.chart.block.Arrangement;

/**
 * Legend title that asks for a fixed width, 20 by default, instead of a width computed from its
 * items.
 */
public class FixedWidthLegendTitle extends CustomLegendTitle {
	
	private static final long serialVersionUID = 1L;
	private double width = 20;

	public FixedWidthLegendTitle(LegendItemSource source, Arrangement layout, Arrangement legendItemLayout) {
		super(source, layout, legendItemLayout);
	}

	public FixedWidthLegendTitle(LegendItemSource source) {
		super(source);
	}

	/**
	 * A negative width restores the default calculation; zero is used as is.
	 */
	public void setWidth(double width) {
		this.width = width;
	}

	/**
	 * Returns the fixed width; a negative fixed width falls back to the
	 * default calculation.
	 *
	 * @param available  the content width
	 *
	 * @return The total width the legend title would like to occupy.
	 */
	protected double calculateTotalWidth(double available) {
		if(width < 0)
			return super.calculateTotalWidth(available);
		return width;
	}

}
