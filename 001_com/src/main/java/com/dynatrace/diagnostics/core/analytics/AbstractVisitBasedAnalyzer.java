/*
 * Base class for analyzers that work on visits. Each visit enters through the final
 * callAnalyzeVisit, which counts it as an analyzed item and then hands it to the subclass's
 * analyzeVisit. Sessions are read backward, and no preview of results is offered.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

/**
 * Base analyzer implementation for analysis relying on visits.
 * 
 */
public abstract class AbstractVisitBasedAnalyzer extends AbstractAnalyzer {
	
	public AbstractVisitBasedAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
	}
	
	@Override
	public boolean previewAnalysisResult() {
		return false;
	}
	
	@Override
	public SessionReadDirection getSessionReadDirection() {
		return SessionReadDirection.Backward;
	}
	
	/**
	 * Counting happens before analyzeVisit runs, so a visit is counted even if analyzeVisit
	 * throws.
	 */
	public final void callAnalyzeVisit(VisitInterface vi, AnalyzerParameters userSelection) {
		
		// increase count of analyzed items (visits)
		incrementNumAnalyzedItems();
		
		analyzeVisit(vi, userSelection);
	}
	
	protected abstract void analyzeVisit(VisitInterface vi, AnalyzerParameters userSelection);
	
}
