/*
 * Declares the wire operations that one protocol version provides: a two-phase session handshake,
 * session close, connection request headers and footers, session requests, session keep-alive and
 * ping. Method names pair up across the two ends of a connection. The do... methods send and then
 * await a reply, while each write.../read... pair forms the two halves of one exchange.
 */
package com.dynatrace.diagnostics.communication.tcp.protocol;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.progress.SessionRequestType;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionDetails;
import com.dynatrace.diagnostics.communication.tcp.session.SessionRequestDetails;
import com.dynatrace.diagnostics.communication.tcp.session.SessionType;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.VersionRange;

import java.io.IOException;
import java.util.UUID;

public interface CommunicationLayerProtocol {

	/**
	 * The passive side's answer to a session handshake.
	 */
	enum HandshakeState {
		OK,
		SESSION_DECLINED
	}

	Version getVersion();

	/**
	 * Versions an instance may be built for; CommunicationLayerProtocol30 rejects any other
	 * version in its constructor.
	 */
	VersionRange getSupportedVersionRange();

	SessionDetails readPreInitSessionHandshakeRequest(DataInput input) throws IOException;

	void writePreInitSessionHandshakeResponse(DataOutput output, boolean ok, int maxNrOfOutboundConnections, int maxNrOfInboundConnections, int minNrOfOutboundConnections, int minNrOfInboundConnections) throws IOException;
	
	/**
	 * In CommunicationLayerProtocol30 the array holds max outbound, max inbound, min outbound and
	 * min inbound connection counts in that order, or is null when the peer answers with any other
	 * code.
	 */
	int[] doPreInitSessionHandshakeRequest(UUID localEndpointId, SessionType type, UUID sessionId, DataOutput output, DataInput input) throws IOException;

	boolean doPostInitSessionHandshakeRequest(boolean successful, DataOutput output, DataInput input) throws IOException;
	
	/**
	 * Reads the boolean that the other side sends from doPostInitSessionHandshakeRequest.
	 */
	boolean readPostInitSessionHandshakeRequest(boolean successful, Connection connection) throws IOException;

	void writePostInitSessionHandshakeResponse(boolean successful, Connection connection) throws IOException;

	void writeSessionCloseRequest(DataOutput output, Session session) throws IOException;

	void readSessionCloseResponse(DataInput input) throws IOException;

	UUID readSessionCloseRequest(DataInput input) throws IOException;

	void writeSessionCloseResponse(DataOutput output) throws IOException;

	void writeConnectionRequestHeader(DataOutput output, DataInput input, int soTimeout) throws IOException;

	void writeConnectionRequestFooter(DataOutput output, DataInput input) throws IOException;
	
	void doConnectionCloseRequest(Connection connection) throws IOException;

	/**
	 * Consumes only the type byte, leaving the rest of the request on the stream for the matching
	 * read method.
	 */
	byte readRequestType(Connection connection) throws IOException;

	SessionRequestDetails readSessionRequestHeader(Connection connection) throws IOException;

	/**
	 * Returns the peer's boolean answer, which the passive side writes with
	 * writeSessionRequestResponse.
	 */
	boolean writeSessionRequestHeader(DataOutput output, DataInput input, Session session, ServiceId serviceId, SessionRequestType sessionRequestType) throws IOException;

	void writeSessionRequestResponse(DataOutput dataOutput, boolean successful) throws IOException;

	/**
	 * Returns the peer's boolean reply, written by writeSessionKeepAliveResponse.
	 */
	boolean doSessionKeepAlive(Session session, Connection connection) throws IOException;

	UUID readSessionKeepAliveRequest(Connection connection) throws IOException;

	void writeSessionKeepAliveResponse(boolean alive, Connection connection) throws IOException;

	/**
	 * Returns the measured round-trip time in milliseconds.
	 */
	long doPing(Connection connection) throws IOException;
	

}
