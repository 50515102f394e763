/*
 * Applies one MultiSessionOperation to a set of sessions and returns the resulting PurePath
 * session info. The request is a count, that many session references, then the operation's ordinal
 * as an int. The server reads the same sequence and maps the ordinal back to the enum. The
 * response reuses SerializationUtil's session-metadata helpers, and the client accepts it only as
 * a purepath session.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.interfaces.MultiSessionOperation;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.EnumUtils;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class MultiSessionRequestRequestProtocol implements ClientServerRequestProtocol<Tuple<MultiSessionOperation, Collection<SessionReference>>, PurePathSessionInfo> {

	@Override
	public void writeRequest(Tuple<MultiSessionOperation, Collection<SessionReference>> request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// Both tuple parts must be non-null here, since size() and ordinal() are called on them
		// directly.
		Collection<SessionReference> sessions = request.getValue2();
		MultiSessionOperation mso = request.getValue1();

		// The count comes first so that readRequest knows how many references to resolve before
		// reaching the operation ordinal.
		dataOutput.writeInt(sessions.size());

		for (SessionReference sessionReference : sessions) {
			emitter.emitSessionReference(dataOutput, sessionReference);
		}

		// The operation is sent as its ordinal, so both sides need the same constant order in
		// MultiSessionOperation.
		dataOutput.writeInt(mso.ordinal());
	}

	@Override
	public Tuple<MultiSessionOperation, Collection<SessionReference>> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		int size = dataInput.readInt();
		// A negative count is rejected; zero yields an empty reference list, and the ordinal is
		// still read after it.
		if (size < 0) {
			throw new IOException("Invalid number of session references: " + size);
		}
		Collection<SessionReference> refs = new ArrayList<SessionReference>();
		for (int i = 0; i < size; i++) {
			refs.add(resolver.resolveSessionReference(dataInput));
		}

		// The ordinal is read after all references, mirroring the write order.
		int ord = dataInput.readInt();

		// The tuple is rebuilt with the operation first and the references second, the same order
		// writeRequest took them in.
		return Tuple.New(EnumUtils.fromOrdinal(MultiSessionOperation.class, ord), refs);
	}

	@Override
	public void writeResponse(PurePathSessionInfo response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		SerializationUtil.writeSessionMetaDataResponse(dataOutput, emitter, response);
	}

	@Override
	public PurePathSessionInfo readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		StoredSessionMetaData metaData = SerializationUtil.readSessionMetaDataRequest(dataInput, resolver);

		// A null result from the shared reader is passed through as null.
		if (metaData == null) {
			return null;
		} else {
			// With assertions on, a non-purepath type fails here. With them off, the next check
			// returns null instead of attempting the cast.
			assert metaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath;
			if (metaData.getType() != SessionMetaDataInterface.StoredSessionType.purepath) {
				return null;
			} else {
				return (PurePathSessionInfo) metaData;
			}
		}
	}

	@Override
	public int getRequestCode() {
		return 1642;
	}

}
