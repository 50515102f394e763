/*
 * Requests incident downtime records, optionally scoped to one session and always narrowed by a
 * filter, and returns the matching records. The request is a presence flag, then the session
 * reference when the flag is true, then the filter's saved state as a memento. The response is a
 * record count followed by that many records. readRequest rebuilds an IncidentDowntimeRequest
 * under a fresh random UUID, so the id the sender held is not carried across.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentDowntimeRecord;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.IncidentDowntimeRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

public class IncidentDowntimeRequestProtocol implements ClientServerRequestProtocol<IncidentDowntimeRequest, Collection<IncidentDowntimeRecord>> {

	@Override
	public int getRequestCode() {

		return 1530;
	}

	@Override
	public void writeRequest(IncidentDowntimeRequest obj, DataOutputInterface dos, ClientServerEmitterInterface emitter, ProgressInfoInterface info)
			throws IOException {
		SessionReference sessionReference = obj.getSessionReference();

		// A null session reference is sent as a false flag with nothing after it. This lets
		// readRequest skip the resolver call and leave the request's session unset.
		if (sessionReference == null) {

			dos.writeBoolean(false);
		} else {

			dos.writeBoolean(true);
			emitter.emitSessionReference(dos, sessionReference);
		}

		// The filter must be non-null. Its state is saved to a memento here and restored into a
		// fresh GenericFilterConfig by readRequest.
		emitter.emitMemento(dos, obj.getFilter().saveState());
	}

	@Override
	public IncidentDowntimeRequest readRequest(DataInputInterface dis, ClientServerResolverInterface resolver, ProgressInfoInterface info,
			ClientServerRequestHandlerContext ctx) throws IOException {

		IncidentDowntimeRequest request = new IncidentDowntimeRequest(UUID.randomUUID());

		boolean hasSessionReference = dis.readBoolean();

		if (hasSessionReference) {

			request.setSessionReference(resolver.resolveSessionReference(dis));
		}

		GenericFilterConfig filterConfig = new GenericFilterConfig();
		filterConfig.restoreState(resolver.resolveMemento(dis));

		request.setFilter(filterConfig);
		return request;
	}

	@Override
	public void writeResponse(Collection<IncidentDowntimeRecord> obj, DataOutputInterface dos, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext ctx) throws IOException {

		int objCount = obj.size();

		if (objCount == 0) {

			// An empty collection is written as -1 rather than 0. readResponse treats any count of
			// zero or less as empty.
			dos.writeInt(-1);
		} else {

			dos.writeInt(objCount);

			for (IncidentDowntimeRecord record : obj) {

				emitter.emitIncidentDowntimeRecord(dos, record);
			}
		}
	}

	@Override
	public Collection<IncidentDowntimeRecord> readResponse(DataInputInterface dis, ClientServerResolverInterface resolver, ProgressInfoInterface info)
			throws IOException {

		int objCount = dis.readInt();

		if (objCount > 0) {

			Collection<IncidentDowntimeRecord> outputMap = new ArrayList<IncidentDowntimeRecord>(objCount);

			for (int i = 0; i < objCount; i++) {

				IncidentDowntimeRecord record = resolver.resolveIncidentDowntimeRecord(dis);
				outputMap.add(record);
			}

			return outputMap;
		} else
			return Collections.emptySet();
	}
}
