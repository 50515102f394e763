package com.dynatrace.diagnostics.portlets.chart.core;

/**
 * This interface is implemented by all chart prodviders which supports dynamic
 * range axis label/tile.
 * 
 */
public interface RangeAxisTitleProvider {
	/**
	 * Get new dynamic range axis title.
	 * 
	 * @return range axis title
	 */
	String getRangeAxisTitle();
}
