/*
 * Implements the 3.x wire protocol. Each exchange is a fixed sequence of type bytes, ints,
 * booleans, strings and UUIDs, read back by the peer in the same order they were written.
 * Connection-level requests (connect, ping, close) are framed as typed request headers through a
 * SocketHeaderReaderWriter, while session-level messages are written directly to the stream. The
 * connection's protocol version decides whether a session request carries the session id on the
 * wire. Instances can only be built for versions inside the supported range.
 */
package com.dynatrace.diagnostics.communication.tcp.protocol;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.DefaultRequestHeader;
import com.dynatrace.diagnostics.communication.tcp.connection.RequestHeader;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.progress.SessionRequestType;
import com.dynatrace.diagnostics.communication.tcp.session.DefaultSessionDetails;
import com.dynatrace.diagnostics.communication.tcp.session.DefaultSessionRequestDetails;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionDetails;
import com.dynatrace.diagnostics.communication.tcp.session.SessionRequestDetails;
import com.dynatrace.diagnostics.communication.tcp.session.SessionType;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketHeaderReaderWriter;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.VersionRange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommunicationLayerProtocol30 implements CommunicationLayerProtocol {

	private static final Logger logger = Logger.getLogger(CommunicationLayerProtocol30.class.getName());

	private final SocketHeaderReaderWriter<RequestHeader> socketHeaderReaderWriter;
	/**
	 * Spans from the 3.0.0 release up to the current version, and the constructor throws
	 * IllegalArgumentException for any version outside it.
	 */
	private final VersionRange supportedVersionRange = new VersionRange(Version.version_3_0_0_release, Version.current);
	private final Version version;

	/* package */ CommunicationLayerProtocol30(SocketHeaderReaderWriter<RequestHeader> socketHeaderReaderWriter, Version version) {
		if (!this.supportedVersionRange.contains(version)) {
			throw new IllegalArgumentException("supported version range '" + this.supportedVersionRange + "'does not support given version '" + version + "'");
		}
		this.socketHeaderReaderWriter = socketHeaderReaderWriter;
		this.version = version;
	}

	public Version getVersion() {
		return version;
	}

	public VersionRange getSupportedVersionRange() {
		return this.supportedVersionRange;
	}

	/**
	 * Reads fields in the order doPreInitSessionHandshakeRequest writes them after its type byte:
	 * type name, session id, then the sender's endpoint id. That byte must already have been
	 * consumed, and an unknown type name makes valueOf throw.
	 */
	public SessionDetails readPreInitSessionHandshakeRequest(DataInput input) throws IOException {
		SessionType type = SessionType.valueOf(DataIOUtil.readString(input));
		UUID sessionId = DataIOUtil.readUuid(input);
		UUID remoteEndpointId = DataIOUtil.readUuid(input);
		return new DefaultSessionDetails(sessionId, type, remoteEndpointId);
	}

	public void writePreInitSessionHandshakeResponse(DataOutput output, boolean ok, int maxNrOfOutboundConnections, int maxNrOfInboundConnections, int minNrOfOutboundConnections, int minNrOfInboundConnections) throws IOException {
		// Code 101 is followed by exactly four ints in the order that
		// doPreInitSessionHandshakeRequest reads them back; code 102 is sent with no payload.
		if (ok) {
			output.writeByte((byte) 101);
			output.writeInt(maxNrOfOutboundConnections);
			output.writeInt(maxNrOfInboundConnections);
			output.writeInt(minNrOfOutboundConnections);
			output.writeInt(minNrOfInboundConnections);
		} else {
			output.writeByte((byte) 102);
		}
		output.flush();
	}

	public int[] doPreInitSessionHandshakeRequest(UUID localEndpointId, SessionType type, UUID sessionId, DataOutput output, DataInput input) throws IOException {
		output.writeByte((byte) 20);
		DataIOUtil.writeString(output, type.name());
		DataIOUtil.writeUuid(output, sessionId);
		DataIOUtil.writeUuid(output, localEndpointId);
		output.flush();

		byte responseType = input.readByte();
		// Any code other than 101 returns null without reading further, which matches the bare 102
		// that the decline path writes.
		if (responseType == 101) {
			int maxNrOfOutboundConnections = input.readInt();
			int maxNrOfInboundConnections = input.readInt();
			int minNrOfOutboundConnections = input.readInt();
			int minNrOfInboundConnections = input.readInt();
			return new int[]{maxNrOfOutboundConnections, maxNrOfInboundConnections, minNrOfOutboundConnections, minNrOfInboundConnections};
		} else {
			return null;
		}
	}
	
	/**
	 * Sends this side's result, then blocks for the peer's boolean, which
	 * writePostInitSessionHandshakeResponse supplies.
	 */
	public boolean doPostInitSessionHandshakeRequest(boolean successful, DataOutput output, DataInput input) throws IOException {
		output.writeBoolean(successful);
		output.flush();
		return input.readBoolean();
	}
	
	/**
	 * The successful argument is not used; only the peer's boolean decides the result.
	 */
	public boolean readPostInitSessionHandshakeRequest(boolean successful, Connection connection) throws IOException {
		return connection.getDataInput().readBoolean();
	}

	public void writePostInitSessionHandshakeResponse(boolean successful, Connection connection) throws IOException {
		connection.getDataOutput().writeBoolean(successful);
		connection.getDataOutput().flush();
	}

	/**
	 * Does not flush, so the caller must flush before waiting in readSessionCloseResponse.
	 */
	public void writeSessionCloseRequest(DataOutput output, Session session) throws IOException {
		output.writeByte((byte) 22);
		DataIOUtil.writeUuid(output, session.getSessionId());
	}

	/**
	 * Anything but 101 is logged at SEVERE and thrown as a CommunicationException.
	 */
	public void readSessionCloseResponse(DataInput input) throws IOException {
		byte responseType = input.readByte();
		if (responseType != 101) {
			String msg = "error during session close request - response code not OK (response was '" + responseType + "')";
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, msg);
			}
			throw new CommunicationException(msg);
		}
	}

	/**
	 * Reads only the UUID, so the type byte that writeSessionCloseRequest put in front of it must
	 * already have been read.
	 */
	public UUID readSessionCloseRequest(DataInput input) throws IOException {
		return DataIOUtil.readUuid(input);
	}

	public void writeSessionCloseResponse(DataOutput output) throws IOException {
		output.writeByte((byte) 101);
		output.flush();
	}

	public void writeConnectionRequestHeader(DataOutput output, DataInput input, int soTimeout) throws IOException {
		RequestHeader requestHeader = new DefaultRequestHeader((byte) 2);
		// The timeout field is sent only when it is positive and differs from 300000. For example,
		// 60000 becomes a 4-byte big-endian field, while 0 or 300000 send a header without it.
		if (soTimeout > 0 && soTimeout != 300000) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(soTimeout);
			dos.close();
			baos.close();
			requestHeader.addField("soTimeout", baos.toByteArray());
		}
		socketHeaderReaderWriter.writeHeader(requestHeader, output, input);
	}

	public void writeConnectionRequestFooter(DataOutput output, DataInput input) throws IOException {
		socketHeaderReaderWriter.writeFooter(output, input);
	}

	public void doConnectionCloseRequest(Connection connection) throws IOException {
		DataOutput output = connection.getDataOutput();
		DataInput input = connection.getDataInput();

		// After this header the method expects no reply data. Any byte or an IOException (end of
		// stream or the 10000 ms timeout) both end the wait, and the exception is swallowed.
		RequestHeader requestHeader = new DefaultRequestHeader((byte) 4);
		socketHeaderReaderWriter.writeHeader(requestHeader, output, input);
		output.flush();

		// wait for the remote side to close the connection
		try {
			// Leaves the socket's timeout at 10000 ms after return.
			connection.getDataSocket().getSocket().setSoTimeout(10000);
			input.readByte();
		} catch (IOException e) {
			// this is expected
		}
	}

	public byte readRequestType(Connection connection) throws IOException {
		return connection.getDataInput().readByte();
	}

	public SessionRequestDetails readSessionRequestHeader(Connection connection) throws IOException {
		DataInput input = connection.getDataInput();

		UUID sessionId;

		// The branch uses the connection's negotiated protocol version, not this instance's
		// version, so both ends agree on whether the UUID is on the wire.
		if (connection.getConnectionCreationInformation().getCommunicationLayerProtocol().getVersion().isVersionLess(Version.version_3_0_1_release)) {
			// older protocol versions send the session id explicitly
			sessionId = DataIOUtil.readUuid(input);
		} else {
			// From 3.0.1 on, the connection key serves as the session id, with nothing read for
			// it.
			sessionId = connection.getConnectionCreationInformation().getConnectionKey();
		}

		// Unknown service or request type names make valueOf throw.
		ServiceId serviceId = ServiceId.valueOf(DataIOUtil.readString(input));
		SessionRequestType sessionRequestType = SessionRequestType.valueOf(DataIOUtil.readString(input));
		return new DefaultSessionRequestDetails(sessionId, serviceId, sessionRequestType);
	}

	public boolean writeSessionRequestHeader(DataOutput output, DataInput input, Session session, ServiceId serviceId, SessionRequestType sessionRequestType) throws IOException {
		output.writeByte((byte) 21);

		// Mirrors the version check in readSessionRequestHeader, so the UUID is written exactly
		// when the reader expects it.
		if (session.getSessionCreationInformation().getCommunicationLayerProtocol().getVersion().isVersionLess(Version.version_3_0_1_release)) {
			DataIOUtil.writeUuid(output, session.getSessionId());
		}

		DataIOUtil.writeString(output, serviceId.name());
		DataIOUtil.writeString(output, sessionRequestType.name());
		output.flush();
		return input.readBoolean();
	}

	/**
	 * Does not flush; the boolean reaches the waiting writeSessionRequestHeader only once the
	 * caller flushes.
	 */
	public void writeSessionRequestResponse(DataOutput dataOutput, boolean successful) throws IOException {
		dataOutput.writeBoolean(successful);
	}

	/**
	 * Writes type byte 23 and the session id, then blocks for the peer's boolean from
	 * writeSessionKeepAliveResponse.
	 */
	public boolean doSessionKeepAlive(Session session, Connection connection) throws IOException {
		connection.getDataOutput().writeByte((byte) 23);
		DataIOUtil.writeUuid(connection.getDataOutput(), session.getSessionId());
		connection.getDataOutput().flush();
		return connection.getDataInput().readBoolean();
	}

	public UUID readSessionKeepAliveRequest(Connection connection) throws IOException {
		return DataIOUtil.readUuid(connection.getDataInput());
	}

	public void writeSessionKeepAliveResponse(boolean alive, Connection connection) throws IOException {
		connection.getDataOutput().writeBoolean(alive);
		connection.getDataOutput().flush();
	}

	public long doPing(Connection connection) throws IOException {
		long start = TimeProvider.currentTimeMillis();
		RequestHeader requestHeader = new DefaultRequestHeader((byte) 3);
		socketHeaderReaderWriter.writeHeader(requestHeader, connection.getDataOutput(), connection.getDataInput());
		connection.getDataOutput().flush();
		// Only the arrival of this byte matters, not its value. The footer is written after timing
		// stops, so its cost is not part of the returned time.
		connection.getDataInput().readByte(); // for blocking
		long elapsed = TimeProvider.currentTimeMillis() - start;
		socketHeaderReaderWriter.writeFooter(connection.getDataOutput(), connection.getDataInput());
		return elapsed;
	}
}
