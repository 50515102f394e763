package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

/**
 * Listener for PurePath execution path events.
 */
public interface ExecPathListener {
	// called at root (sub) execution path start
	public void analyzeExecPathStart(ProcessibleRootExecPath execPath);

	// called at sub-path start/end
	void analyzeSubPathStart(ProcessibleExecPath execPath, ProcessibleExecPathNode currentNode);

	/**
	 * 
	 * @param eventRecord the execution path node to analyze
	 */
	void analyzeExecPathNode(ProcessibleExecPathNode eventRecord);

	/**
	 * Called when a sub-path finishes; pairs with analyzeSubPathStart.
	 */
	void analyzeSubPathEnd(ProcessibleExecPath execPath, ProcessibleExecPathNode currentNode);
	
	/**
	 * Ends the root path begun by analyzeExecPathStart; it receives no path argument.
	 */
	void analyzeExecPathEnd();
	
}
