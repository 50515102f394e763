package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.Collection;

/**
 * Looks up the rule references related to a measure chart source.
 */
public interface IncidentRuleProvider {
	
	/**
	 * returns all related rules
	 * 
	 * @param measureChartSource
	 */
	Collection<RuleConfigReference> getMeasureIncidentRules(MeasureChartSource measureChartSource);
}
