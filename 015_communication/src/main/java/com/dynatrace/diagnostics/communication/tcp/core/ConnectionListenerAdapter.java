/*
 * Implements both ConnectionListener callbacks as empty methods, so subclasses override only the
 * one they need.
 */
package com.dynatrace.diagnostics.communication.tcp.core;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

public abstract class ConnectionListenerAdapter implements ConnectionListener {
	
	@Override
	public void notifyPreRequest(Connection connection) throws IOException {
	}
	
	@Override
	public void notifyPostRequest(Connection connection) throws IOException {
	}
	
}
