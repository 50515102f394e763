/*
 * Each connector works in either active or passive mode and can be started and stopped.
 * Established connections go to the one listener set on it.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.Mode;

import java.io.Closeable;
import java.io.IOException;

/**
 * Generic interface for both the active- and passive-mode connector.
 */
public interface Connector extends Closeable {

	Mode getMode();

	boolean isActive();

	boolean isPassive();

	void setConnectionListener(ConnectorListener connectorListener);

	ConnectorListener getConnectorListener();

	void start();

	void stop();

	void notifyConnectorListenerConnectionEstablished(Connection connection) throws IOException;
}
