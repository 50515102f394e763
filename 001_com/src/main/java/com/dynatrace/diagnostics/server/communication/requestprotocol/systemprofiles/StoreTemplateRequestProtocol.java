/*
 * Encodes a request that stores a template given as a system profile config, answered by a single
 * int. The config is sent as an optional value: a presence flag, then the config when present, so
 * a null template crosses the wire and reads back as null. Unlike the stored system profile
 * request, the config is resolved without a metric group factory, because readApplicationConfig
 * passes null.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * A protocol for storing a template.
 */
public class StoreTemplateRequestProtocol implements ClientServerRequestProtocol<ApplicationConfig, Integer> {

	@Override
	public int getRequestCode() {
		return 71;
	}

	@Override
	public ApplicationConfig readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi, ClientServerRequestHandlerContext context)
		throws IOException
	{
		// Mirrors writeRequest through the shared helpers; a false presence flag yields null here.
		return SystemProfileRequestProtocolUtil.readApplicationConfig(in, resolver);
	}

	@Override
	public void writeResponse(Integer response, DataOutputInterface out, ClientServerEmitterInterface emitter,
		ClientServerRequestHandlerContext context) throws IOException
	{
		// The response is written as one int, which readResponse reads back boxed.
		out.writeInt(response);
	}

	@Override
	public Integer readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi)
		throws IOException
	{
		return in.readInt();
	}

	@Override
	public void writeRequest(ApplicationConfig applicationConfig, DataOutputInterface out, ClientServerEmitterInterface emitter,
		ProgressInfoInterface pi) throws IOException
	{
		SystemProfileRequestProtocolUtil.writeOptionalApplicationConfig(out, emitter, applicationConfig);
	}
}
