/*
 * Requests the collector configurations by sending two boolean flags and receiving a
 * CollectorConfigurations object. The second flag is version-gated. The writer checks the
 * emitter's version and the reader checks the resolver's version against secondFlagMinVersion, so
 * the stream only lines up when both sides see the same peer version. The response is one stateful
 * object, and its dirty state is cleared once it has been read.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * <p>Requests the collector configurations from the server; the request carries two flags.</p>
 */
public class GetServerCollectorConfigurationsRequestProtocol implements ClientServerRequestProtocol<Tuple<Boolean, Boolean>, CollectorConfigurations> {

	// the second flag is only exchanged with peers of at least this version
	private static final Version secondFlagMinVersion = new Version(6, 2, 0, 1193);
	
	@Override
	public void writeRequest(Tuple<Boolean, Boolean> data, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// getValue1 is unboxed, so a null first flag throws before anything is written.
		out.writeBoolean(data.getValue1());
		// The reader consumes this byte only when its resolver version passes the same check, so
		// skipping it here keeps the stream aligned.
		if(emitter.getVersion().isVersionGreaterOrEqual(secondFlagMinVersion)) {
			out.writeBoolean(data.getValue2());
		}
	}

	@Override
	public Tuple<Boolean, Boolean> readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		boolean flag1 = in.readBoolean();
		boolean flag2;
		// Example: with a peer below 6.2.0.1193, only one byte was sent, so only flag1 is read and
		// flag2 falls back to false.
		if(resolver.getVersion().isVersionGreaterOrEqual(secondFlagMinVersion)) {
			flag2 = in.readBoolean();
		} else {
			flag2 = false;
		}
		
		return new Tuple<Boolean, Boolean>(flag1, flag2);
	}

	@Override
	public void writeResponse(CollectorConfigurations configurations, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitStatefulObject(out, configurations);
	}

	@Override
	public CollectorConfigurations readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		CollectorConfigurations configurations = resolver.resolveStatefulObject(in, new CollectorConfigurations());
		// Reset after resolving, so the received object carries no pending-change marks.
		configurations.setDeepDirty(false);
		return configurations;
	}

	@Override
	public int getRequestCode() {
		return 102;
	}

}
