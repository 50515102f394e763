/*
 * Sends a session ID, an agent ID and a tag ID, and receives a FindSessionForPathResult. The
 * response has two optional parts, a session reference and a timeframe, and each is preceded by a
 * boolean presence flag. The server writes only the parts that are present, and the client reads a
 * part only when its flag is true, so both sides stay aligned.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.FindSessionForPathResult;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class FindProfilesForPathSpecRequestProtocol implements ClientServerRequestProtocol<FindProfilesForPathSpecRequestObject, FindSessionForPathResult> {

	@Override
	public void writeRequest(FindProfilesForPathSpecRequestObject t, DataOutputInterface out, ClientServerEmitterInterface cse,
			ProgressInfoInterface progressInfoIF) throws IOException {
		cse.emitString(out, t.sessionID);
		out.writeInt(t.agentID);
		out.writeInt(t.tagID);
	}

	@Override
	public FindProfilesForPathSpecRequestObject readRequest(DataInputInterface in, ClientServerResolverInterface csr,
			ProgressInfoInterface progressInfoIF, final ClientServerRequestHandlerContext context) throws IOException {
		// The object is filled through its no-argument constructor and public fields, in the same
		// order writeRequest emitted them.
		FindProfilesForPathSpecRequestObject frpfs = new FindProfilesForPathSpecRequestObject();
		frpfs.sessionID = csr.resolveString(in);
		frpfs.agentID = in.readInt();
		frpfs.tagID = in.readInt();
		return frpfs;
	}

	@Override
	public void writeResponse(FindSessionForPathResult t, DataOutputInterface out, ClientServerEmitterInterface cse,
			ClientServerRequestHandlerContext context) throws IOException {
		// A null result is written as two false flags, so readResponse produces an empty result
		// object instead of null.
		if(t==null) {
			out.writeBoolean(false);
			out.writeBoolean(false);
		} else {
			out.writeBoolean(t.getSessionReference()!=null);
			if(t.getSessionReference()!=null) {
				cse.emitSessionReference(out, t.getSessionReference());
			}
			// The timeframe is sent only when its start is positive, and the end is sent with it.
			// For example, start 0 and end 500 give a false flag, the end is not sent, and the
			// reader leaves both timeframe fields untouched.
			out.writeBoolean(t.getTimeframeStart()>0);
			if(t.getTimeframeStart()>0) {
				out.writeLong(t.getTimeframeStart());
				out.writeLong(t.getTimeframeEnd());
			}
		}
	}

	@Override
	public FindSessionForPathResult readResponse(DataInputInterface in, ClientServerResolverInterface csr, ProgressInfoInterface progressInfoIF)
			throws IOException {
		// A new result object is always returned, even when both flags are false.
		FindSessionForPathResult t = new FindSessionForPathResult();
		if(in.readBoolean()) {
			t.setSessionReference(csr.resolveSessionReference(in));
		}
		if(in.readBoolean()) {
			t.setTimeframeStart(in.readLong());
			t.setTimeframeEnd(in.readLong());
		}
		return t;
	}

	@Override
	public int getRequestCode() {
		// The code that identifies this protocol on both ends.
		return 810;
	}

}
