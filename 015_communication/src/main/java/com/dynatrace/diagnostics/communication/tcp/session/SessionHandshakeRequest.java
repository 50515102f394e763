/*
 * Runs the client side of the session handshake over one connection and returns the new Session,
 * or null on failure. A pre-init exchange returns connection limits, or null when the remote side
 * already has a session. The optional SessionInitializer runs next, and a post-init exchange
 * combines both sides' verdicts. On success the session is registered, and depending on the
 * protocol version further wire steps follow. These create the minimum connections, report
 * listener initialization and exchange broadcast acceptance. The order of reads and writes must
 * match the remote side exactly.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationLayerProtocol;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Request that returns the created Session, so it runs through the same request machinery as
 * other requests.
 */
class SessionHandshakeRequest implements Request<Session> {

	private static final Logger logger = Logger.getLogger(SessionHandshakeRequest.class.getName());

	private final SessionType type;
	private final UUID sessionId;
	private final ManagedSessionManager sessionManager;

	/**
	 * No null checks here, but a null sessionId fails later in the SessionCreationInformation
	 * constructor with IllegalArgumentException.
	 */
	SessionHandshakeRequest(UUID sessionId, SessionType type, ManagedSessionManager sessionManager) {
		this.type = type;
		this.sessionManager = sessionManager;
		this.sessionId = sessionId;
	}

