package com.dynatrace.diagnostics.communication.tcp.protocol;

import com.dynatrace.diagnostics.communication.http.TunnelSocket;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation;
import com.dynatrace.diagnostics.communication.tcp.connection.DefaultRequestHeader;
import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.connection.RequestHeader;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketHeaderReaderWriter;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.io.CompressionStreamConstants;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.sdk.io.DataSocket;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.VersionCheckResult;
import com.dynatrace.diagnostics.util.modern.VersionRange;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

/**
 * Handshake for protocol 3.0. Each method reads or writes fields in a fixed order that must mirror
 * its counterpart field for field. Changing a write without the matching read desynchronizes the
 * stream.
 */
public class ConnectionHandshaker30 implements ConnectionHandshaker {
	private static final Logger logger = Logger.getLogger(ConnectionHandshaker30.class.getName());
	
	private final SocketHeaderReaderWriter<RequestHeader> socketHeaderReaderWriter;

	/**
	 * Null is rejected here because both connection handshake methods depend on the header
	 * reader/writer.
	 */
	public ConnectionHandshaker30(SocketHeaderReaderWriter<RequestHeader> socketHeaderReaderWriter) {
		if(socketHeaderReaderWriter == null) {
			throw new IllegalArgumentException("socketHeaderReaderWriter must not be null");
		}
		this.socketHeaderReaderWriter = socketHeaderReaderWriter;
	}
	
