package com.dynatrace.diagnostics.core.datacenter;

/**
 * Interface implemented by components that need to know about finishing ExecPaths.
 */
public interface ExecPathStateListenerInterface {

	/**
	 * method called when this path is finished
	 */
	void execPathFinished(ExecPath execPath);

	void notifyPurePathCompleted(RootExecPath rootPath);
	
}
