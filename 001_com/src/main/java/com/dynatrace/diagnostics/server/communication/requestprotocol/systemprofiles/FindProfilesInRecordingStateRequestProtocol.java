/*
 * Sends a single string to the server and receives a list of live session references. The server
 * emits the list through the emitter's bulk method, while the client reads it back as an int count
 * followed by that many references resolved one at a time. Each resolved reference is cast to
 * LiveSessionReference.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindProfilesInRecordingStateRequestProtocol implements ClientServerRequestProtocol<String, List<LiveSessionReference>> {

	@Override
	public void writeRequest(final String t, final DataOutputInterface out, final ClientServerEmitterInterface cse, final ProgressInfoInterface progressInfoIF)
			 throws IOException {
		cse.emitString(out, t);
	}

	@Override
	public String readRequest(final DataInputInterface in, final ClientServerResolverInterface csr, final ProgressInfoInterface progressInfoIF, 
			final ClientServerRequestHandlerContext context)
			 throws IOException {
		return csr.resolveString(in);
	}

	@Override
	public void writeResponse(final List<LiveSessionReference> t, final DataOutputInterface out, final ClientServerEmitterInterface cse, 
			final ClientServerRequestHandlerContext context) throws IOException {
    	// Copying is needed because a List<LiveSessionReference> is not a List<SessionReference>
    	// in Java generics, even though every element qualifies.
    	cse.emitSessionReferences(out, new ArrayList<SessionReference>(t));
	}

	@Override
	public List<LiveSessionReference> readResponse(final DataInputInterface in, final ClientServerResolverInterface csr, final ProgressInfoInterface progressInfoIF)
			 throws IOException {
		int size = in.readInt();
		// A count of zero returns the shared immutable empty list, so callers cannot add to the
		// result in that case.
		if(size==0) {
			return Collections.<LiveSessionReference>emptyList();
		}
		List<LiveSessionReference> back = new ArrayList<LiveSessionReference>(size);
		for(int i=0; i<size; i++) {
			// The cast throws ClassCastException if the resolver yields any other kind of session
			// reference.
			LiveSessionReference lsr = (LiveSessionReference)csr.resolveSessionReference(in);
			back.add(lsr);
		}
		return back;
	}

	@Override
	public int getRequestCode() {
		// The code that identifies this protocol on both ends.
		return 805;
	}
	
}
