package com.dynatrace.diagnostics.communication.tcp.session;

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
	public int getMinNrOfInboundConnections();

	/**
	 * The minimum number of outbound connections that are necessary for a session (defaults to -1 = no minimum)
	 * @return the minimum number of outbound connections
	 */
	public int getMinNrOfOutboundConnections();

	/**
	 * The maximum number of inbound connections for a session (defaults to -1 = no limit)
	 *
	 * @return the maximum number of inbound connections
	 */
	public int getMaxNrOfInboundConnections();

	/**
	 * The maximum number of outbound connections for a session (defaults to -1 = no limit)
	 *
	 * @return the maximum number of outbound connections
	 */
	public int getMaxNrOfOutboundConnections();

}