	@Override
	public Session executeRequestResponse(Connection connection) throws IOException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "executing pre-init session handshake request on connection[" + connection + "]...");
		}
		CommunicationLayerProtocol communicationLayerProtocol = connection.getConnectionCreationInformation().getCommunicationLayerProtocol();
    	// The returned array is ordered max outbound, max inbound, min outbound, min inbound, as
    	// the reads below take it.
    	int[] maxNrOfConnections = communicationLayerProtocol.doPreInitSessionHandshakeRequest(connection.getConnectionCreationInformation().getLocalEndpointId(),
					type, sessionId, connection.getDataOutput(), connection.getDataInput());

        if(maxNrOfConnections != null) {
            int maxNrOfOutboundConnections = maxNrOfConnections[0];
            int maxNrOfInboundConnections = maxNrOfConnections[1];
			int minNrOfOutboundConnections = maxNrOfConnections[2];
			int minNrOfInboundConnections = maxNrOfConnections[3];
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "...done executing pre-init session handshake request on connection[" + connection + "]");
            }

            // sessionId is passed both as the session id and as the connection key, and the remote
            // endpoint and local address come from the handshake connection.
            SessionCreationInformation sessionCreationInformation = new SessionCreationInformation(sessionId, sessionId, type,
                    connection.getConnectionCreationInformation().getRemoteEndpointId(), connection.getConnectionCreationInformation().getRemoteHost(), connection.getConnectionCreationInformation().getRemotePort(),
                    connection.getConnectionCreationInformation().getLocalEndpointId(), connection.getConnectionCreationInformation().getLocalHost(), connection.getConnectionCreationInformation().getLocalPort(),
					connection.getConnectionConfig(), false, communicationLayerProtocol);
            ManagedSession session = new DefaultSession(sessionManager, sessionCreationInformation);
            // Limits are configured before the initializer runs, so doSessionInit already sees a
            // configured connection status.
            session.getSessionConnectionStatus().configure(minNrOfInboundConnections, minNrOfOutboundConnections, maxNrOfInboundConnections, maxNrOfOutboundConnections, sessionManager.getConnectionManager().hasActiveConnector());

            // Defaults to true, so without an initializer the local side reports success in the
            // post-init step.
            boolean successful = true;
            if (sessionManager.getSessionInitializer() != null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "starting session initializer...");
                }
                try {
                    successful = sessionManager.getSessionInitializer().doSessionInit(session, connection);
                } catch (IOException e) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, "session initializer error: " + e.getMessage(), e);
                    }
                    // The failure is rethrown as CommunicationException, so the post-init exchange
                    // is never sent in this case.
                    throw new CommunicationException("session initializer error", e);
                }
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "no session initializer available");
                }
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "executing post-init session handshake request on connection[" + connection + "]...");
            }
            // Sent even when the local init failed, passing that result, and it returns the remote
            // side's decision on whether to create the session.
            boolean create = communicationLayerProtocol.doPostInitSessionHandshakeRequest(successful, connection.getDataOutput(), connection.getDataInput());
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "...done executing post-init session handshake request on connection[" + connection + "]");
            }

            // Both verdicts must be true; otherwise the DefaultSession built above is never added
            // to the manager and null is returned.
            if (successful && create) {

                // The handshake connection is registered with the session before the session
                // becomes visible through the manager.
                session.notifyConnectionAdded(connection);
                sessionManager.addSession(session);

                // protocols newer than 3.0.0 create the initial connections while the session is running
                if(connection.getConnectionCreationInformation().getCommunicationLayerProtocol().getVersion().isVersionGreater(Version.version_3_0_0_release)) {
                    // we need an ok for creating additional connections

                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "waiting for passive side to give ok for connection creation on session " + session + "...");
                    }
                    // Reached only when the protocol version is strictly greater than 3.0.0. This
                    // blocks until the remote side sends a boolean, and false skips all connection
                    // creation.
                    boolean readyToCreateConnections = connection.getDataInput().readBoolean();
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "received ok for connection creation on session " + session);
                    }

                    int nrOfCreatedConnections = 0;
                    if (readyToCreateConnections) {
                        if (!session.getSessionConnectionStatus().hasEnoughConnections()) {
							// Math.max clamps the count at 0, so a minimum of -1 or a count
							// already above the minimum creates nothing. Example: minimum 3 with 1
							// open gives 2 new Outbound connections.
							int nrOfOutboundConnectionsToCreate = Math.max(0, session.getSessionConnectionStatus().getMinNrOfOutboundConnections() - session.getSessionConnectionStatus().getNrOfOutboundConnections());
							for(int i = 0; i < nrOfOutboundConnectionsToCreate; i++) {
								session.addConnection(Direction.Outbound, Priority.Low, Durability.Static);
								nrOfCreatedConnections++;
							}
							// Inbound connections are computed only after the outbound loop has
							// finished. Both loops add low-priority static connections.
							int nrOfInboundConnectionsToCreate = Math.max(0, session.getSessionConnectionStatus().getMinNrOfInboundConnections() - session.getSessionConnectionStatus().getNrOfInboundConnections());
							for(int i = 0; i < nrOfInboundConnectionsToCreate; i++) {
								session.addConnection(Direction.Inbound, Priority.Low, Durability.Static);
								nrOfCreatedConnections++;
							}
                        }
                    }

                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "created " + nrOfCreatedConnections + " connections for session " + session);
                    }

					// The count is written even when it is 0, for example after a false ok, so the
					// remote side always gets one int in this branch.
					connection.getDataOutput().writeInt(nrOfCreatedConnections);
					connection.getDataOutput().flush();
                }

				// protocols from 3.1.0 on exchange whether the session manager listeners initialized the session
				if(connection.getConnectionCreationInformation().getCommunicationLayerProtocol().getVersion().isVersionGreaterOrEqual(Version.version_3_1_0_release)) {
					// Because 3.0.0 is excluded above but 3.1.0 is included here, a 3.0.0 protocol
					// skips both steps, while a version between them does only the connection
					// step. The listeners' result is sent, and the remote boolean that follows is
					// read and dropped.
					boolean initializedSuccessfully = sessionManager.notifySessionManagerListenersToInitializeSession(session);
					connection.getDataOutput().writeBoolean(initializedSuccessfully);
					connection.getDataOutput().flush();

					// read dummy answer, its value is ignored
					connection.getDataInput().readBoolean();
					// Reached only on protocol 3.1.0 or later, after the dummy answer, so
					// broadcast acceptance is exchanged as the last handshake step.
					sessionManager.exchangeBroadcastAcceptance(session, connection, true);
				}

				// successfully created session
                return session;
            } else {
                // Here successful being true means create was false, so the remote side declined.
                // Otherwise the local initializer returned false.
                if(successful) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.warning("unsuccessful session handshake for session - remote side canceled session initialization [session=" + session + "]");
                    }
                } else {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.warning("unsuccessful session handshake for session - session initialization was canceled locally [session=" + session + "]");
                    }
                }
            }
        } else { // abort - duplicate session
            // The pre-init step returned null, so no session object is built and the method falls
            // through to return null.
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "a session to this endpoint already exists on the remote side - reusing the existing session...");
            }
        }

        // session init unsuccessful
        return null;
	}

	@Override
	public String toString() {
		return SessionHandshakeRequest.class.getSimpleName();
	}

}
