/*
 * A callback with one no-argument method that signals a change.
 */
package com.dynatrace.diagnostics.browser.server;

public interface ChangeListener {
	void changed();
}
