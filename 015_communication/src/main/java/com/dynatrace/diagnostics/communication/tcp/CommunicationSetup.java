/*
 * Holds the settings for one communication endpoint: a name, a random endpoint id, the 3.0 header
 * reader/writer, handshaker and layer protocol, which are fixed at construction, and mutable
 * settings for connection mode and for the plain, SSL and tunnel connectors. The handshaker is
 * built around the same header reader/writer instance that the getter returns, so both work on one
 * shared object. The setters do no validation, and the connector flags start as false. The plain
 * and SSL listen ports stay at UNSET until they are set, while the tunnel port starts at 8023.
 */
package com.dynatrace.diagnostics.communication.tcp;

import com.dynatrace.diagnostics.communication.tcp.connection.DefaultSocketHeaderReaderWriter30;
import com.dynatrace.diagnostics.communication.tcp.connection.RequestHeader;
import com.dynatrace.diagnostics.communication.tcp.core.Mode;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationLayerProtocol;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationProtocols;
import com.dynatrace.diagnostics.communication.tcp.protocol.ConnectionHandshaker;
import com.dynatrace.diagnostics.communication.tcp.protocol.ConnectionHandshaker30;
import com.dynatrace.diagnostics.communication.tcp.socket.SSLConfiguration;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketHeaderReaderWriter;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.UUID;

public class CommunicationSetup {

	/**
	 * Marks a port that has not been configured; the plain and SSL listen ports start with this
	 * value.
	 */
	public static final int UNSET = -1;

	//
	// Members
	//

	private static final String DEFAULT_NAME = "Communication";

	private final String name;
	/**
	 * Generated anew in each constructor call, so two setups with the same name still get
	 * different ids.
	 */
	private final UUID endpointId;

	/**
	 * The constructor passes this same instance into the handshaker, so the two share one header
	 * reader/writer.
	 */
	private final SocketHeaderReaderWriter<RequestHeader> socketHeaderReaderWriter;
	private final ConnectionHandshaker connectionHandshaker;
	private final CommunicationLayerProtocol communicationLayerProtocol;

	// Connection Mode

	private Mode mode;

	// Plain Connector

	private boolean plainConnectorEnabled;
	/**
	 * Null until setPlainListenAddress is called.
	 */
	private String plainListenAddress;
	/**
	 * Stays UNSET until setPlainListenPort is called; any int is accepted, including UNSET again
	 * to clear it.
	 */
	private int plainListenPort = UNSET;

	// SSL Connector

	private boolean sslConnectorEnabled;
	private String sslListenAddress;
	private int sslListenPort = UNSET;
	/**
	 * Starts from the default in SSLConfiguration and is replaced only through setSslKeystoreFile.
	 */
	private String sslKeystoreFile = SSLConfiguration.DEFAULT_SSL_KEYSTORE;
	private String sslKeystorePass = "purepath";
	/**
	 * Null by default; the getter's comment says null means all aliases.
	 */
	private String sslAliasPrefix;

	// Tunnel Connector

	private boolean tunnelConnectorEnabled;
	/**
	 * The only port with a concrete default, so enabling the tunnel connector without calling
	 * setTunnelPort uses 8023.
	 */
	private int tunnelPort = 8023;

	//
	// Constructors
	//

	public CommunicationSetup() {
		// Delegates so that both constructors build the id and the protocol objects in one place.
		this(DEFAULT_NAME);
	}

	public CommunicationSetup(final String name) {
		this.name = name;
		this.endpointId = UUID.randomUUID();
		this.socketHeaderReaderWriter = new DefaultSocketHeaderReaderWriter30();
		// Must run after the field above is assigned; reading it earlier in the constructor would
		// pass null into the handshaker.
		this.connectionHandshaker = new ConnectionHandshaker30(this.socketHeaderReaderWriter);
		// Fixed to release 3.0.0 to match the 3.0 reader/writer and handshaker created above.
		this.communicationLayerProtocol = CommunicationProtocols
			.getCommunicationLayerProtocol(Version.version_3_0_0_release);
	}

	//
	// Public Methods
	//

	public String getName() {
		return this.name;
	}

	public UUID getEndpointId() {
		return this.endpointId;
	}

	///////////////////////////////////////////////////////////////////////////

	public SocketHeaderReaderWriter<RequestHeader> getSocketHeaderReaderWriter() {
		return this.socketHeaderReaderWriter;
	}

	public ConnectionHandshaker getConnectionHandshaker() {
		return this.connectionHandshaker;
	}

	public CommunicationLayerProtocol getCommunicationLayerProtocol() {
		return this.communicationLayerProtocol;
	}

	///////////////////////////////////////////////////////////////////////////

	public Mode getMode() {
		// Null until setMode is called, because no constructor assigns it.
		return this.mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	///////////////////////////////////////////////////////////////////////////

	// plain connector

	public boolean isPlainConnectorEnabled() {
		return this.plainConnectorEnabled;
	}

	public void setPlainConnectorEnabled(boolean plainConnectorEnabled) {
		this.plainConnectorEnabled = plainConnectorEnabled;
	}

	public String getPlainListenAddress() {
		return this.plainListenAddress;
	}

	public void setPlainListenAddress(String plainListenAddress) {
		this.plainListenAddress = plainListenAddress;
	}

	public int getPlainListenPort() {
		return this.plainListenPort;
	}

	public void setPlainListenPort(int plainListenPort) {
		this.plainListenPort = plainListenPort;
	}

	///////////////////////////////////////////////////////////////////////////

	// ssl connector

	public boolean isSslConnectorEnabled() {
		return this.sslConnectorEnabled;
	}

	public void setSslConnectorEnabled(boolean sslConnectorEnabled) {
		this.sslConnectorEnabled = sslConnectorEnabled;
	}

	public String getSslListenAddress() {
		return this.sslListenAddress;
	}

	public void setSslListenAddress(String sslListenAddress) {
		this.sslListenAddress = sslListenAddress;
	}

	public int getSslListenPort() {
		return this.sslListenPort;
	}

	public void setSslListenPort(int sslListenPort) {
		this.sslListenPort = sslListenPort;
	}

	public String getSslKeystoreFile() {
		return this.sslKeystoreFile;
	}

	public void setSslKeystoreFile(String sslKeystoreFile) {
		this.sslKeystoreFile = sslKeystoreFile;
	}

	public String getSslKeystorePass() {
		return this.sslKeystorePass;
	}

	public void setSslKeystorePass(String sslKeystorePass) {
		this.sslKeystorePass = sslKeystorePass;
	}

	/**
	 * @return the start of the keystore aliases whose keys the SSL connections use, null for all
	 */
	public String getSslAliasPrefix() {
		return this.sslAliasPrefix;
	}

	public void setSslAliasPrefix(String sslAliasPrefix) {
		this.sslAliasPrefix = sslAliasPrefix;
	}

	///////////////////////////////////////////////////////////////////////////

	// tunnel connector

	public void setTunnelPort(int tunnelPort) {
		this.tunnelPort = tunnelPort;
	}

	public int getTunnelPort() {
		return this.tunnelPort;
	}

	public boolean isTunnelConnectorEnabled() {
		return this.tunnelConnectorEnabled;
	}

	public void setTunnelConnectorEnabled(boolean tunnelConnectorEnabled) {
		this.tunnelConnectorEnabled = tunnelConnectorEnabled;
	}

}
