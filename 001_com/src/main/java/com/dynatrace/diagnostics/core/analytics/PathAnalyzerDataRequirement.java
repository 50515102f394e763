package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;

import javax.annotation.Nonnull;

/**
 * A path analyzer can specify in this object what kind of additional information it needs in order to do its job.
 * 
 */
public interface PathAnalyzerDataRequirement {
	
	/**
	 * Returns the options used for deserialization of execution paths.
	 * The options are used to complement existing options used by the path analyzers
	 * 
	 * @return options to be used for deserialization of execution paths
	 */
	@Nonnull
	public SessionReadingOptions getDeserializationOptions();
	
	/**
	 * 
	 * @return true, if the analyzer needs access to excluded nodes
	 */
	public boolean requiresExcludedNodes();
	
	/**
	 * 
	 * @return true, if the analyzer should always be called for linked paths
	 */
	public boolean alwaysPassLinkNodes();
	
	/**
	 * get whether the analyzer should always follow linked path
	 */
	public boolean followLinkedPaths();
	
	/**
	 * get whether the analyzer should apply sub trigger filters on the root path
	 */
	public boolean applySubPathFiltersToRootPath();
	
	/**
	 * get whether the analyzer needs multiple subsequent passes over all paths
	 * the path filtering will be repeated from the beginning for each pass
	 */
	public int  getNumberOfPasses();
	
 	/**
	 * Signals the interest in having the stored data passed in for a certain pass. 
	 * Only if this method returns a non-null value the data will be passed to the analyzer
	 * 
	 * @return the handler for the stored data, or null
	 */
	public MultiPassDataHandler getMultiPassDataHandler();
}
