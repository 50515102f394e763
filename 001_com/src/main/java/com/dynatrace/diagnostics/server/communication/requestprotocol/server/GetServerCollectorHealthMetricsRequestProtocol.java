/*
 * Exchanges collector health metrics for an int argument. The request carries a single int,
 * written by writeRequest and read back by readRequest. writeResponse prefixes the payload with a
 * boolean presence marker. It writes false alone for a null result, and otherwise writes true
 * followed by the emitter's encoding of the info.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.global.CollectorHealthMetricsInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetServerCollectorHealthMetricsRequestProtocol implements ClientServerRequestProtocol<Integer, CollectorHealthMetricsInfo> {

	@Override
	public void writeRequest(Integer data, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// Unboxes data, so a null Integer throws NullPointerException.
		out.writeInt(data);
		
	}

	@Override
	public CollectorHealthMetricsInfo readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		return null;
	}

	@Override
	public void writeResponse(CollectorHealthMetricsInfo data, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// Null is a valid argument here and is encoded as a single false with no payload after it.
		if(data == null)
			out.writeBoolean(false);
		else{
			out.writeBoolean(true);
			// Reached only for non-null data, after the true marker has been written.
			emitter.emitCollectorHealthMetricsInfo(out, data);
		}
		
	}

	@Override
	public Integer readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		return in.readInt();
	}

	@Override
	public int getRequestCode() {
		return 119;
	}

}
