/*
 * Encodes a request that stores a system profile under a session reference, with a plain int as
 * the reply. The request is written as the session reference, then a presence flag, then the
 * profile config when present, and readRequest reads the same order back using the default metric
 * group factory. Deserialization failures other than IOException are logged and recorded in the
 * request's errorOccurred flag instead of being thrown. The handler therefore receives a possibly
 * partly filled request and must check that flag.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Store system profile request protocol, see {@link StoreSystemprofileRequest}.
 */
public class StoreSystemprofileRequestProtocol implements ClientServerRequestProtocol<StoreSystemprofileRequest, Integer> {

	private static final Logger logger = LoggerFactory.make();

	@Override
	public void writeRequest(StoreSystemprofileRequest request, DataOutputInterface out, ClientServerEmitterInterface emitter,
			ProgressInfoInterface pi) throws IOException
	{
		emitter.emitSessionReference(out, request.sessionReference);
		// This presence flag is the boolean that readApplicationConfigWithDefaultFactory consumes
		// before resolving the config, so both sides must keep the flag-then-config order.
		out.writeBoolean(request.systemProfile != null);
		if (request.systemProfile != null) {
			emitter.emitApplicationConfigWithoutMetricGroupFactory(out, request.systemProfile);
		}
	}

	@Override
	public StoreSystemprofileRequest readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi,
			ClientServerRequestHandlerContext context) throws IOException
	{
		StoreSystemprofileRequest result = new StoreSystemprofileRequest();
		// If resolution throws after the session reference was set, the result keeps that
		// reference and a null profile, with errorOccurred set to true.
		try {
			result.sessionReference = resolver.resolveSessionReference(in);
			result.systemProfile = SystemProfileRequestProtocolUtil.readApplicationConfigWithDefaultFactory(in, resolver);
		} catch (Error e)	{
			logger.log(Level.SEVERE, "Failed to deserialize system profile", e);
			result.errorOccurred = true;
		} catch (RuntimeException e)	{
			logger.log(Level.SEVERE, "Failed to deserialize system profile", e);
			result.errorOccurred = true;
		}

		return result;
	}

	@Override
	public void writeResponse(Integer response, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
		throws IOException
	{
		// The int reply is unboxed on write and boxed again by readResponse.
		out.writeInt(response);
	}

	@Override
	public Integer readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi)
		throws IOException
	{
		return in.readInt();
	}

	@Override
	public int getRequestCode() {
		return 26;
	}
}
