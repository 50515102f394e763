/*
 * Defines how a plugin-list request and its reply are framed on the client-server channel. The
 * requester writes one int, and the handler reads it back with readRequest. The handler then
 * writes a collection of PluginTypeConfig objects with writeResponse, which readResponse rebuilds
 * on the requesting side. Each reader consumes exactly what its matching writer emits, in the same
 * order, so the request pair and the response pair must be changed together.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.core.serialization.abstracts.StatefulObjectFactory;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collection;

public class GetPluginsRequestProtocol implements ClientServerRequestProtocol<Integer, Collection<PluginTypeConfig>> {

	@Override
	public void writeRequest(Integer data, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// Unboxes data, so a null Integer throws NullPointerException before anything is written.
		out.writeInt(data);
	}

	@Override
	public Integer readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		return in.readInt();
	}

	@Override
	public void writeResponse(Collection<PluginTypeConfig> plugins, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitStatefulObjects(out, plugins);
		
	}

	@Override
	public Collection<PluginTypeConfig> readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// The factory hands the resolver new, empty PluginTypeConfig instances to fill from the
		// stream.
		Collection<PluginTypeConfig> plugins = resolver.resolveStatefulObjects(in, new StatefulObjectFactory<PluginTypeConfig>() {
			
			@Override
			public PluginTypeConfig createStatefulObject() {
				return new PluginTypeConfig();
			}
		});
		
		return plugins;
	}

	@Override
	public int getRequestCode() {
		return 310;
	}

}
