package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastProtocol;
import com.dynatrace.diagnostics.communication.tcp.broadcast.Broadcaster;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationLayerProtocol;
import com.dynatrace.diagnostics.communication.tcp.protocol.MaximumConnections;
import com.dynatrace.diagnostics.util.modern.Version;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

/**
 * Hook for the handshake. doSessionInit runs on the side executing SessionHandshakeRequest, and
 * its result is sent in the post-init step. Returning false ends the handshake without a session.
 * An IOException is rethrown as CommunicationException before post-init.
 */
public interface SessionInitializer {

	/**
	 * Performs the initialization of a session.
	 * This is the place to setup the relations between session, connection and services.
	 * This method requires the remote side to run the handleSessionInit() method of its SessionInitializer.
	 *
	 * @param session the session to be initialized
	 * @param connection the connection on which the session is established
	 * @return true, if the session initialization was successful, otherwise false
	 * @throws IOException if a communication error occurs
	 */
	public boolean doSessionInit(Session session, Connection connection) throws IOException;

	/**
	 * Allows the remote side to handle the session initialization of doSessionInit().
	 * The user of the SessionInitializer is responsible for making the remote side run this method if doSessionInit() is run.
	 *
	 * @param session the session to be initialized
	 * @param connection the connection on which the session is established
	 * @return true, if the session initialization was successful, otherwise false
	 * @throws IOException if a communication error occurs
	 */
	public boolean handleSessionInit(Session session, Connection connection) throws IOException;

	/**
	 * The minimum number of inbound connections that are necessary for a session (defaults to -1 = no minimum)
	 * @return the minimum number of inbound connections
	 */
	public default int getMinNrOfInboundConnections() {
		return -1;
	}

	/**
	 * The minimum number of outbound connections that are necessary for a session (defaults to -1 = no minimum)
	 * @return the minimum number of outbound connections
	 */
	public default int getMinNrOfOutboundConnections() {
		return -1;
	}

	/**
	 * The maximum number of inbound connections for a session (defaults to -1 = no limit)
	 *
	 * @return the maximum number of inbound connections
	 */
	public default int getMaxNrOfInboundConnections() {
		return -1;
	}

	/**
	 * The maximum number of outbound connections for a session (defaults to -1 = no limit)
	 *
	 * @return the maximum number of outbound connections
	 */
	public default int getMaxNrOfOutboundConnections() {
		return -1;
	}

	/**
	 * The connection limits the passive side grants a session of the type (defaults to the limits
	 * above).
	 */
	public default MaximumConnections getMaximumConnections(SessionType type) {
		return new MaximumConnections(getMaxNrOfOutboundConnections(), getMaxNrOfInboundConnections(), getMinNrOfOutboundConnections(), getMinNrOfInboundConnections());
	}

	/**
	 * Whether the passive side accepts a session of the type (defaults to accepting all).
	 */
	public default CommunicationLayerProtocol.HandshakeState isSessionAllowed(SessionType type) {
		return CommunicationLayerProtocol.HandshakeState.OK;
	}

	/**
	 * Whether this side takes broadcast messages on the session; the other side learns it in the
	 * handshake (defaults to none).
	 */
	public default boolean isLocalSideAcceptingBroadcasts(Session session) {
		return false;
	}

	/**
	 * Adds the listeners that react on the session's broadcasts, once the session exists.
	 */
	public default void addBroadcastListenersToSession(Session session) {
	}

	/**
	 * @return how broadcast messages are written to and read from the session, null if the
	 *         session carries none
	 */
	public default BroadcastProtocol<?, ?> getBroadcastProtocol(Version version, Session session) {
		return null;
	}

	/**
	 * @return the listener that serves the session's broadcast service, null if there is none
	 */
	public default ServiceListener createBroadcastServiceListener(Session session, Broadcaster broadcaster) {
		return null;
	}

	/**
	 * @return the broadcaster of the session manager, null if it sends no broadcasts
	 */
	public default Broadcaster createBroadcaster() {
		return null;
	}
}
