/*
 * Holds three lists of labels, relative values and absolute values, stored as given in final
 * fields; nothing here checks that their lengths match.
 */
package com.dynatrace.diagnostics.browser.server.statistics;

import java.util.List;

public class StatisticalData {

	public final List<String> labels;
	public final List<Double> relativeValues;
	public final List<Double> absoluteValues;
	
	public StatisticalData(List<String> labels, List<Double> relativeValues,
			List<Double> absoluteValues) {
		super();
		this.labels = labels;
		this.relativeValues = relativeValues;
		this.absoluteValues = absoluteValues; 
	}
}
