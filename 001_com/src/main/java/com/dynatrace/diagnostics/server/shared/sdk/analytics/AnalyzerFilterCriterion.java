/*
 * Base for filter criteria bound to one analyzer. getAnalyzerType names that analyzer's class, and
 * matches tests a single exec path node.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

public abstract class AnalyzerFilterCriterion extends AbstractFilterCriterion {

	public AnalyzerFilterCriterion() {
		super();
	}

	public abstract boolean matches(ExecPathNode execPath);

	public abstract Class<? extends AbstractAnalyzer> getAnalyzerType();
}
