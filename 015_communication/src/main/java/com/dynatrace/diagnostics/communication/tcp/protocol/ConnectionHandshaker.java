package com.dynatrace.diagnostics.communication.tcp.protocol;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation;
import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.sdk.io.DataSocket;
import com.dynatrace.diagnostics.util.modern.VersionCheckResult;
import com.dynatrace.diagnostics.util.modern.VersionRange;

import java.io.IOException;
import java.util.UUID;

/**
 * Both halves of connection setup. The initiating side calls the do... methods and the accepting
 * side calls the matching handle/read/write methods. The connection handshake takes the negotiated
 * compression mode and the version check result as inputs, so both exchanges come before it on the
 * same socket.
 */
public interface ConnectionHandshaker {
	/**
	 * Returns the compression mode both sides agreed on; 0 means no compression.
	 */
	int doPreConnectionHandshakeRequest(DataSocket dataSocket, ConnectionConfig connectionConfig) throws IOException;
	/**
	 * Accepting side. Reads the establishment phrase, which the initiator writes first.
	 */
	boolean isDynatraceConnection(DataSocket dataSocket) throws IOException;
	/**
	 * Accepting side. Answers compression proposals until one works here and returns that mode.
	 */
	int handlePreConnectionHandshakeRequest(DataSocket dataSocket) throws IOException;

	/**
	 * Reads the connection handshake immediately after the socket connect
	 *
	 * @param socket
	 * @param localEndpointId
	 * @param versionCheckResult
	 * @param compressionMode
	 * @return the information needed to create the connection
	 * @throws IOException
	 */
	ConnectionCreationInformation readConnectionHandshakeRequest(
			DataSocket socket,
			UUID localEndpointId,
			VersionCheckResult versionCheckResult, final int compressionMode) throws IOException;

	/**
	 * Writes the connection handshake request. Needs to connect by the caller!
	 *
	 * @param localEndpointId
	 * @param socket
	 * @param connectionConfig
	 * @param connectionKey
	 * @param direction
	 * @param priority
	 * @param durability
	 * @param versionCheckResult
	 * @return the information needed to create the connection
	 * @throws IOException
	 */
	ConnectionCreationInformation doConnectionHandshakeRequest(
			UUID localEndpointId,
			DataSocket socket,
			ConnectionConfig connectionConfig,
			UUID connectionKey,
			Direction direction,
			Priority priority,
			Durability durability,
			VersionCheckResult versionCheckResult) throws IOException;

	/**
	 * Writes the connection handshake confirmation immediately after the socket accept
	 *
	 * @param localEndpointId
	 * @param connection
	 * @throws IOException
	 */
	void writeConnectionHandshakeResponse(
			UUID localEndpointId,
			Connection connection) throws IOException;

	/**
	 * Initiating side. The returned result carries a null version when no common version was
	 * agreed.
	 */
	VersionCheckResult doConnectionHandshakeVersionCheckRequest(
			DataSocket dataSocket,
			VersionRange locallySupportedVersionRange) throws IOException;

	/**
	 * Accepting side. Picks a version both ranges share and reports it back to the initiator.
	 */
	VersionCheckResult handleConnectionHandshakeVersionCheckRequest(
			DataSocket dataSocket,
			VersionRange locallySupportedVersionRange) throws IOException;
}
