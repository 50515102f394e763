/*
 * An immutable record of how one connection was created: its ids, direction, priority, durability,
 * both endpoints, configuration, protocol and version-check result. The constructor rejects only a
 * null connection key or protocol and stores every other argument as given. Equality and hashing
 * use the connection id alone, so instances are matched by that id wherever they are compared or
 * hashed. The durability recorded here lets a connection checker close idle dynamic connections
 * rather than ping them.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationLayerProtocol;
import com.dynatrace.diagnostics.util.modern.VersionCheckResult;

import java.util.UUID;

/**
 * Information (primarily endpoint references) about a specific connection,
 * depending on its direction.
 */
@SuppressWarnings("boxing")
public class ConnectionCreationInformation {

	private final UUID connectionId;
	private final UUID connectionKey;
	private final Direction direction;
	private final Priority priority;
	private final Durability durability;

	private final UUID remoteEndpointId;
	private final String remoteHost;
	private final int remotePort;

	private final UUID localEndpointId;
	private final String localHost;
	private final int localPort;

	private final ConnectionConfig connectionConfig;
	private final CommunicationLayerProtocol communicationLayerProtocol;
	private final boolean activelyCreated;
	private final VersionCheckResult versionCheckResult;

	/**
	 * Only connectionKey and communicationLayerProtocol are checked; any other reference may be
	 * null, and ports are stored without any range check.
	 */
	public ConnectionCreationInformation(UUID connectionId, UUID connectionKey, Direction direction, Priority priority,
			Durability durability, UUID remoteEndpointId, String remoteHost, int remotePort, UUID localEndpointId,
			String localHost, int localPort, ConnectionConfig connectionConfig, boolean activelyCreated,
			CommunicationLayerProtocol communicationLayerProtocol, VersionCheckResult versionCheckResult) {
		if (connectionKey == null) {
			throw new IllegalArgumentException("connectionKey must not be null");
		}
		if (communicationLayerProtocol == null) {
			throw new IllegalArgumentException("communicationLayerProtocol must not be null");
		}

		this.connectionId = connectionId;
		this.connectionKey = connectionKey;
		this.direction = direction;
		this.priority = priority;
		this.durability = durability;
		this.remoteEndpointId = remoteEndpointId;
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.localEndpointId = localEndpointId;
		this.localHost = localHost;
		this.localPort = localPort;
		this.connectionConfig = connectionConfig;
		this.activelyCreated = activelyCreated;
		this.communicationLayerProtocol = communicationLayerProtocol;
		this.versionCheckResult = versionCheckResult;
	}

	/**
	 * @return the versions both sides offered and the one the connection uses
	 */
	public VersionCheckResult getVersionCheckResult() {
		return versionCheckResult;
	}

	public CommunicationLayerProtocol getCommunicationLayerProtocol() {
		return communicationLayerProtocol;
	}

	public UUID getConnectionKey() {
		return connectionKey;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public Direction getDirection() {
		return direction;
	}

	public Priority getPriority() {
		return priority;
	}

	public Durability getDurability() {
		return durability;
	}

	public UUID getRemoteEndpointId() {
		return remoteEndpointId;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public UUID getLocalEndpointId() {
		return localEndpointId;
	}

	public String getLocalHost() {
		return localHost;
	}

	public int getLocalPort() {
		return localPort;
	}

	public ConnectionConfig getConnectionConfig() {
		return connectionConfig;
	}

	public boolean isActivelyCreated() {
		return activelyCreated;
	}

	/**
	 * Compares against the enum constant by identity, so a null direction makes both isInbound and
	 * isOutbound return false.
	 */
	public boolean isInbound() {
		return getDirection() == Direction.Inbound;
	}

	public boolean isOutbound() {
		return getDirection() == Direction.Outbound;
	}

	@Override
	public String toString() {
		// Produces the connection id and direction joined by a colon, with no endpoint details.
		return connectionId + ":" + direction; //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		ConnectionCreationInformation that = (ConnectionCreationInformation) o;

		// Only the connection id decides equality; two instances with the same id but different
		// keys, endpoints or protocols are equal.
		return connectionId.equals(that.connectionId);
	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals, which keeps the hash contract consistent.
		return connectionId.hashCode();
	}
}
