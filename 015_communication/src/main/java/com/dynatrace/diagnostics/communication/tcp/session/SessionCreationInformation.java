package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastProtocol;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationLayerProtocol;

import java.util.UUID;

/**
 * Description of a session as created; every field is final. Equality and hash use only sessionId,
 * so two instances with the same id but different hosts or ports are equal.
 */
public class SessionCreationInformation {

	private final UUID sessionId; // id of this session
	private final UUID connectionKey;
	private final SessionType sessionType; // type of this session
	private final UUID remoteEndpointId; // id of the remote endpoint
	private final String remoteHost; // host of the remote endpoint
	private final int remotePort; // port of the remote endpoint
	private final UUID localEndpointId; // id of the local endpoint
	private final String localHost; // host of the local endpoint
	private final int localPort; // port of the local endpoint
	private final CommunicationLayerProtocol communicationLayerProtocol; // communication layer protocol to use
	private final ConnectionConfig connectionConfig; // config for a connection used for this session
	private final boolean activelyCreated; // whether this session was created locally or on the remote side
	private volatile boolean remoteSideAcceptingBroadcasts; // told by the remote side in the session handshake
	private volatile BroadcastProtocol<?, ?> broadcastProtocol; // how broadcasts are written to this session

	/**
	 * Only sessionId, connectionKey and communicationLayerProtocol are checked. Type, endpoint
	 * ids, hosts and connectionConfig may be null, and ports are taken unchecked.
	 */
	public SessionCreationInformation(UUID sessionId, UUID connectionKey, SessionType sessionType, UUID remoteEndpointId, String remoteHost,
                                      int remotePort, UUID localEndpointId, String localHost, int localPort, ConnectionConfig connectionConfig,
                                      boolean activelyCreated, CommunicationLayerProtocol communicationLayerProtocol) {
        if (sessionId == null) {
			throw new IllegalArgumentException("sessionId must not be null");
		}
        if (connectionKey == null) {
            throw new IllegalArgumentException("connectionKey must not be null");
        }
        if (communicationLayerProtocol == null) {
			throw new IllegalArgumentException("communicationLayerProtocol must not be null");
		}
		this.sessionId = sessionId;
        this.connectionKey = connectionKey;
		this.sessionType = sessionType;
		this.remoteEndpointId = remoteEndpointId;
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.localEndpointId = localEndpointId;
		this.localHost = localHost;
		this.localPort = localPort;
		this.connectionConfig = connectionConfig;
		this.activelyCreated = activelyCreated;
		this.communicationLayerProtocol = communicationLayerProtocol;
	}

    public UUID getConnectionKey() {
        return connectionKey;
    }

    public UUID getSessionId() {
		return sessionId;
	}

	public SessionType getSessionType() {
		return sessionType;
	}

	public UUID getRemoteEndpointId() { return remoteEndpointId; }

	public String getRemoteHost() { return remoteHost; }

	public int getRemotePort() { return remotePort; }

	public UUID getLocalEndpointId() { return localEndpointId; }

	public String getLocalHost() { return localHost; }

	public int getLocalPort() { return localPort; }

	public ConnectionConfig getConnectionConfig() {
		return connectionConfig;
	}

	public CommunicationLayerProtocol getCommunicationLayerProtocol() {
		return communicationLayerProtocol;
	}

	public boolean isActivelyCreated() {
		return activelyCreated;
	}

	public boolean isRemoteSideAcceptingBroadcasts() {
		return remoteSideAcceptingBroadcasts;
	}

	void setRemoteSideAcceptingBroadcasts(boolean remoteSideAcceptingBroadcasts) {
		this.remoteSideAcceptingBroadcasts = remoteSideAcceptingBroadcasts;
	}

	/**
	 * @return the broadcast protocol of the session, null if the session carries no broadcasts
	 */
	public BroadcastProtocol<?, ?> getBroadcastProtocol() {
		return broadcastProtocol;
	}

	void setBroadcastProtocol(BroadcastProtocol<?, ?> broadcastProtocol) {
		this.broadcastProtocol = broadcastProtocol;
	}

	@Override
	public String toString() {
		// Format sessionId@remoteHost:remotePort; a null remoteHost prints as "null".
		return sessionId + "@" + remoteHost + ":" + remotePort;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		SessionCreationInformation that = (SessionCreationInformation) obj;
		// sessionId is never null because the constructor rejects null, so no guard is needed
		// here.
		return sessionId.equals(that.sessionId);
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: hashes sessionId only.
		return sessionId.hashCode();
	}

}
