/*
 * Defines the wire exchange for restarting collectors. The sender writes a collection of collector
 * descriptors through the emitter, the receiver rebuilds them with the resolver, and one boolean
 * comes back as the answer. Each write method has a read partner that must consume exactly what it
 * produced, in the same order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector;

import com.dynatrace.diagnostics.core.serialization.abstracts.StatefulObjectFactory;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public class RestartCollectorsRequestProtocol implements ClientServerRequestProtocol<Collection<? extends CollectorInfoInterface>, Boolean> {
	@Override
	public int getRequestCode() {
		// Request code 152 lies between the stop protocol (151) and the embedded-start protocol
		// (153) in this package, and both peers must use the same value.
		return 152;
	}

	@Override
	public void writeRequest(final Collection<? extends CollectorInfoInterface> request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ProgressInfoInterface progress) throws IOException {
		emitter.emitStatefulObjects(dataOutput, request);
	}

	public Collection<CollectorInfoInterface> readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context) throws IOException {
		// The factory gives the resolver a new CollectorInfo to fill. The result is wrapped
		// read-only, so a handler that adds or removes entries gets UnsupportedOperationException.
		return Collections.unmodifiableCollection(resolver.resolveStatefulObjects(dataInput, new StatefulObjectFactory<CollectorInfoInterface>() {
			@Override
			public CollectorInfoInterface createStatefulObject() {
				return new CollectorInfo();
			}
		}));
	}

	public void writeResponse(final Boolean response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context) throws IOException {
		// The Boolean is unboxed here, so a null response throws NullPointerException before
		// anything is written.
		dataOutput.writeBoolean(response);
	}

	public Boolean readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		return Boolean.valueOf(dataInput.readBoolean());
	}
}
