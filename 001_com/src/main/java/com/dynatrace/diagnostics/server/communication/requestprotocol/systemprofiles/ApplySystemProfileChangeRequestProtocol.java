/*
 * Sends a system profile diff for a session to the server, which answers with an int apply state
 * and a diff of the changes that resulted. The request is written as the session reference
 * followed by the diff, and the response as the int followed by the diff. Each read method
 * consumes fields in exactly the order its matching write method emits them. The state value is
 * passed through without being interpreted here.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.memento.diff.MementoDiff;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class ApplySystemProfileChangeRequestProtocol implements ClientServerRequestProtocol<ApplySystemProfileChangeRequest, ApplySystemProfileChangeResponse> {

	@Override
	public void writeRequest(final ApplySystemProfileChangeRequest t, final DataOutputInterface out,
			final ClientServerEmitterInterface cse, final ProgressInfoInterface progressInfoIF) throws IOException {
		
		cse.emitSessionReference(out, t.getSessionReference());
		cse.emitMementoDiff(out, t.getSystemProfileDiff());
	}

	@Override
	public ApplySystemProfileChangeRequest readRequest(final DataInputInterface in, final ClientServerResolverInterface csr,
			final ProgressInfoInterface progressInfoIF, final ClientServerRequestHandlerContext context) throws IOException {
		
		final SessionReference sessionReference = csr.resolveSessionReference(in);
		final MementoDiff diff = csr.resolveMementoDiff(in);
		// If the resolver yields null for either field, the request constructor throws
		// NullPointerException, so a malformed request fails here instead of later.
		return new ApplySystemProfileChangeRequest(sessionReference, diff);
	}

	@Override
	public void writeResponse(final ApplySystemProfileChangeResponse t, final DataOutputInterface out,
			final ClientServerEmitterInterface cse, final ClientServerRequestHandlerContext context) throws IOException {
	
		// The state is written as a raw int, with its meaning left to whoever creates and consumes
		// the response.
		out.writeInt(t.getApplyState());
		cse.emitMementoDiff(out, t.getSystemProfileChanges());
	}

	@Override
	public ApplySystemProfileChangeResponse readResponse(final DataInputInterface in, final ClientServerResolverInterface csr,
			final ProgressInfoInterface progressInfoIF) throws IOException {
		
		final int applyState = in.readInt();
		final MementoDiff diff = csr.resolveMementoDiff(in);
		// The response constructor does not null-check, so whatever the resolver returns for the
		// diff is stored as is.
		return new ApplySystemProfileChangeResponse(applyState, diff);
	}

	@Override
	public int getRequestCode() {
		// The code that identifies this protocol on both ends.
		return 2500;
	}
	

 
}
