/*
 * Runs the client side of a session handshake: when the session layer calls doSessionInit, it
 * builds a protocol object for the negotiated version, registers one cached-serializer handler on
 * four services, sends the login request and then reads the user's permission info. Each exchange
 * on the connection is wrapped in notifyPreRequest and notifyPostRequest on that handler, and the
 * emitter or resolver is fetched from the connection attribute "cachedSerializers" inside that
 * wrapper. The login outcome is kept in handshakeState and the protocol in clientServerProtocol,
 * which the package-private getters expose once the call has returned; the protocol and an MD5
 * hash of the password also go into the session attributes.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionInitializerAdapter;
import com.dynatrace.diagnostics.core.common.ClientServerCachedSerializersHandler;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.sdk.sessions.NullReturningSessionInfoReceiver;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol30;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.util.modern.EncodingTools;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one user's credentials for a single handshake; handshakeState and clientServerProtocol are
 * only set by doSessionInit, so the getters return OK and null before it runs.
 */
public class ClientServerHandshaker extends SessionInitializerAdapter {

	private final static Logger logger = Logger.getLogger(ClientServerHandshaker.class.getName());

	/**
	 * Values of handshakeState: doSessionInit maps login response 3 to 0x10, 1 to 0x02 and 2 to
	 * 0x11, and these three end the handshake with false.
	 */
	public static final int HANDSHAKE_STATE_OK = 0x00;
	public static final int HANDSHAKE_STATE_INVALID_PROTOCOL = 0x01;
	public static final int HANDSHAKE_STATE_LOGIN_FAILED_INTERNAL = 0x02;
	public static final int HANDSHAKE_STATE_LOGIN_INVALID_CREDENTIALS = 0x10;
	public static final int HANDSHAKE_STATE_LOGIN_NOT_ALLOWED_FOR_WS = 0x11;

	/**
	 * The two license-checkout values are not failures: for responses 4 and 5 doSessionInit goes
	 * on to read permission info and returns true.
	 */
	public static final int HANDSHAKE_STATE_LOGIN_OK_LICENSE_CHECKOUT = 0x12;
	public static final int HANDSHAKE_STATE_LOGIN_ERROR_LICENSE_CHECKOUT = 0x13;
	
	/**
	 * Key under which doSessionInit stores the ClientServerProtocol in the session's attribute
	 * map.
	 */
	public static final String SESSION_ATTRIBUTE_CLIENTSERVERPROTOCOL = "clientServerProtocol";
	/** The MD5 hash of the password the session logged in with, the old password of a password change. */
	public static final String SESSION_ATTRIBUTE_PASSWORD_HASH = "passwordHash";

	/**
	 * Keeps this initial OK value when the login response is none of 1 to 5, for example 0, since
	 * the switch has no default branch.
	 */
	private int handshakeState = HANDSHAKE_STATE_OK;
	private ClientServerProtocol clientServerProtocol;
	private String userId;
	private String password;
	/**
	 * Static, so a single receiver is shared by every handshaker and handed to each
	 * ClientServerProtocol30 it creates.
	 */
	private static NullReturningSessionInfoReceiver sessionInfoReceiver = new NullReturningSessionInfoReceiver();
	
	/**
	 * The credentials are held until doSessionInit sends them in the login request and hashes the
	 * password.
	 */
	ClientServerHandshaker(String _userId, String _password) {
		this.userId = _userId;
		this.password = _password;
	}
	
	int getHandshakeState () {
		return this.handshakeState;
	}
	
	ClientServerProtocol getClientServerProtocol () {
		return this.clientServerProtocol;
	}
	
