package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.io.File;

/**
 * Interface for a store that collects the received paths and can provide them to the requestor
 * @see RealtimeAnalysisMappingProviderInterface
 */
public interface RealtimeAnalysisMappingCenterInterface extends RealtimeAnalysisMappingProviderInterface {

	/**
	 * Adds a new path to the mapping center.
	 * @param collectorName the name of the collector that received the path
	 * @param aPath the path received
	 */
	public void processPath(String collectorName, ProcessibleRootExecPath aPath);
	
	/**
	 * Stops the cleanup timer
	 */
	public void shutdown();
	
	/**
	 * Removes all the paths received so far and starts the process from a clean state
	 */
	public void clear();

	/**
	 * Stores the mapping center state to the filename asked for
	 * @param targetFile the name of the file where the state should be saved
	 */
	public void saveState(File targetFile);
	
	/**
	 * Restores the mapping center state from the specified file
	 * @param sourceFile the name of the file where a state is persisted
	 */
	public void restoreState(File sourceFile);
}
