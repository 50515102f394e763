/*
 * Sends one executor id as a string and gets back the collection of target names as strings. Both
 * directions are single emitter calls mirrored by the matching resolver calls: emitString with
 * resolveString, and emitStrings with resolveStrings. Progress and context are not used.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collection;

/**
 * Requests the targets an executor of the job center can run on, named by its id; sent on the job
 * center service.
 */
public class GetExecutorTargetsRequestProtocol implements ClientServerRequestProtocol<String, Collection<String>> {

	public int getRequestCode() {
		// Literal code, next to 317 for executor parameters in this package.
		return 318;
	}

	public void writeRequest(String executorId, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		emitter.emitString(dataOutputStream, executorId);
	}

	public String readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveString(dataInputStream);
	}

	public void writeResponse(Collection<String> targets, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// Only the strings are sent; the client gets whatever collection resolveStrings builds,
		// not the server's own instance.
		emitter.emitStrings(dataOutputStream, targets);
	}

	public Collection<String> readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveStrings(dataInputStream);
	}
}
