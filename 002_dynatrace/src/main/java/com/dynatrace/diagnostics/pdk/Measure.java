/*
 * A measured quantity with its metric, source and unit, four thresholds (upper and lower, severe
 * and warning), and application and splittings.
 */
package com.dynatrace.diagnostics.pdk;

import java.util.List;

public interface Measure {

	String getName();

	String getDescription();

	String getConfigurationSummary();

	String getUnit();

	Metric getMetric();

	Source getSource();

	Threshold getUpperSevere();

	Threshold getUpperWarning();

	Threshold getLowerWarning();

	Threshold getLowerSevere();

	String getApplication();

	List<String> getSplittings();
}
