/*
 * Fetches database agent configuration from a backend over a communication session. The session
 * reference and host names go into a request object, which the matching request protocol
 * serializes inside a long-term request run on the session's client service. Request failures are
 * logged and turned into a default response instead of being thrown.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.communication.ManagedLongTermRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetADMDBAgentsDataRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteAdmDBAgentsDataProvider implements DbAgentsDataProvider {

	private final static Logger logger = Logger.getLogger(RemoteAdmDBAgentsDataProvider.class.getName());
	private final Session session;

	public RemoteAdmDBAgentsDataProvider(Session session) {
		this.session = session;
	}
	
	@Override
	public DbAgentDataResponseInfo getDbAgentsData(SessionReference sessionReference, Collection<String> hostnamesToInspect) {
		// A missing session is a caller error and is thrown, unlike transport failures below,
		// which yield a default result.
		if (session == null)
			throw new IllegalStateException("backend-session for attaching dbagent data not found");
		
		final DbAgentDataRequestInfo requestInfo = new DbAgentDataRequestInfo(sessionReference, hostnamesToInspect);
		// The anonymous request uses this one protocol for its code, request writing and response
		// reading.
		final GetADMDBAgentsDataRequestProtocol protocol = new GetADMDBAgentsDataRequestProtocol();
		ManagedLongTermRequest<DbAgentDataResponseInfo, ClientServerEmitterInterface, ClientServerResolverInterface> request = new ManagedLongTermRequest<DbAgentDataResponseInfo, ClientServerEmitterInterface, ClientServerResolverInterface>() {
			
		    protected int getRequestCode() {
				return protocol.getRequestCode();
			    }
			
			@Override
		    protected void writeRequest(DataOutputInterface targetStream, ClientServerEmitterInterface extraParam) throws IOException {
				protocol.writeRequest(	requestInfo, targetStream,
							extraParam, null);
		    }

			@Override
			protected DbAgentDataResponseInfo readResponse(DataInputInterface source, ClientServerResolverInterface extraParam) throws IOException {
				return protocol.readResponse(source, extraParam, null);
			}
			
			@Override
			public DbAgentDataResponseInfo handleException(Throwable t){
				// Returns a new default response, holding a non-null configuration, so callers get
				// a usable value rather than an exception.
				logger.log(Level.WARNING, "error while getting TransactionFlow health data from backend: " + t.getMessage());
				return new DbAgentDataResponseInfo();
			}
		};

		try {
			// An IOException from executing the request is handled the same way as failures passed
			// to handleException: it is logged at WARNING and a default response is returned.
			return session.getService(ServiceId.Client).executeRequest(request);
		} catch (IOException e) {
			logger.log(Level.WARNING, "error while getting TransactionFlow health data from backend: " + e.getMessage());
			return new DbAgentDataResponseInfo();
		}
	}
	
	@Override
	public DbAgentDataResponseInfo getDbAgentsData(SessionReference sessionReference) {
		// Passes an empty host list, not null, so the request always carries a collection to
		// write.
		return getDbAgentsData(sessionReference, Collections.<String>emptyList());
	}
}
