/*
 * Sends a session reference plus a set of application names to the server, with no response body.
 * The request writes the reference and then the strings through the emitter. readRequest rebuilds
 * them by resolving the reference, reading a count, and resolving that many strings into a hash
 * set.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.DeleteAutodetectedApplicationsRequestData;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Set;

public class DeleteAutodetectedApplicationsRequestProtocol implements ClientServerRequestProtocol<DeleteAutodetectedApplicationsRequestData, Void> {

	@Override
	public int getRequestCode() {
		return 1580;
	}

	@Override
	public void writeRequest(DeleteAutodetectedApplicationsRequestData data, DataOutputInterface dataOutputInterface,
			ClientServerEmitterInterface clientServerEmitterInterface, ProgressInfoInterface progressInfoInterface) throws IOException {
		clientServerEmitterInterface.emitSessionReference(dataOutputInterface, data.getSessionReference());
		// readRequest reads an int count and then that many strings after the session reference,
		// so the emitter's encoding of the string collection must match that layout.
		clientServerEmitterInterface.emitStrings(dataOutputInterface, data.getApplications());
	}

	@Override
	public DeleteAutodetectedApplicationsRequestData readRequest(DataInputInterface dataInputInterface,
			ClientServerResolverInterface clientServerResolverInterface, ProgressInfoInterface progressInfoInterface,
			ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		SessionReference sessionReference = clientServerResolverInterface.resolveSessionReference(dataInputInterface);
		// The count both sizes the set and bounds the loop. A count of zero yields an empty set
		// and reads no strings.
		int count = dataInputInterface.readInt();
		Set<String> applications = New.HashSet(count);
		// Names go into a HashSet, so duplicates collapse and order is not kept. For example, a
		// count of 3 with the names a, b, a yields a set of two names.
		for (int i = 0; i < count; i++) {
			applications.add(clientServerResolverInterface.resolveString(dataInputInterface));
		}
		return new DeleteAutodetectedApplicationsRequestData(sessionReference, applications);
	}

	/**
	 * The response has no body: nothing is written here, and readResponse reads nothing and
	 * returns null.
	 */
	@Override
	public void writeResponse(Void response, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ClientServerRequestHandlerContext clientServerResolverInterface) throws IOException {
	}

	@Override
	public Void readResponse(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		return null;
	}

}
