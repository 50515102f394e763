/*
 * Asks the server to create a system profile from a template. The request consists of two strings,
 * the new profile name first and the template name second. The response type is Void, so no
 * payload travels back and the read side simply returns null.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class CreateSystemProfileUsingTemplateRequestProtocol implements ClientServerRequestProtocol<CreateSystemProfileUsingTemplateRequest, Void> {

	@Override
	public int getRequestCode() {
		// The code that identifies this protocol on both ends.
		return 74;
	}

	@Override
	public CreateSystemProfileUsingTemplateRequest readRequest(final DataInputInterface in,
			final ClientServerResolverInterface csr, final ProgressInfoInterface progressInfoIF,
			final ClientServerRequestHandlerContext context) throws IOException {
	
		// The read order has to match writeRequest, name first and template second; swapping the
		// two would silently exchange the values.
		final String newSystemProfileName = csr.resolveString(in);
		final String templateToUse = csr.resolveString(in);
		
		return new CreateSystemProfileUsingTemplateRequest(newSystemProfileName, templateToUse);
	}
	
	@Override
	public void writeRequest(final CreateSystemProfileUsingTemplateRequest t, final DataOutputInterface out,
			final ClientServerEmitterInterface cse, final ProgressInfoInterface progressInfoIF) throws IOException {
	
		cse.emitString(out, t.newSystemProfileName);
		cse.emitString(out, t.templateToUse);
	}

	/**
	 * Writes nothing and is paired with a readResponse that reads nothing; if either side starts
	 * handling data, the other must change with it or the stream falls out of step.
	 */
	@Override
	public void writeResponse(final Void t, final DataOutputInterface out, final ClientServerEmitterInterface cse,
			final ClientServerRequestHandlerContext context) throws IOException {

	}

	@Override
	public Void readResponse(final DataInputInterface in, final ClientServerResolverInterface csr, final ProgressInfoInterface progressInfoIF)
			throws IOException {
		// null is the only value of type Void.
		return null;
	}

}
