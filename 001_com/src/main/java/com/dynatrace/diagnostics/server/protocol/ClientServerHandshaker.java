/*
 * Runs the client side of session setup against the server. It checks that the server accepted the
 * client version, picks the protocol, and wires a cached-serializers handler into the session's
 * services. It then logs in and, after a successful login, reads the user's permissions, swaps
 * plugin lists, and optionally receives a private key. Each exchange is bracketed by
 * notifyPreRequest and notifyPostRequest on the client service, and reads must follow the server's
 * write order exactly. The result is exposed as a handshake state code and as the boolean returned
 * from doSessionInit.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastProtocol;
import com.dynatrace.diagnostics.communication.tcp.broadcast.Broadcaster;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationLayerProtocol;
import com.dynatrace.diagnostics.communication.tcp.protocol.MaximumConnections;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceListener;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionInitializerAdapter;
import com.dynatrace.diagnostics.communication.tcp.session.SessionListener;
import com.dynatrace.diagnostics.communication.tcp.session.SessionType;
import com.dynatrace.diagnostics.core.common.ClientServerCachedSerializersHandler;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginBundle;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginManager;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.keystore.ClientKeyStore;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.sdk.communication.broadcast.BroadcastRequestHandler;
import com.dynatrace.diagnostics.sdk.communication.broadcast.BroadcastServiceListener;
import com.dynatrace.diagnostics.sdk.communication.broadcast.MultiMessageBroadcaster;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerPluginSerializationFactory;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.threads.ExecutorServiceFactory;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientServerHandshaker extends SessionInitializerAdapter {

	private static final Logger logger = Logger.getLogger(ClientServerHandshaker.class.getName());

	/**
	 * The failure codes are single bits: 1, 2, 16, 32 and 64. handshakeState is assigned rather
	 * than OR-ed, so it holds one of these at a time.
	 */
	public static final int HANDSHAKE_STATE_OK = 0;
	public static final int HANDSHAKE_STATE_INVALID_PROTOCOL = 0x01;
	public static final int HANDSHAKE_STATE_LOGIN_FAILED_INTERNAL = 0x01 << 1;
	public static final int HANDSHAKE_STATE_LOGIN_INVALID_CREDENTIALS = 0x01 << 4;

	public static final int HANDSHAKE_STATE_LOGIN_UNSUPPORTED_CLIENT_VERSION = 0x01 << 5;

	public static final int HANDSHAKE_STATE_LOGIN_LDAP_GROUP_ERROR = 0x01 << 6;

	public static final String SESSION_ATTRIBUTE_CLIENTSERVERPROTOCOL = "clientServerProtocol";

	/**
	 * Stays null until doSessionInit has passed the version check.
	 */
	private ClientServerProtocol protocol;
	private int handshakeState = HANDSHAKE_STATE_OK;
	private String userName, password;
	private SessionListener sessionListener;
	private Version lastCommunicationVersion;

	/**
	 * Peers at or above this communication version send one acknowledgement byte before the login
	 * exchange.
	 */
	public static final Version version_6_client_version_check_added = new Version(6, 0, 0, 6622);

	public ClientServerHandshaker(String userName, String password, SessionListener sessionListener) {
		this.userName = userName;
		this.password = password;
		this.sessionListener = sessionListener;
	}

	public int getHandshakeState() {
		return this.handshakeState;
	}

	ClientServerProtocol getProtocol() {
		return protocol;
	}

	@Override
	public MaximumConnections getMaximumConnections(SessionType sessionType) {
		return new MaximumConnections(-1, 1, 1, 1);
	}

	@Override
	public boolean isLocalSideAcceptingBroadcasts(Session session) {
		return true;
	}

	@Override
	public void addBroadcastListenersToSession(Session session) {
		// A null listener is skipped, so no listener is added to the session.
		if (sessionListener != null)
			session.addSessionListener(sessionListener);

	}

	@Override
	public BroadcastProtocol<ClientServerEmitterInterface, ClientServerResolverInterface> getBroadcastProtocol(Version version, Session session) {
		// Ignores the version and the session and returns a new instance on each call.
		return new ServerClientBroadcastProtocol32();
	}

	@Override
	public ServiceListener createBroadcastServiceListener(Session session, Broadcaster broadcaster) {	
		// Each call creates its own executor for the listener, named after
		// BroadcastRequestHandler.
		return new BroadcastServiceListener(ExecutorServiceFactory.createFixedExecutorService(BroadcastRequestHandler.class.getSimpleName(), 1), session, broadcaster);
	}

	@Override
	public Broadcaster createBroadcaster() {
		return new MultiMessageBroadcaster();
	}
	
	/**
	 * Set at the start of doSessionInit, before the version check, so it is available even when
	 * the server rejects the client.
	 */
	public Version getLastCommunicationVersion() {
		return lastCommunicationVersion;
	}

	@Override
	public boolean doSessionInit(final Session session, final Connection connection) throws IOException {
		final DataOutput output = connection.getDataOutput();
		final DataInput input = connection.getDataInput();

		final Version communicationVersion = session.getSessionCreationInformation().getCommunicationLayerProtocol().getVersion();
		// Recorded before anything can fail, so the rejection warning and callers can report the
		// server version.
		this.lastCommunicationVersion = communicationVersion;

		if (communicationVersion.isVersionGreaterOrEqual(version_6_client_version_check_added)) {
			
			// the server acknowledges an accepted client version with 'e'
			byte ok = input.readByte();
			// Any byte other than 'e' means rejection: the state is set and false is returned
			// before any protocol, serializer or login work happens.
			if (ok != 'e') {
				logger.warning("Unable to connect to server. Client version " + Version.current + " rejected by server " + lastCommunicationVersion);
				handshakeState = HANDSHAKE_STATE_LOGIN_UNSUPPORTED_CLIENT_VERSION;
				return false;				
			}
		}
		
		// Must exist before the serializer handler is built, because the handler takes it as an
		// argument.
		protocol = createProtocol(communicationVersion);

		final ClientServerCachedSerializersHandler cachedSerializerHandler = new ClientServerCachedSerializersHandler(
				(ClientServerSerializationFactory) ClientServerSerializationFactory.getInstance(),
				communicationVersion, 
				protocol,
				null);

		// attach the cached serializers handler to the services
		final Service clientService = session.getService(ServiceId.Client);
		final Service jobCenterService = session.getService(ServiceId.JobCenter);
		final Service jobMonitorService = session.getService(ServiceId.JobMonitor);
		final Service supportArchivesService = session.getService(ServiceId.SupportArchives);
		final Service broadcastService = session.getService(ServiceId.Broadcast);

		// The same handler listens on all five services, so they share its serializer state.
		clientService.addServiceListener(cachedSerializerHandler);
		jobCenterService.addServiceListener(cachedSerializerHandler);
		jobMonitorService.addServiceListener(cachedSerializerHandler);
		supportArchivesService.addServiceListener(cachedSerializerHandler);
		broadcastService.addServiceListener(cachedSerializerHandler);

		// Stored on the session so later code can reach the protocol by this attribute name.
		session.putAttribute(SESSION_ATTRIBUTE_CLIENTSERVERPROTOCOL, protocol);
		cachedSerializerHandler.notifyPreRequest(connection, clientService);

		// The wrapper is taken from the connection attributes after notifyPreRequest, and the
		// emitter taken from it is reused for the plugin handshake below.
		final CachedSerializersWrapper cachedSerializersWrapper = (CachedSerializersWrapper) connection.getAttributes()
				.get(ClientServerConstants.ATTRIBUTE_CONNECTION_CACHED_SERIALIZERS);

		final ClientServerEmitterInterface csei = (ClientServerEmitterInterface) cachedSerializersWrapper.cachedSerializers
				.getEmitter();

		// Sends the credentials and blocks until the server's int reply code arrives.
		final int loginRequestState = protocol.doLoginUserRequest(output, input, csei, userName, password);

		cachedSerializerHandler.notifyPostRequest(connection, clientService);

		// Reply 0 continues the session. Replies -1 and 1 count as internal failure, 3 as bad
		// credentials, and 4 as an LDAP group error. Any other code, such as 2, throws
		// CommunicationException, leaves handshakeState unchanged and skips postLogin.
		switch (loginRequestState) {
		case 0:
			cachedSerializerHandler.notifyPreRequest(connection, clientService);

			final CachedSerializersWrapper cachedSerializersWrapperResolver = (CachedSerializersWrapper) connection
					.getAttributes().get(ClientServerConstants.ATTRIBUTE_CONNECTION_CACHED_SERIALIZERS);
			final ClientServerResolverInterface csri = (ClientServerResolverInterface) cachedSerializersWrapperResolver.cachedSerializers
					.getResolver();

			// The permission info is the first thing the server sends after a 0 reply, so it must
			// be read before the plugin exchange.
			UserPermissionInfo info = csri.resolveUserPermissionInfo(input);

			cachedSerializerHandler.notifyPostRequest(connection, clientService);

			// cache the permission info
			cachedSerializerHandler.setUserPermissionInfo(info, null);
			// The subclass hook sees the reply code together with the permissions, or null on each
			// failure path.
			postLogin(loginRequestState, info);

            // send to server and retrieve optionally verified plugins + version info the server has about them
			cachedSerializerHandler.notifyPreRequest(connection, clientService);

			final PluginManager pluginManager = new PluginManager(PluginBundle.PluginInstance.client);
			// Sends the client's verified plugins and gets back the server's list with version
			// details.
			List<PluginDesc> verifiedPlugins = pluginManager.getVerifiedPlugins(true);
			List<PluginDesc> pluginVersions = protocol.doApplyPluginVersionHandshake(output, input, csri, csei, verifiedPlugins);

			// A failure here is logged and the plugin version info is cleared, but the session
			// still continues and returns true; only plugin communication is affected.
			try {
				pluginManager.applyPluginVersionHandshake(session, pluginVersions);
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Failed to apply plugin version handshake, aborting the handshake. " +
					"Plugin communication will not work." + e);
				}
				pluginManager.clearPluginVersionInfo(session);
			}

			cachedSerializerHandler.notifyPostRequest(connection, clientService);

			// Must come after the plugin exchange, because the server writes the key flag after
			// its plugin list.
			handlePrivateKeyDeployment(cachedSerializerHandler, csri, csei, input, output, connection, clientService);

			// initialise the plugin factory
			cachedSerializerHandler.initPluginFactory(ClientServerPluginSerializationFactory.getClientServerInstance(), pluginManager
					.getPluginCommunicationVersions(session));

			return true;

		// Both -1 and 1 map to the same internal-failure state.
		case -1:
		case 1:
			this.handshakeState = HANDSHAKE_STATE_LOGIN_FAILED_INTERNAL;
			postLogin(loginRequestState, null);
			logLoginFailure(session, loginRequestState, "internal error");
			return false;

		case 3:
			this.handshakeState = HANDSHAKE_STATE_LOGIN_INVALID_CREDENTIALS;
			postLogin(loginRequestState, null);
			logLoginFailure(session, loginRequestState, "invalid credentials");
			return false;

		case 4:
			this.handshakeState = HANDSHAKE_STATE_LOGIN_LDAP_GROUP_ERROR;
			postLogin(loginRequestState, null);
			logLoginFailure(session, loginRequestState, "ldap group error");
			return false;

		default:
			throw new CommunicationException("invalid response-code: " + loginRequestState);
		}
	}
	
	/**
	 * Hook called once per login reply that the switch handles, with null info on failure; the
	 * base version does nothing.
	 */
	protected void postLogin(int loginRequestState, UserPermissionInfo info) {
		// implement in subclasses
	}

	private static void logLoginFailure(Session session, int loginRequestState, String message){
		if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, "error while logging in to server[" + session + "] - " + "login response was '" + loginRequestState + "': " + message);
	}
	
	/**
	 * Always returns false; this class only drives the login through doSessionInit.
	 */
	@Override
	public boolean handleSessionInit(Session session, Connection connection) throws IOException {
		return false;
	}

	/**
	 * The version decides only the constructor argument; the class is ClientServerProtocol30 for
	 * every version.
	 */
	private ClientServerProtocol createProtocol(Version version) {
		return new ClientServerProtocol30(version);
	}

	/**
	 * Only client sessions and meta sessions are accepted; every other type is declined.
	 */
	@Override
	public CommunicationLayerProtocol.HandshakeState isSessionAllowed(SessionType sessionType) {
		if (sessionType == SessionType.Client || sessionType.isMetaSession()) {
			return CommunicationLayerProtocol.HandshakeState.OK;
		}
		return CommunicationLayerProtocol.HandshakeState.SESSION_DECLINED;
	}

	/**
	 * Reads a boolean flag; when it is true, a private key entry follows and is passed to the
	 * client key store along with the remote host and port of this connection. The output is
	 * flushed at the end even though nothing is written here.
	 */
	protected void handlePrivateKeyDeployment(ClientServerCachedSerializersHandler cachedSerializerHandler, ClientServerResolverInterface csri, ClientServerEmitterInterface csei, DataInput input, DataOutput output, Connection connection, Service clientService) throws IOException {
		cachedSerializerHandler.notifyPreRequest(connection, clientService);

		// check if private keys have to be deployed
		if (input.readBoolean()) {
			DynaTracePrivateKeyEntry entry = csri.resolveDynaTracePrivateKeyEntry(input);
			ClientKeyStore.getInstance().clientPrivateKeyReceived(entry, connection.getConnectionConfig().getRemoteHost(), connection.getConnectionConfig().getRemotePort());
		}
		cachedSerializerHandler.notifyPostRequest(connection, clientService);
		output.flush();
	}
}
