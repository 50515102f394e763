package com.dynatrace.diagnostics.server.pathpostprocessing;

import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.google.common.base.Optional;

import javax.annotation.Nullable;

/**
 * Post-processes {@link ProcessibleRootExecPath RootPaths} and {@link ProcessibleExecPath
 * ExecPaths}.
 */
public interface PathPostProcessor {

	/**
	 * Called once before analyzing a path. Any initialization can be done here.
	 *
	 * @param rootPath the path that is about to be analyzed.
	 * @return {@code true} if the path should be analyzed. {@code false} otherwise.
	 */
	boolean analyzeExecPathStart(ProcessibleRootExecPath rootPath);

	/**
	 * Called before starting to analyze an {@link ProcessibleExecPath}. Can be used
	 * to do any initialization required for analyzing the path.
	 *
	 * @param execPath
	 * @param parentNode Parent node of the path. May be null if {@code execPath} is a RootPath. 
	 */
	void analyzeSubPathStart(ProcessibleExecPath execPath, @Nullable ProcessibleExecPathNode parentNode);

	/**
	 * Analyzes a given execution path node. Paths linked from this node are traversed
	 * after calling this method.
	 *
	 * @param execPathNode node to analyze
	 */
	void analyzeExecPathNode(ProcessibleExecPathNode execPathNode);

	/**
	 * Called after analyzing an {@link ProcessibleExecPath}. Can be used
	 * to do any finishing work or counting here.
	 *
	 * @param execPath the  {@link ProcessibleExecPath} that was analyzed.
	 * @param parentNode Parent node of the path. May be null if {@code execPath} is a RootPath. 
	 */
	void analyzeSubPathEnd(ProcessibleExecPath execPath, @Nullable ProcessibleExecPathNode parentNode);

	/**
	 * Called once when analysis of an {@link ProcessibleRootExecPath} is finished.
	 * Allows to do any required final actions on a path.
	 *
	 * @param rootPath the path that was analyzed.
	 */
	void analyzeExecPathEnd(ProcessibleRootExecPath rootPath);
	
	/**
	 * Get listener for profile changes. If the processor holds at any time profile-specific data, it has to be ensured
	 * that the data is cleared when a profile changes (especially when a system profile is deleted) to avoid memory leaks.
	 * This is done via the returned {@link SystemProfileChangeListener}.
	 * @return a listener for changes in system profiles
	 */
	Optional<SystemProfileChangeListener> getSystemProfileChangeListener();
}
