/*
 * A refreshable element that connects and disconnects on events and reports whether it is attached
 * or working offline.
 */
package com.dynatrace.diagnostics.client.core.base;

public interface Connectable extends Refreshable {

	public Connectable getConnectable();

	public boolean isAttached();

	public boolean isWorkOffline();

	public void connect(ConnectionEvent event);

	public void disconnect(ConnectionEvent event);
}
