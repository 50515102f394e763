package com.dynatrace.diagnostics.util.threads;

/**
 * A {@link Runnable} that has a name, e.g. to name the thread that runs it.
 */
public interface NamedRunnable extends Runnable {

	/**
	 * @return the name of this runnable
	 */
	String getName();
}