	/**
	 * Returns false on a failed login before any permission info is read; on success it returns
	 * true after storing the permission info on the handler and the password hash on the session.
	 */
	@Override
	public boolean doSessionInit(Session session, Connection connection) throws IOException {
		DataOutput dataOut = connection.getDataOutput();
		DataInput dataIn = connection.getDataInput();
		Version clientServerProtocolVersion = session.getSessionCreationInformation().getCommunicationLayerProtocol().getVersion();
		
		// The protocol must exist before the handler below, which takes it as a constructor
		// argument.
		this.clientServerProtocol = this.initClientServerProtocol(clientServerProtocolVersion);
		
		ClientServerCachedSerializersHandler ccsh = new ClientServerCachedSerializersHandler((ClientServerSerializationFactory)ClientServerSerializationFactory.getInstance(), clientServerProtocolVersion, this.clientServerProtocol, null);
		
		Service clientService = session.getService(ServiceId.Client);
		Service jobCenterService = session.getService(ServiceId.JobCenter);
		Service jobMonitorService = session.getService(ServiceId.JobMonitor);
		Service supportArchiveService = session.getService(ServiceId.SupportArchives);
		
		// The same handler instance is registered on the Client, JobCenter, JobMonitor and
		// SupportArchives services.
		clientService.addServiceListener(ccsh);
		jobCenterService.addServiceListener(ccsh);
		jobMonitorService.addServiceListener(ccsh);
		supportArchiveService.addServiceListener(ccsh);
		
		session.getAttributes().put(SESSION_ATTRIBUTE_CLIENTSERVERPROTOCOL, this.clientServerProtocol);

		// attention: this code is executed with preRequest / postRequest (!)
		ccsh.notifyPreRequest(connection, clientService);
		// Read only after notifyPreRequest, keeping the order the comment above insists on.
		CachedSerializersWrapper sw = (CachedSerializersWrapper)connection.getAttributes().get("cachedSerializers");
		ClientServerEmitterInterface emitter = (ClientServerEmitterInterface)sw.cachedSerializers.getEmitter();

		// Writes the login request through the emitter and reads the numeric response from dataIn.
		int loginState = this.clientServerProtocol.doLoginUserRequest(dataOut, dataIn, emitter, this.userId, this.password);
		// Closes the wrapper before the switch, so the post-request step also runs when the login
		// fails and the method returns false.
		ccsh.notifyPostRequest(connection, clientService);
		
		switch (loginState) {
			case 3:
				this.handshakeState = HANDSHAKE_STATE_LOGIN_INVALID_CREDENTIALS;
				logLoginWarning(session, loginState, "invalid credentials");
				return false;
			case 1:
				this.handshakeState = HANDSHAKE_STATE_LOGIN_FAILED_INTERNAL;
				logLoginWarning(session, loginState, "internal error");
				return false;
			case 2:
				this.handshakeState = HANDSHAKE_STATE_LOGIN_NOT_ALLOWED_FOR_WS;
				logLoginWarning(session, loginState, "not allowed for workstation client");
				return false;
			case 4:
				this.handshakeState = HANDSHAKE_STATE_LOGIN_OK_LICENSE_CHECKOUT;
				break;
			case 5:
				this.handshakeState = HANDSHAKE_STATE_LOGIN_ERROR_LICENSE_CHECKOUT;
				break;
		}
		
		// read permission info
		ccsh.notifyPreRequest(connection, clientService);
		// Looked up again inside the second wrapper instead of reusing sw from the login exchange.
		CachedSerializersWrapper sw2 = (CachedSerializersWrapper)connection.getAttributes().get("cachedSerializers");
		ClientServerResolverInterface resolver = (ClientServerResolverInterface)sw2.cachedSerializers.getResolver();

		// Only reads from dataIn; the permission info follows the login response without a further
		// request being written.
		UserPermissionInfo permissionInfo = resolver.resolveUserPermissionInfo(dataIn);
		ccsh.notifyPostRequest(connection, clientService);

		ccsh.setUserPermissionInfo(permissionInfo, null);
		// The password is hashed as UTF-8 bytes; this is skipped on every failed login, since
		// those paths return earlier.
		session.getAttributes().put(SESSION_ATTRIBUTE_PASSWORD_HASH, EncodingTools.generateMD5Hash(this.password, "UTF-8"));
		
		return true;
	}

	/**
	 * The level check keeps the message string from being built when WARNING is not loggable.
	 */
	private static void logLoginWarning(Session session, int loginState,
			String cause) {
		if(ClientServerHandshaker.logger.isLoggable(Level.WARNING)){
			ClientServerHandshaker.logger.log(Level.WARNING, "error while logging in to server["+session+"] - login response was '"+loginState+"': "+cause);
		}
	}

	/**
	 * This is the server-side counterpart of doSessionInit; here it always declines with false.
	 */
	@Override
	public boolean handleSessionInit(Session session, Connection connection) throws IOException {
		// currently this is the client, so this code is never executed
		return false;
	}

	/**
	 * Always builds ClientServerProtocol30, whatever version is passed; the version is only handed
	 * to its constructor along with the shared receiver.
	 */
	private ClientServerProtocol initClientServerProtocol (Version clientServerProtocolVersion) {
		return new ClientServerProtocol30(clientServerProtocolVersion, sessionInfoReceiver);
	}

	
}
