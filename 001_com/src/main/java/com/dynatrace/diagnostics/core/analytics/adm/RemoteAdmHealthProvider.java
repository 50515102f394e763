/*
 * Fetches health data for a session and timeframe from a backend over a communication session. The
 * given request records are added to a request info object, which the health request protocol
 * serializes inside a long-term request run on the session's client service. Failures are logged
 * at WARNING and produce a new default health response instead of an exception.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.communication.ManagedLongTermRequest;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetADMHealthDataRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteAdmHealthProvider implements AdmHealthDataProvider {

	private final static Logger logger = Logger.getLogger(RemoteAdmHealthProvider.class.getName());
	private final Session session;

	public RemoteAdmHealthProvider(Session session) {
		this.session = session;
	}
	
	@Override
	public AdmHealthResponseInfo getHealthData(SessionReference sessionReference, LocationIndependentTimeframe timeframe, Collection<ADMHealthDataRequestRecord> requestRecords) {
		// Only a missing session is thrown to the caller; transport and request failures below
		// return a default result.
		if (session == null)
			throw new IllegalStateException("backend-session for attaching attaching health-data not found");
		
		final ADMHealthDataRequestInfo requestInfo = new ADMHealthDataRequestInfo(sessionReference, timeframe);
		// Records are added after construction because the request info constructor takes only the
		// session and timeframe.
		requestInfo.addAll(requestRecords);
		// One protocol instance serves the request code, the request writing and the response
		// reading, keeping the two directions on one format.
		final GetADMHealthDataRequestProtocol protocol = new GetADMHealthDataRequestProtocol();
		ManagedLongTermRequest<AdmHealthResponseInfo, ClientServerEmitterInterface, ClientServerResolverInterface> request = new ManagedLongTermRequest<AdmHealthResponseInfo, ClientServerEmitterInterface, ClientServerResolverInterface>() {
			
		    protected int getRequestCode() {
				return protocol.getRequestCode();
			    }
			
			@Override
		    protected void writeRequest(DataOutputInterface targetStream, ClientServerEmitterInterface extraParam) throws IOException {
				protocol.writeRequest(	requestInfo, targetStream,
							extraParam, null);
		    }

			@Override
			protected AdmHealthResponseInfo readResponse(DataInputInterface source, ClientServerResolverInterface extraParam) throws IOException {
				return protocol.readResponse(source, extraParam, null);
			}
			
			@Override
			public AdmHealthResponseInfo handleException(Throwable t){
				logger.log(Level.WARNING, "error while getting TransactionFlow health data from backend: " + t.getMessage());
				// A fresh default response keeps callers working when the backend request fails.
				return new AdmHealthResponseInfo();
			}
		};

		try {
			// An IOException here gets the same logging and default response as the
			// handleException path.
			return session.getService(ServiceId.Client).executeRequest(request);
		} catch (IOException e) {
			logger.log(Level.WARNING, "error while getting TransactionFlow health data from backend: " + e.getMessage());
			return new AdmHealthResponseInfo();
		}
	}
}
