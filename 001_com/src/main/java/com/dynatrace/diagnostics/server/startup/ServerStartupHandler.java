/*
 * Declares one startup hook that reports its outcome as a boolean.
 */
package com.dynatrace.diagnostics.server.startup;

public interface ServerStartupHandler {
	public boolean startup();
}
