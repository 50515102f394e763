package com.dynatrace.diagnostics.portlets.chart.core;

/**
 * This interface is implemented by all chart prodviders which supports dynamic
 * domain axis label/tile.
 * 
 */
public interface DomainAxisTitleProvider {
	/**
	 * Get new dynamic domain axis title.
	 * 
	 * @return domain axis title
	 */
	String getDomainAxisTitle();
}
