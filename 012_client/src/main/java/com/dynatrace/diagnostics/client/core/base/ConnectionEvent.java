/*
 * Carries no data; an instance is only passed to connect or disconnect.
 */
package com.dynatrace.diagnostics.client.core.base;

public class ConnectionEvent {

	public ConnectionEvent() { /* empty */
	}
}
