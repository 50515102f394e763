/*
 * Declares the operations a connection manager offers beyond ConnectionManager: access to the
 * active and passive connectors and the communication timer, creation of connections from a
 * config, and lookup of outbound and inbound connections by component id, each through its own
 * ConnectionAdmin, plus I/O statistics looked up by key.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.session.CommunicationTimer;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.io.IoStats;

import java.io.IOException;
import java.util.UUID;

public interface ManagedConnectionManager extends ConnectionManager {

	public ActiveConnector getActiveConnector();

	public PassiveConnector getPassiveConnector();

	public CommunicationTimer getCommunicationTimer();

	/**
	 * Direction, Priority and Durability fix the new connection's kind and handling, and opening
	 * it may fail with an IOException.
	 */
	public Connection createConnection(ConnectionConfig connectionConfig, UUID componentId, Direction direction,
			Priority priority, Durability durability) throws IOException;

	public Connection getOutboundConnection(UUID componentId);

	/**
	 * Unlike the one-argument variant, this lookup takes a priority, a Cancelable and a fetch
	 * timeout.
	 */
	public Connection getOutboundConnection(UUID componentId, Priority priority, Cancelable cancelable, long fetchTimeout);

	public ConnectionAdmin getOutboundConnectionAdmin();

	public ConnectionAdmin getInboundConnectionAdmin();

	public Connection getInboundConnection(UUID uuid);

	public void setActiveConnector(ActiveConnector activeConnector);

	public void setPassiveConnector(PassiveConnector passiveConnector);

	public IoStats getIoStats(Object key);
}
