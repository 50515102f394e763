/*
 * Loads a Session and reports whether its source is still live.
 */
package com.dynatrace.diagnostics.browser.server.model;

public interface SessionFactory {

	public Session load();

	public boolean isAlive();
}
