/*
 * Sends a list of plugin type configurations from client to server under request code 417, with no
 * response payload. The list goes through emitStatefulObjects. It comes back through
 * resolveStatefulObjects, given a factory that creates new PluginTypeConfig instances. Because the
 * response type is Void, neither writeResponse nor readResponse touches the stream, and those two
 * must stay symmetric.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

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
import java.util.List;

/**
 * Update configurations of deployed plugins.
 */
public class UpdateDeployedPluginsRequestProtocol implements ClientServerRequestProtocol<List<PluginTypeConfig>, Void> {
	
	@Override
	public int getRequestCode() {
		return 417;
	}

	@Override
	public void writeRequest(List<PluginTypeConfig> configurations, DataOutputInterface out,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		
		emitter.emitStatefulObjects(out, configurations);
	}

	@Override
	public List<PluginTypeConfig> readRequest(DataInputInterface in, ClientServerResolverInterface resolver,
			ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {

		// The resolver gets no ready-made objects; it obtains PluginTypeConfig instances by
		// calling this factory, and each call returns a new one.
		return resolver.resolveStatefulObjects(in, new StatefulObjectFactory<PluginTypeConfig>() {
			
			@Override
			public PluginTypeConfig createStatefulObject() {
				
				return new PluginTypeConfig();
			}
		});
	}

	@Override
	public void writeResponse(Void result, DataOutputInterface out, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
	}

	@Override
	public Void readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		
		// Void has no instances, so null is the only possible return value.
		return null;
	}

}
