/*
 * A connector that opens a connection from a config, given an expected endpoint id and direction,
 * a priority and a durability, and a flag that controls whether listeners are notified.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;

import java.io.IOException;
import java.util.UUID;

public interface ActiveConnector extends Connector {

	public Connection connect(
		ConnectionConfig config,
		UUID expectedEndpointId,
		Direction expectedDirection,
		Priority priority,
		Durability durability,
		boolean notifyListeners
	) throws IOException;

}
