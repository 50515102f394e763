/*
 * Sends an ApplicationConfig to the server, which answers with a single int. Serializing the
 * config is delegated to SystemProfileRequestProtocolUtil, and the response travels as a plain
 * four-byte int.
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

public class CreateSystemprofileRequestProtocol implements ClientServerRequestProtocol<ApplicationConfig, Integer> {

	@Override
	public void writeRequest(ApplicationConfig t, DataOutputInterface out, ClientServerEmitterInterface cse,
			ProgressInfoInterface progressInfoIF) throws IOException {
		// Writing goes through writeOptionalApplicationConfig and reading through
		// readApplicationConfig, so these two helpers must agree on the wire format.
		SystemProfileRequestProtocolUtil.writeOptionalApplicationConfig(out, cse, t);
	}

	@Override
	public ApplicationConfig readRequest(DataInputInterface in, ClientServerResolverInterface csr,
			ProgressInfoInterface progressInfoIF, final ClientServerRequestHandlerContext context) throws IOException {
		return SystemProfileRequestProtocolUtil.readApplicationConfig(in, csr);
	}

	@Override
	public void writeResponse(Integer t, DataOutputInterface out, ClientServerEmitterInterface cse,
			ClientServerRequestHandlerContext context) throws IOException {
		// The Integer is auto-unboxed here, so a null response throws NullPointerException.
		out.writeInt(t);
	}

	@Override
	public Integer readResponse(DataInputInterface in, ClientServerResolverInterface csr, ProgressInfoInterface progressInfoIF)
			throws IOException {
		// The value is autoboxed on return, so the result is never null.
		return in.readInt();
	}

	@Override
	public int getRequestCode() {
		// The code that identifies this protocol on both ends.
		return 25;
	}

}
