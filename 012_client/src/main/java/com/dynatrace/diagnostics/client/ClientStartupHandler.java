package com.dynatrace.diagnostics.client;

/**
 * Lifecycle hooks. Each boolean result lets an implementation keep the main window hidden, cancel
 * the exit or stop the shutdown.
 */
public interface ClientStartupHandler {

	/**
	 * On startup handler. Method to implement for task which must be executed on startup before the client main window is visible.
	 * 
	 * @return whether the client main window should be visible
	 */
	boolean startup();

	/**
	 * On shutdown handler. Method to implement for task which must be executed on shutdown before the application exits.
	 * 
	 * @return whether the application should exit (if <code>false</code>, the application will not exit!)
	 */
	boolean shutdown();

	/**
	 * On restart handler. Method to implement for task which must be executed when the client performs a restart.
	 * 
	 * @return whether the application should be shut down
	 */
	boolean restart();

}