	/**
	 * this method can be used to pre-initialize a connection on client side before the normal connection was established.<br>
	 * it sends the connection establishment phrase and negotiates the compression mode with the remote side.
	 * @param dataSocket the socket on which the request should be made
	 * @param connectionConfig the connection configuration to use
	 * @return compression mode
	 * @throws IOException
	 */
	@Override
	public int doPreConnectionHandshakeRequest(DataSocket dataSocket, ConnectionConfig connectionConfig) throws IOException {
		DataOutput tempDataOutput = dataSocket.getDataOutput();
		DataInput tempDataInput = dataSocket.getDataInput();
		
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "sending connection establishment phrase '" + CommunicationProtocolConstants.CONNECTION_ESTABLISHMENT_PHRASE + "'...");
		}
		// Not flushed yet; the phrase goes out together with the first compression proposal.
		DataIOUtil.writeString(tempDataOutput, CommunicationProtocolConstants.CONNECTION_ESTABLISHMENT_PHRASE);
		
		// If the configured mode is unusable, it is stepped down once before the first proposal is
		// sent.
		int modeSent = connectionConfig.getCompressionMode();
		if(CompressionStreamConstants.compressionModeWorking(modeSent) == false) {
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "compression-mode '" + CompressionStreamConstants.getCompressModeTxt(modeSent) + "' configured but not supported, switching to '" + CompressionStreamConstants.getCompressModeTxt(CompressionStreamConstants.getNextLowerPriorityMode(modeSent)) + "'");
			}
			modeSent = CompressionStreamConstants.getNextLowerPriorityMode(modeSent);
		}
		
		int modeReceived = -1;
		// The remote side echoes a proposal it accepts, and any other reply counts as a rejection.
		// The remote's reply is only compared with the proposal and never adopted; after a
		// rejection this side proposes its own next lower mode.
		do {
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "sending compression mode '" + CompressionStreamConstants.getCompressModeTxt(modeSent) + "'...");
			}
			tempDataOutput.writeInt(modeSent);
			tempDataOutput.flush();
			
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "reading negotiated compression mode...");
			}
			
			modeReceived = tempDataInput.readInt();
			if(modeReceived == modeSent) {
				// compression mode has been negotiated to be usable in both directions
				if(logger.isLoggable(Level.INFO)) {
					logger.log(Level.FINE, "negotiated to compression-mode '" + CompressionStreamConstants.getCompressModeTxt(modeSent) + "' with remote side");
				}
				return modeSent;
			} else {
				// When stepping down reaches 0, the loop ends; 0 is then proposed once more below
				// and the method returns 0.
				modeSent = CompressionStreamConstants.getNextLowerPriorityMode(modeSent);
				
				if(logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "compression mode is NOT OK - reverting to " + CompressionStreamConstants.getCompressModeTxt(modeSent));
				}
			}
		} while(modeSent != 0);
		
		// propose no compression so the remote side can conclude the negotiation
		tempDataOutput.writeInt(modeSent);
		tempDataOutput.flush();
		tempDataInput.readInt();
		
		// compression is turned off because no method worked for all sides
		return 0;
	}
	
	/**
	 * this method is the counterpart of the {@link #doPreConnectionHandshakeRequest(DataSocket, ConnectionConfig)} method being called at endpoint-server-side.<br>
	 * it reads the connection establishment phrase from the given {@link DataSocket} and checks it.
	 * @param dataSocket the socket on which the request should be handled
	 * @return true in case the connection is ok and can get handled as a normal dynaTrace-communication-connection
	 * @throws IOException
	 */
	@Override
	public boolean isDynatraceConnection(DataSocket dataSocket) throws IOException {
		// Any exception while reading yields false instead of propagating, so a peer that sends
		// arbitrary bytes is simply rejected.
		DataInput tempDataInput = dataSocket.getDataInput();
		
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "reading connection establishment phrase...");
		}
		try {
			String establishmentPhrase = DataIOUtil.readString(tempDataInput);
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "connection establishment phrase is '" + CommunicationProtocolConstants.CONNECTION_ESTABLISHMENT_PHRASE + "'");
			}

			// The phrase must match exactly, case included; a null read is rejected.
			boolean phraseOK = establishmentPhrase != null &&  establishmentPhrase.equals(CommunicationProtocolConstants.CONNECTION_ESTABLISHMENT_PHRASE); 
			if(phraseOK) {
				if(logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "connection establishment phrase is OK");
				}
			} else {
				if(logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "connection establishment phrase is NOT OK");
				}
			}
			
			return phraseOK;
		} catch(Exception ex) {
			// do nothing
		}
		
		return false;
	}

	/**
	 * negotiates the compression mode proposed by the remote side.
	 * @param dataSocket the socket on which the request should be handled
	 * @return compression-mode supported
	 * @throws IOException
	 */
	@Override
	public int handlePreConnectionHandshakeRequest(DataSocket dataSocket) throws IOException {
		DataOutput tempDataOutput = dataSocket.getDataOutput();
		DataInput tempDataInput = dataSocket.getDataInput();
		
		int wantedMode = -1;
		boolean modeOk = false;
		int usingMode = -1;
		
		// Keeps reading proposals until one is usable here. Each rejection is answered with the
		// next lower mode instead of an echo.
		while (!modeOk) {
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "reading compression mode...");
			}
			
			wantedMode = tempDataInput.readInt();
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "compression mode is '" + CompressionStreamConstants.getCompressModeTxt(wantedMode) + "'");
			}
			
			modeOk = CompressionStreamConstants.compressionModeWorking(wantedMode);
			
			if(modeOk) {
				// Echoing the proposal is the acceptance signal the initiator checks for.
				tempDataOutput.writeInt(wantedMode);
				tempDataOutput.flush();
				usingMode = wantedMode;
				
				if(logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "negotiated to compression-mode '" + CompressionStreamConstants.getCompressModeTxt(wantedMode) + "' with remote side");
				}
			} else {
				if(logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "compression mode is NOT OK - waiting for next proposal");
				}
				
				tempDataOutput.writeInt(CompressionStreamConstants.getNextLowerPriorityMode(wantedMode));
				tempDataOutput.flush();
			}
		}
		
		// Only reached after a mode was accepted, so -1 is never returned.
		return usingMode;
	}

	/**
	 * Accepting side of the connection handshake. Reads the header, then the fields in the order
	 * doConnectionHandshakeRequest writes them, and turns them into this side's view of the
	 * connection.
	 */
	@Override
	public ConnectionCreationInformation readConnectionHandshakeRequest(DataSocket socket, UUID localEndpointId, VersionCheckResult versionCheckResult, int compressionMode) throws IOException {
		DataInput input = socket.getDataInput();
		
		RequestHeader requestHeader = this.socketHeaderReaderWriter.readHeader(input);

		byte type = requestHeader.getType();
		// Any other header type aborts with IllegalArgumentException rather than IOException.
		if(type == CommunicationProtocolConstants.MESSAGETYPE_CONNECTION_HANDSHAKE) {
			// Enum values travel as their names; an unknown name makes valueOf throw
			// IllegalArgumentException.
			Direction direction = Direction.valueOf(DataIOUtil.readString(input));
			// switch direction because client->server is different than server->client
			if (direction == Direction.Inbound) {
				direction = Direction.Outbound;
			} else {
				// Every value other than Inbound maps to Inbound, not just Outbound.
				direction = Direction.Inbound;
			}
			
			Priority priority = Priority.valueOf(DataIOUtil.readString(input));
			Durability durability = Durability.valueOf(DataIOUtil.readString(input));
			UUID connectionId = DataIOUtil.readUuid(input);
			UUID connectionKey = DataIOUtil.readUuid(input);
			// The initiator writes its own endpoint id, host and port first, so they are read as
			// remote here. The host and port it dialled come next and become this side's local
			// values.
			UUID remoteEndpointId = DataIOUtil.readUuid(input);
			String remoteHost = DataIOUtil.readString(input);
			int remotePort = input.readInt();
			String localHost = DataIOUtil.readString(input);
			int localPort = input.readInt();
			// The proxy fields are on the wire only when this flag is true. Otherwise they stay
			// NONE, null and 0.
			boolean isUseProxy = input.readBoolean();
			ConnectionConfig.ProxyType proxyType = ConnectionConfig.ProxyType.NONE;
			String proxyHost = null;
			int proxyPort = 0;
			if(isUseProxy) {
				proxyType = ConnectionConfig.ProxyType.valueOf(DataIOUtil.readString(input));
				proxyHost = DataIOUtil.readString(input);
				proxyPort = input.readInt();
			}

			// Built from the initiator's view: the address it dialled and its proxy settings.
			ConnectionConfig connectionConfig = new ConnectionConfig(localHost, localPort, isUseProxy, proxyType, proxyHost, proxyPort);
			connectionConfig.setUseSSL(socket.getSocket() instanceof SSLSocket); // if we receive an SSLSocket, we want to use SSL also for the connection
			connectionConfig.setTunnelled(socket.getSocket() instanceof TunnelSocket); // if we receive a TunnelSocket, the connection is tunnelled as well
			connectionConfig.setCompressionMode(compressionMode); // use compression mode determined during the establishment handshake

			// The negotiated version selects the layer protocol, so versionCheckResult must be
			// non-null. This side passes false for the flag the initiator sets to true.
			CommunicationLayerProtocol communicationLayerProtocol = CommunicationProtocols.getCommunicationLayerProtocol(versionCheckResult.getSelectedVersion());

			return new ConnectionCreationInformation(
					connectionId,
					connectionKey,
					direction,
					priority,
					durability,
					remoteEndpointId,
					remoteHost,
					remotePort,
					localEndpointId,
					localHost,
					localPort,
					connectionConfig,
					false,
					communicationLayerProtocol,
					versionCheckResult
			);
		} else {
			throw new IllegalArgumentException("wrong messagetype for handshake received: " + type);
		}
	}

	/**
	 * Sends the confirmation that doConnectionHandshakeRequest waits for: one OK byte followed by
	 * this endpoint's id. It is flushed so the initiator is not left blocking. Only OK is ever
	 * written here.
	 */
	@Override
	public void writeConnectionHandshakeResponse(
			UUID localEndpointId,
			Connection connection) throws IOException {
		DataOutput output = connection.getDataOutput();

		output.writeByte(CommunicationProtocolConstants.GENERIC_RESPONSE_OK);
		DataIOUtil.writeUuid(output, localEndpointId);
		output.flush();
	}

	/**
	 * does the version check according to remotely / locally available versions - results are hand over in a {@link VersionCheckResult}<br>
	 * this method is called by client.<br>
	 * the request looks like the following..
	 * 4 (int)		-> the number of versions sent (oldest and newest)
	 * 16 * 2		-> the oldest and newest locally supported version
	 * @param dataSocket the {@link DataSocket} on which the version check request should be made
	 * @param locallySupportedVersionRange
	 * @return the result of the version check
	 * @throws IOException 
	 */
	@Override
	public VersionCheckResult doConnectionHandshakeVersionCheckRequest(DataSocket dataSocket, VersionRange locallySupportedVersionRange) throws IOException {
		if (locallySupportedVersionRange == null) {
			throw new IllegalArgumentException("locallySupportedVersionRange must not be null");
		}
		//send our "request"...
		DataOutput output = dataSocket.getDataOutput();
		// Always two versions, oldest then newest, each as four ints: 4 + 2 * 16 = 36 bytes.
		output.writeInt(2); // number of versions that follow
		writeVersion(locallySupportedVersionRange.getOldest(), output);
		writeVersion(locallySupportedVersionRange.getNewest(), output);
		output.flush();

		//read the response
		Version version = null;
		DataInput input = dataSocket.getDataInput();

		// A false flag arrives alone, and the version follows only after true. On failure the
		// result therefore has a null version. This side never learns the remote range, so null is
		// passed for it.
		boolean successful = input.readBoolean();
		if(successful) {
			version = readVersion(input);
		}

		// notify the user of the success of this call...
		return new VersionCheckResult(version, locallySupportedVersionRange, null);
	}

	/**
	 * does the version check according to remotely / locally available versions - results are hand over in a {@link VersionCheckResult}<br>
	 * this method is called by endpoint server.<br>
	 * the request looks like the following..
	 * 4 (int)		-> the number of versions the client can do
	 * 16 * nr		-> the nr of versions the client can do
	 * @param dataSocket
	 * @param locallySupportedVersionRange
	 * @return the result of the version check
	 * @throws IOException 
	 */
	@Override
	public VersionCheckResult handleConnectionHandshakeVersionCheckRequest(DataSocket dataSocket, VersionRange locallySupportedVersionRange) throws IOException {
		//read the versions which are available on remote side
		DataInput input = dataSocket.getDataInput();

		// A count of zero or less reads no versions, which leaves the range below null.
		int nrOfRemotelyAvailableVersions = input.readInt();
		// The sorted set drops duplicates and orders the versions. A range sent with equal oldest
		// and newest arrives as one element, and two elements come out oldest first whatever the
		// send order.
		Collection<Version> remotelyAvailableVersions = new TreeSet<Version>();
		for(int i = 0; i < nrOfRemotelyAvailableVersions; i++) {
			int majorVersion = input.readInt();
			int minorVersion = input.readInt();
			int revision = input.readInt();
			int buildNumber = input.readInt();
			Version version = new Version(majorVersion, minorVersion, revision, buildNumber);
			remotelyAvailableVersions.add(version);
		}

		VersionRange remotelyAvailableVersionRange;
		// Only one or two distinct versions form a range. Any other count leaves it null, and that
		// is answered with false.
		if(remotelyAvailableVersions.size() == 1) {
			Version v = remotelyAvailableVersions.iterator().next();
			remotelyAvailableVersionRange = new VersionRange(v, v);
		} else if(remotelyAvailableVersions.size() == 2) {
			Iterator<Version> it = remotelyAvailableVersions.iterator();
			Version oldest = it.next();
			Version newest = it.next();
			remotelyAvailableVersionRange = new VersionRange(oldest, newest);
		} else {
			remotelyAvailableVersionRange = null;
		}

		// now we search for the newest version which both sides can do
		Version version;

		if(remotelyAvailableVersionRange == null) {
			version = null;
		} else if (locallySupportedVersionRange.intersectsWith(remotelyAvailableVersionRange)) {
			version = locallySupportedVersionRange.getNewestCommonVersion(remotelyAvailableVersionRange);
		} else {
			version = null;
		}

		// response whether there is a common version...
		DataOutput output = dataSocket.getDataOutput();
		boolean successful = version != null;
		// The flag must come first; the initiator reads the version only after true.
		output.writeBoolean(successful);
		if(successful) {
			writeVersion(version, output);
		}
		output.flush();

		// notify the user of the success of this call...
		return new VersionCheckResult(version, locallySupportedVersionRange, remotelyAvailableVersionRange);
	}

	/**
	 * Four ints in the order major, minor, revision, build: 16 bytes.
	 * handleConnectionHandshakeVersionCheckRequest reads the same layout inline, so both must
	 * change together.
	 */
	private com.dynatrace.diagnostics.util.modern.Version readVersion(DataInput input) throws IOException {
		int majorVersion = input.readInt();
		int minorVersion = input.readInt();
		int revision = input.readInt();
		int buildNumber = input.readInt();
		return new com.dynatrace.diagnostics.util.modern.Version(majorVersion, minorVersion, revision, buildNumber);
	}

	/**
	 * Mirror of readVersion; the field order must match.
	 */
	private void writeVersion(com.dynatrace.diagnostics.util.modern.Version version, DataOutput output) throws IOException {
		output.writeInt(version.getMajor());
		output.writeInt(version.getMinor());
		output.writeInt(version.getRevision());
		output.writeInt(version.getBuildNumber());
	}

	/**
	 * Perform a connection handshake with the endpoint-server using an already connected {@link DataSocket}.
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
	@Override
	public ConnectionCreationInformation doConnectionHandshakeRequest(
			UUID localEndpointId,
			DataSocket socket,
			ConnectionConfig connectionConfig,
			UUID connectionKey,
			Direction direction,
			Priority priority,
			Durability durability,
			VersionCheckResult versionCheckResult) throws IOException {

		// A fresh id for each handshake; the accepting side adopts it unchanged.
		UUID connectionId = UUID.randomUUID();

		// Sent as this side's host; the accepting side stores it as its remote host.
		String localHost = InetAddress.getLocalHost().getHostName();
		int localPort = socket.getSocket().getLocalPort();

		String remoteHost = connectionConfig.getRemoteHost();
		int remotePort = connectionConfig.getRemotePort();

		DataOutput output = socket.getDataOutput();
		DataInput input = socket.getDataInput();

		// send protocol request header

		RequestHeader requestHeader = new DefaultRequestHeader(CommunicationProtocolConstants.MESSAGETYPE_CONNECTION_HANDSHAKE);
		this.socketHeaderReaderWriter.writeHeader(requestHeader, output, input);

		// The order must match readConnectionHandshakeRequest exactly: three enum names, three
		// UUIDs, own host and port, target host and port, then the proxy flag with the optional
		// proxy fields.
		DataIOUtil.writeString(output, direction.name());
		DataIOUtil.writeString(output, priority.name());
		DataIOUtil.writeString(output, durability.name());
		DataIOUtil.writeUuid(output, connectionId);
		DataIOUtil.writeUuid(output, connectionKey);
		DataIOUtil.writeUuid(output, localEndpointId);
		DataIOUtil.writeString(output, localHost);
		output.writeInt(localPort);
		DataIOUtil.writeString(output, remoteHost);
		output.writeInt(remotePort);
		// The proxy fields follow only when this flag is true, which the reader checks before
		// reading them.
		output.writeBoolean(connectionConfig.isUseProxy());
		if(connectionConfig.isUseProxy()) {
			DataIOUtil.writeString(output, connectionConfig.getProxyType().toString());
			DataIOUtil.writeString(output, connectionConfig.getProxyHost());
			output.writeInt(connectionConfig.getProxyPort());
		}
		output.flush();

		// read response

		byte response = input.readByte();
		// Success is followed by the remote endpoint id. ERROR or any other byte ends the
		// handshake with an IOException.
		if(response==CommunicationProtocolConstants.GENERIC_RESPONSE_OK) {
			UUID remoteEndpointId = DataIOUtil.readUuid(input);

			CommunicationLayerProtocol communicationLayerProtocol = CommunicationProtocols.getCommunicationLayerProtocol(versionCheckResult.getSelectedVersion());

			return new ConnectionCreationInformation(connectionId,
					connectionKey, direction, priority, durability, remoteEndpointId,
					remoteHost, remotePort, localEndpointId, localHost, localPort,
					connectionConfig, true, communicationLayerProtocol, versionCheckResult);
		} else if(response==CommunicationProtocolConstants.GENERIC_RESPONSE_ERROR) {
			throw new IOException("unable to complete connection handshake - other side responded with ERROR");
		} else {
			throw new IOException("unable to complete connection handshake - received unknown response code: "+response);
		}
	}

}
