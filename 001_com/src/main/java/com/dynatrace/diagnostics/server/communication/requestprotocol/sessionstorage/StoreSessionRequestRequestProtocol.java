/*
 * Serializes a request to store a session and the server's reply, a PurePathSessionInfo. The
 * request carries, in this order: a session reference, a name, a description, an optional exec
 * path selector, a recording option, a deletion-lock flag, an append-timestamp flag and a label
 * count followed by the labels. readRequest consumes the fields in exactly the order writeRequest
 * emits them, so any change to one side must be mirrored in the other. The response is serialized
 * entirely by the emitter and resolver.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.util.StoreSessionRequestInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StoreSessionRequestRequestProtocol implements ClientServerRequestProtocol<StoreSessionRequestInfo, PurePathSessionInfo> {

	@Override
	public void writeRequest(StoreSessionRequestInfo t, DataOutputInterface out, ClientServerEmitterInterface cse,
			ProgressInfoInterface progressInfoIF) throws IOException {

		cse.emitSessionReference(out, t.getSessionReference());
		cse.emitString(out, t.getSessionName());
		cse.emitString(out, t.getDescription());
		// A presence flag comes before the selector so that readRequest knows whether to resolve
		// one; without the flag a null selector could not be told apart from the next field on the
		// stream.
		if (t.getExecPathSelector() == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			cse.emitExecPathSelector(out, t.getExecPathSelector());
		}
		// The recording option travels as its enum ordinal in a single byte and is mapped back
		// with fromOrd, so reordering that enum's constants changes what existing values mean on
		// the wire.
		out.writeByte((byte) t.getSessionRecordingOption().ordinal());
		out.writeBoolean(t.isDeletionLock());
		out.writeBoolean(t.isAppendTimestamp());
		
		// -1 marks a null label set, but readRequest turns both -1 and 0 into an empty set, so
		// null does not survive the round trip.
		if (t.getLabels() == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(t.getLabels().size());
			for (String label : t.getLabels()) {
				cse.emitString(out, label);
			}
		}
	}

	@Override
	public StoreSessionRequestInfo readRequest(DataInputInterface in, ClientServerResolverInterface csr,
			ProgressInfoInterface progressInfoIF, final ClientServerRequestHandlerContext context) throws IOException {
		SessionReference sessionRef = csr.resolveSessionReference(in);
		String name = csr.resolveString(in);
		String description = csr.resolveString(in);
		boolean execPathPresent = in.readBoolean();
		DefaultExecPathSelector execPathSelector = null;
		if (execPathPresent) {
			execPathSelector = csr.resolveExecPathSelector(in);
		}
		ClientServerConstants.SessionRecordingOption option = ClientServerConstants.SessionRecordingOption.fromOrd(in.readByte());
		boolean deletionLock = in.readBoolean();
		boolean appendTimestamp = in.readBoolean();

		// The empty set is the result for any count of zero or below, which covers the -1 sent for
		// null labels.
		Set<String> labels = Collections.<String>emptySet();
		int numberOfLabels = in.readInt();
		if (numberOfLabels > 0) {
			// The set is presized to the announced count; duplicate labels collapse, so the result
			// can hold fewer entries than were sent.
			labels = new HashSet<String>(numberOfLabels);
			for (int i = 0; i < numberOfLabels; i++) {
				String label = csr.resolveString(in);
				labels.add(label);
			}
		}
		return new StoreSessionRequestInfo(sessionRef, name, description, labels, option, execPathSelector, deletionLock, appendTimestamp);
	}

	@Override
	public void writeResponse(PurePathSessionInfo t, DataOutputInterface out, ClientServerEmitterInterface cse,
			ClientServerRequestHandlerContext context) throws IOException {
		cse.emitSessionInfoStatically(out, t);
	}

	@Override
	public PurePathSessionInfo readResponse(DataInputInterface in, ClientServerResolverInterface csr,
			ProgressInfoInterface progressInfoIF) throws IOException {
		return csr.resolveSessionInfoStatically(in);
	}

	@Override
	public int getRequestCode() {
		// Returns the code under which this protocol is registered; client and server must agree
		// on it.
		return 45;
	}

}
