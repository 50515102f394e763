/*
 * Returns a collection of strings for a session. The request carries only the session reference.
 * The response is an int count followed by each string through emitString and resolveString. The
 * reader always returns an ArrayList holding the strings in the order the writer's collection
 * iterated them.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class GetAvailableApisRequestProtocol implements ClientServerRequestProtocol<SessionReference, Collection<String>> {

	public int getRequestCode() {
		return 42;
	}

	public void writeRequest(final SessionReference ref, final DataOutputInterface output_if,
	                         final ClientServerEmitterInterface emitter, final ProgressInfoInterface progressInfo) throws IOException {
		emitter.emitSessionReference(output_if, ref);
	}

	public SessionReference readRequest(final DataInputInterface input_if, final ClientServerResolverInterface resolver,
	                                    final ProgressInfoInterface progressInfo, final ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveSessionReference(input_if);
	}

	public void writeResponse(final Collection<String> apis, final DataOutputInterface output_if,
	                          final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context) throws IOException {
		// The collection must be non-null. Its iteration order becomes the wire order, and the
		// reader's ArrayList keeps that order.
		output_if.writeInt(apis.size());
		for (final String api : apis) {
			emitter.emitString(output_if, api);
		}
	}

	public Collection<String> readResponse(final DataInputInterface input_if, final ClientServerResolverInterface resolver,
	                                       final ProgressInfoInterface progressInfo) throws IOException {
		final int nApis = input_if.readInt();
		// The count is used as the initial capacity and the loop bound. A count of 0 yields an
		// empty list without reading further.
		final Collection<String> apis = new ArrayList<>(nApis);
		for (int i = 0; i < nApis; i++) {
			apis.add(resolver.resolveString(input_if));
		}
		return apis;
	}

}
