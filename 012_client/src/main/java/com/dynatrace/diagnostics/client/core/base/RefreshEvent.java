/*
 * The event passed to refresh, with an optional public data payload that is null by default.
 */
package com.dynatrace.diagnostics.client.core.base;

public class RefreshEvent {

	public Object data = null;

	public RefreshEvent() { /* empty */
	}
}
