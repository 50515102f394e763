package com.dynatrace.diagnostics.sdk.resources;

/**
 * Checks that UI resources are loaded in the UI thread.
 */
public interface UiThreadChecker {

	/**
	 * @throws IllegalStateException if the calling thread is not the UI thread (checkers that check)
	 */
	void assertUiThread();
}
