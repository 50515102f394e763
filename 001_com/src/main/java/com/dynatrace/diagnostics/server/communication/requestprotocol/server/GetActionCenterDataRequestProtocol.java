/*
 * Moves ActionCenterInput requests and ActionCenterOutput responses by handing each whole object
 * to one emitter or resolver method. The wire layout of both payloads is therefore set by those
 * emit and resolve methods, not here. No count, null marker or extra field is added around either
 * payload. Each write method pairs with the read method for the same direction.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.actioncenter.ActionCenterInput;
import com.dynatrace.diagnostics.server.shared.actioncenter.ActionCenterOutput;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetActionCenterDataRequestProtocol implements ClientServerRequestProtocol<ActionCenterInput, ActionCenterOutput> {

	public int getRequestCode() {

		return 1502;
	}

	public void writeRequest(final ActionCenterInput requestInfo, final DataOutputInterface output_if,
			final ClientServerEmitterInterface emitter, final ProgressInfoInterface progressInfo) throws IOException {
		// The whole input object is passed to the emitter in one call; readRequest recovers it
		// with the matching resolve call and reads nothing else.
		emitter.emitActionCenterInput(output_if, requestInfo);
	}

	public ActionCenterInput readRequest(final DataInputInterface input_if,
			final ClientServerResolverInterface resolver, final ProgressInfoInterface progressInfo,
			final ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveActionCenterInput(input_if);
	}

	public void writeResponse(final ActionCenterOutput responseInfo, final DataOutputInterface output_if,
			final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context)
			throws IOException {
		// The response is likewise emitted in one call, and readResponse reads it back with
		// resolveActionCenterOutput, with no framing added here.
		emitter.emitActionCenterOutput(output_if, responseInfo);
	}

	@Override
	public ActionCenterOutput readResponse(DataInputInterface input_if, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		return resolver.resolveActionCenterOutput(input_if);
	}

}
