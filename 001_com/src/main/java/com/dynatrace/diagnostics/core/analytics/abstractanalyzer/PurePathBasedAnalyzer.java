package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.core.analytics.PathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

import java.io.IOException;
import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Implemented by analyzers dealing with SessionBased PurePaths
 */
public interface PurePathBasedAnalyzer extends Analyzer, PathSessionEventHandler {


	/**
	 * Returns the filters of this analyzer.
	 * 
	 * @return the filters
	 */
	Collection<AbstractFilterCriterion> getAnalyzerFilters();


	/**
	 * Initializes the analyzer for the given session.
	 */
	void doInitialize(ProgressInfoInterface monitor, SessionConfigProvider sessionConfigProvider) throws IOException;

	
	/**
	 * The {@link PathAnalyzerDataRequirement} specifies which data of a PurePath
	 * this analyzer needs.
	 * 
	 * @return the <code>PathAnalyzerDataRequirement</code> of this analyzer. MUST NOT return <code>null</code>.
	 */
	@Nonnull PathAnalyzerDataRequirement getPathDataRequirement(); 

}
