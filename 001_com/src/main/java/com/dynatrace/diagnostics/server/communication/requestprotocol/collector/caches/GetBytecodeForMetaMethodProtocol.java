/*
 * Sends one MetaMethod and receives a raw byte array back. The method travels through the emitter
 * and resolver pair. The bytes are written and read with DataIOUtil's byte-array helpers, so both
 * ends must use that same pair for the layout to match.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetBytecodeForMetaMethodProtocol implements ClientServerRequestProtocol<MetaMethod, byte[]> {
	public int getRequestCode() {
		// Request code 421, the lowest of the 42x MetaMethod protocols.
		return 421;
	}

	public void writeRequest(final MetaMethod request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ProgressInfoInterface progress) throws IOException {
		emitter.emitMetaMethod(dataOutput, request);
	}

	public MetaMethod readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveMetaMethod(dataInput);
	}

	public void writeResponse(final byte[] response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context) throws IOException {
		// Bytes go out through DataIOUtil rather than the emitter, so readResponse must read them
		// through DataIOUtil.readByteArray.
		DataIOUtil.writeByteArray(dataOutput, response);
	}

	public byte[] readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		return DataIOUtil.readByteArray(dataInput);
	}
}
