/*
 * Base for connectors that holds a fixed Mode and an optional listener. isActive and isPassive
 * compare that mode, and each established connection is passed to the listener together with this
 * connector.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.Mode;

import java.io.IOException;

public abstract class AbstractConnector implements Connector {

	//
	// Members
	//

	private final Mode mode;
	private ConnectorListener connectorListener;

	//
	// Constructors
	//

	protected AbstractConnector(Mode mode) {
		this.mode = mode;
	}

	//
	// Connector Implementation
	//

	@Override
	public Mode getMode() {
		return this.mode;
	}

	@Override
	public boolean isActive() {
		return this.mode == Mode.Active;
	}

	@Override
	public boolean isPassive() {
		return this.mode == Mode.Passive;
	}

	@Override
	public void setConnectionListener(ConnectorListener connectorListener) {
		this.connectorListener = connectorListener;
	}

	@Override
	public ConnectorListener getConnectorListener() {
		return this.connectorListener;
	}

	@Override
	public void notifyConnectorListenerConnectionEstablished(Connection connection)
		throws IOException {
		// Does nothing when no listener is set or the connection is null, so callers need not
		// check first; an IOException from the listener reaches the caller.
		if ((connectorListener != null) && (connection != null)) {
			connectorListener.connectionEstablished(connection, this);
		}
	}
}
