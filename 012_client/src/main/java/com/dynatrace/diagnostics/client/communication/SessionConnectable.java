/*
 * Contract for objects that open, close and report the state of one session connection.
 */
package com.dynatrace.diagnostics.client.communication;

public interface SessionConnectable {

	public boolean isCurrentlyConnecting();
	public boolean isConnected();
	public SessionConnectionJob connect(ConnectEvent e);
	public void connect();
	public void close();
	
}
