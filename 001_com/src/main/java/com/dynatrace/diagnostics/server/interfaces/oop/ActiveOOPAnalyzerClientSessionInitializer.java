package com.dynatrace.diagnostics.server.interfaces.oop;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastProtocol;
import com.dynatrace.diagnostics.communication.tcp.broadcast.Broadcaster;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationLayerProtocol;
import com.dynatrace.diagnostics.communication.tcp.protocol.MaximumConnections;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceListener;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionInitializer;
import com.dynatrace.diagnostics.communication.tcp.session.SessionListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.session.SessionRequestDetails;
import com.dynatrace.diagnostics.communication.tcp.session.SessionStatus;
import com.dynatrace.diagnostics.communication.tcp.session.SessionType;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.sdk.communication.RequestReader;
import com.dynatrace.diagnostics.sdk.communication.SessionRequestListener;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.protocol.OOPAnalyzerProtocol35;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.threads.ExecutorServiceFactory;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Active session initializer: opens session, provides available services
 *
 */
public class ActiveOOPAnalyzerClientSessionInitializer implements SessionInitializer {

	// reference to our OOPAnalyzerClient part
	private final OOPAnalyzerClient analyzerClient;
	
	/**
	 * Used before every incoming request to look up the cached serializer handler for
	 * Version.current.
	 */
	private final ClientServerSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface> serializationFactory;

	/**
	 * instantiate/link with specified OOPAnalyzerClient
	 * 
	 */
	public ActiveOOPAnalyzerClientSessionInitializer(OOPAnalyzerClient analyzerClient, 
			ClientServerSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface> serializationFactory) {
		this.analyzerClient = analyzerClient;
		this.serializationFactory = serializationFactory;
	}
	
	/**
	 * remote side can create 1 session
	 * 
	 */
	public MaximumConnections getMaximumConnections(SessionType type) {
		// Every limit is fixed at 1, whatever the session type asked for.
		return new MaximumConnections(1, 1, 1, 1);
	}
	
	/**
	 * no broadcast services used
	 * 
	 */
	public ServiceListener createBroadcastServiceListener(Session session, Broadcaster broadcaster) {
		// Null because this side uses no broadcasts, so no listener is created.
		return null;
	}
	
	/**
	 * no broadcast services used
	 * 
	 */
	public Broadcaster createBroadcaster() {
		return null;
	}
	
	/**
	 * do session initialization
	 * 
	 */
	public boolean doSessionInit(final Session session, final Connection connection) throws IOException {

		// create protocol-format object
		final OOPAnalyzerProtocol35 protocol = new OOPAnalyzerProtocol35(Version.current);
		
		// add our available services to session
		Service service = session.getService(ServiceId.OOPCalculator);
		// A new executor is created on each session init, and its name carries the session id, so
		// request handling is not shared between sessions.
		ExecutorService executorService = ExecutorServiceFactory.createExecutorService("OOPAnalyzer-" + session.getSessionId()); //$NON-NLS-1$
		service.addServiceListener(new SessionRequestListener<ClientServerRequestHandlerContext, ClientServerEmitterInterface, ClientServerResolverInterface>(executorService, 
				new OOPAnalyzerClientRequestHandlerFactory(analyzerClient, protocol)) {
			
			// cachedserializerwrapper needs to know the version we are talking
			@Override
			public void notifyPreRequest(Connection con, Service s) {
				// This assert only runs with assertions enabled; otherwise a missing handler for
				// the current version goes into the wrapper as null.
				assert (serializationFactory.getCachedSerializerHandler(Version.current) != null);
				// This is set again before each request, so the wrapper is bound to the connection
				// that carries it and serializes with the current version.
				CachedSerializersWrapper.set(serializationFactory.getCachedSerializerHandler(Version.current), con);
			}
			
			// unknown request codes are rejected
			@Override
			protected void handleUnhandledRequest(RequestReader reader,	int requestCode, SessionRequestDetails details) throws Exception {
				// Unknown request codes fail with an exception instead of being silently dropped.
				throw new IllegalArgumentException("unhandled request with requestcode: " + requestCode);
			}
		});

		// listen for session status change (session disconnect)
		session.addSessionListener(new SessionListenerAdapter() {
			@Override
			public void notifyStatusChanged(SessionStatus oldStatus, SessionStatus newStatus) {
				// Any status other than Connected counts as a disconnect and only the new status
				// is passed on; Connected reports the session and connection captured in this
				// init.
				if (newStatus != SessionStatus.Connected) {// disconnected
					analyzerClient.onSessionStatusChanged(newStatus);
				}
				else {// session created
					analyzerClient.onSessionCreated(session, connection);
				}
			}
		});
		
		// done
		return true;
	}

	/**
	 * no support for handling server side sess init requests
	 * 
	 */
	public boolean handleSessionInit(Session session, Connection connection) throws IOException {
		// This initializer only opens sessions itself, so session init requests from the remote
		// side are refused.
		return false;
	}

	/**
	 * session with oopcalculator allows
	 * 
	 */
	public CommunicationLayerProtocol.HandshakeState isSessionAllowed(SessionType type) {
		// Only OOPCalculator sessions pass the handshake; every other type is declined.
		if (SessionType.OOPCalculator == type) {
			return CommunicationLayerProtocol.HandshakeState.OK;
		}
		else {
			return CommunicationLayerProtocol.HandshakeState.SESSION_DECLINED;
		}
	}

	/**
	 * no broadcaster on server side, so no clients
	 * 
	 */
	public void addBroadcastListenersToSession(Session session) {
	}

	/**
	 * no broadcaster on server side, so no clients
	 * 
	 */
	public void broadcastInitialMessagesToSession(Session session) {
	}

	/**
	 * no broadcaster on server side, so no clients
	 * 
	 */
	public BroadcastProtocol getBroadcastProtocol(Version version, Session session) {
		return null;
	}

	/**
	 * no broadcaster on server side, so no clients
	 * 
	 */
	public boolean isLocalSideAcceptingBroadcasts(Session session) {
		return false;
	}

}
