/*
 * Contract for cyclic processing of errors and warnings, with an overload that takes agent infos;
 * ErrorPercentageAnalyzer is returned as this type.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.global.AgentInfo;

import java.util.Collection;

public interface RealTimeErrorDetecetionMetricsAnalyzerInterface {

	public void processErrorsAndWarningsCyclic();

	void processErrorsAndWarningsCyclic(Collection<AgentInfo> agentIds);
	
}
