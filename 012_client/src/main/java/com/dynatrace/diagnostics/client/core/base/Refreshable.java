/*
 * An element that reports whether refreshing is offered and refreshes on an event.
 */
package com.dynatrace.diagnostics.client.core.base;

public interface Refreshable {

	public boolean isRefreshOptionEnabled();

	public void refresh(RefreshEvent event);
}
