/*
 * Fetches the FilterBaseParameters for one session. The caller writes a SessionReference as the
 * only request payload, and the handling end reads it back. The reply is a single parameters
 * object. Each direction uses one emitter call on the writing end and the matching resolver call
 * on the reading end: emitSessionReference with resolveSessionReference, and
 * emitFilterBaseParameters with resolveFilterBaseParameters. Each pair must change together.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetFilterParametersRequestProtocol implements
		ClientServerRequestProtocol<SessionReference, FilterBaseParameters> {

	/**
	 * Code for this exchange; writer and reader must agree on it.
	 */
	public int getRequestCode() {
		return 31;
	}

	public void writeRequest(SessionReference reference,
			DataOutputInterface dataOutputStream,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// The session reference is the whole request; readRequest must consume exactly what is
		// written here.
		emitter.emitSessionReference(dataOutputStream, reference);
	}

	public SessionReference readRequest(DataInputInterface dataInputStream,
			ClientServerResolverInterface resolver,
			ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveSessionReference(dataInputStream);
	}

	public void writeResponse(FilterBaseParameters filterBaseParameters,
			DataOutputInterface dataOutputStream,
			ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The parameters object is the whole reply; readResponse decodes it with
		// resolveFilterBaseParameters.
		emitter.emitFilterBaseParameters(dataOutputStream,
				filterBaseParameters);
	}

	public FilterBaseParameters readResponse(
			DataInputInterface dataInputStream,
			ClientServerResolverInterface resolver,
			ProgressInfoInterface progress) throws IOException {
		return resolver.resolveFilterBaseParameters(dataInputStream);
	}

}
