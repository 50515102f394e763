package com.dynatrace.diagnostics.communication.tcp.protocol;

/**
 * Wire codes of the TCP communication protocol. Each byte value is sent on the socket as is, so
 * changing one breaks communication with peers that still use the old value. The groups sit in
 * ranges that do not overlap (0x01-0x04, 0x14-0x17, 0x28-0x2F, 0x65-0x66), so a code from one
 * group cannot be mistaken for a code from another. The establishment phrase is compared character
 * for character by the accepting side, so its text is part of the wire format too.
 */
public interface CommunicationProtocolConstants {

	// #################### message types are sent from CLIENT to SERVER ####################
	
	/**
	 * sent from client to endpoint-server to indicate that a new connection
	 * should be created.
	 */
	byte MESSAGETYPE_CONNECTION_HANDSHAKE = 0x01;

	/**
	 * sent from a connection-worker-thread of the client to the
	 * connection-worker-thread of the endpoint-server to indicate a normal
	 * {@link CommunicationRequest}.
	 */
	byte MESSAGETYPE_CONNECTION_REQUEST = 0x02;

	/**
	 * if the identifier for the connection cannot be read in a defined time, a
	 * ping is sent over the connection.<br>
	 * on a basic-priority connection, the ping just validates that the socket
	 * is still open.<br>
	 * on a reserve-priority connection, the ping keeps the connection reserved
	 * for a specific purpose.<br>
	 */
	byte MESSAGETYPE_CONNECTION_PING = 0x03;
	
	/**
	 * sent from client to endpoint-server to indicate that the connection
	 * should be closed.
	 */
	byte MESSAGETYPE_CONNECTION_CLOSE = 0x04;
	
	
	// #################### request types are used to make different types of requests that are mapped to a client session ####################
	
	/**
	 * used to do some kind of handshake for a client session - e.g. pass some authentication information
	 */
	byte REQUESTTYPE_SESSION_HANDSHAKE = 0x14;
	
	/**
	 * used to make a normal service request on an existing active client session
	 */
	byte REQUESTTYPE_SESSION_SERVICE_REQUEST = 0x15;
	
	/**
	 * allows to close a session - just to inform the server that we don't use this session at the moment anymore and that it can release this session
	 */
	byte REQUESTTYPE_SESSION_CLOSE = 0x16;
	
	/**
	 * used to keep an existing session on the server alive
	 */
	byte REQUESTTYPE_SESSION_KEEPALIVE = 0x17;
	
	
	// #################### progress report message types are sent from SERVER to CLIENT ####################
	
	/**
	 * unknown problem at the endpoint server
	 */
	byte PROGRESS_UNKNOWN = 0x28;
	
	/**
	 * server tells client that its send and receive worker threads have been
	 * started successfully and that communication can start now.
	 */
	byte PROGRESS_ACCEPTED = 0x29;
	
	/**
	 * server tells client that it is still alive and working on the request.
	 */
	byte PROGRESS_PING = 0x2A;
	
	/**
	 * server sent a progress-information-update to the client.
	 */
	byte PROGRESS_UPDATE = 0x2B;
	
	/**
	 * request has been finished by server.
	 */
	byte PROGRESS_FINISHED = 0x2C;

	/**
	 * error while processing on server - should be followed by a matching other ProgressReport-byte or the connection will be closed
	 */
	byte PROGRESS_ERROR = 0x2D;

	/**
	 * server tells client that it should cancel handling the request.
	 */
	byte PROGRESS_CANCELED = 0x2E;
	
	/**
	 * server tells client that the message was read and the behavior was executed
	 */
	byte PROGRESS_CONTINUE = 0x2F;
	
	// #################### generic response message types ####################
	
	/**
	 * generic OK-response
	 */
	byte GENERIC_RESPONSE_OK = 0x65;
	
	/**
	 * generic ERROR-response
	 */
	byte GENERIC_RESPONSE_ERROR = 0x66;
	
	// #################### other constants ####################
	
	/**
	 * the connection establishment phrase that is sent by
	 * the client
	 */
	String CONNECTION_ESTABLISHMENT_PHRASE = "dynatrace.com";
	
	String HEADERFIELDNAME_SO_TIMEOUT = "soTimeout";
	
}
