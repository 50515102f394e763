/*
 * Sends one MetaMethod and receives one MetaModule. The request is encoded with emitMetaMethod and
 * the response with emitMetaModule. Each read method uses the resolver counterpart of the matching
 * emit call, so the two sides stay in step.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaModule;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetAssemblyForMetaMethodProtocol implements ClientServerRequestProtocol<MetaMethod, MetaModule> {
	public int getRequestCode() {
		// Request code 425, sharing the 42x range with the other MetaMethod-based protocols in
		// this package.
		return 425;
	}

	public void writeRequest(final MetaMethod request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ProgressInfoInterface progress) throws IOException {
		emitter.emitMetaMethod(dataOutput, request);
	}

	public MetaMethod readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context) throws IOException {
		// Reads back the single method encoding that writeRequest produced, with no count or flag
		// before it.
		return resolver.resolveMetaMethod(dataInput);
	}

	public void writeResponse(final MetaModule response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context) throws IOException {
		// Unlike BrowseClassesRequestProtocol, no placeholder replaces a null response, so a null
		// handler result goes to emitMetaModule unchanged.
		emitter.emitMetaModule(dataOutput, response);
	}

	public MetaModule readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		return resolver.resolveMetaModule(dataInput);
	}
}
