package com.dynatrace.diagnostics.server.interfaces;

/**
 * Lets long running memory dump analyses ask whether the server still has memory to go on.
 */
public interface ServerMemoryStatusAccess {

	/**
	 * @return false when the server runs short of memory and the analysis should stop
	 */
	boolean isMemoryStatusOk();
}
