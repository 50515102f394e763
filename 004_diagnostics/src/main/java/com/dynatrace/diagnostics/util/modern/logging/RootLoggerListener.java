package com.dynatrace.diagnostics.util.modern.logging;

/**
 * Provides a guarantee that an object can be informed about the Root Logger has been activated.
 * <br>
 * A single instance is notified only once, after which it is no longer referenced by the RootLogger.
 * @see RootLogger#addRootLoggerListener(RootLoggerListener)
 */
public interface RootLoggerListener {

	/**
	 * Method that is invoked when the root logger activated.
	 * @see RootLogger
	 */
	void rootLoggerInitialized();
}
