/*
 * Sends a collection of session metadata to the server so that the stored sessions can be
 * modified, with no response payload. The collection is length-prefixed, and -1 stands for a null
 * collection. The server rebuilds the list by resolving each entry in turn. Both response methods
 * are empty, so the exchange is one-way apart from the request.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class ModifyStoredSessionRequestProtocol implements ClientServerRequestProtocol<Collection<? extends SessionMetaDataInterface>, Void> {

	@Override
	public void writeRequest(Collection<? extends SessionMetaDataInterface> request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		if (request == null) {
			// -1 is the marker for a null collection, which lets readRequest tell null apart from
			// empty. A null collection writes -1 and reads back as null, while an empty one writes
			// 0 and reads back as an empty list.
			dataOutput.writeInt(-1);
		} else {
			dataOutput.writeInt(request.size());
			for (SessionMetaDataInterface sessionMetaData : request) {
				emitter.emitSessionMetaData(dataOutput, sessionMetaData);
			}
		}
	}

	@Override
	public Collection<SessionMetaDataInterface> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		int size = dataInput.readInt();
		// The -1 marker must be checked before the general negative test, or a null request would
		// be rejected as invalid.
		if (size == -1) {
			return null;
		}
		// Any other negative value is treated as a corrupt stream.
		if (size < 0) {
			throw new IOException("Invalid number of sessions: " + size);
		}
		
		Collection<SessionMetaDataInterface> sessionInfoList = new ArrayList<SessionMetaDataInterface>();

		for (int i = 0; i < size; i++) {
			sessionInfoList.add(resolver.resolveSessionMetaData(dataInput));
		}

		return sessionInfoList;
	}

	@Override
	public void writeResponse(Void response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		//nothing to write
	}

	@Override
	public Void readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// Returns null without reading, matching the empty writeResponse.
		return null;
	}

	@Override
	public int getRequestCode() {
		return 910;
	}

}
