/*
 * Supplies one shared header reader/writer and one shared connection handshaker for the TCP
 * protocol layer, plus a factory for per-version communication-layer protocols. The handshaker and
 * every created protocol use that same header reader/writer instance.
 */
package com.dynatrace.diagnostics.communication.tcp.protocol;

import com.dynatrace.diagnostics.communication.tcp.connection.DefaultSocketHeaderReaderWriter30;
import com.dynatrace.diagnostics.communication.tcp.connection.RequestHeader;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketHeaderReaderWriter;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.VersionRange;

public class CommunicationProtocols {

	private static final SocketHeaderReaderWriter<RequestHeader> SOCKET_HEADER_READER_WRITER = new DefaultSocketHeaderReaderWriter30();
	/**
	 * Declared after the reader/writer it wraps, because ConnectionHandshaker30 throws
	 * IllegalArgumentException when given null.
	 */
	private static final ConnectionHandshaker CONNECTION_HANDSHAKER = new ConnectionHandshaker30(SOCKET_HEADER_READER_WRITER);

	/**
	 * Each call builds a new range from the 3.0.0 release up to the current version.
	 */
	public static VersionRange getAvailableProtocolVersionRange() {
		return new VersionRange(com.dynatrace.diagnostics.util.modern.Version.version_3_0_0_release, com.dynatrace.diagnostics.util.modern.Version.current);
	}

	public static ConnectionHandshaker getConnectionHandshaker() {
		return CONNECTION_HANDSHAKER;
	}

	/**
	 * Each call creates a new object, always the 3.0 implementation, whatever version is passed;
	 * the version is only handed through to it.
	 */
	public static CommunicationLayerProtocol getCommunicationLayerProtocol(Version version) {
		return new CommunicationLayerProtocol30(SOCKET_HEADER_READER_WRITER, version);
	}
}
