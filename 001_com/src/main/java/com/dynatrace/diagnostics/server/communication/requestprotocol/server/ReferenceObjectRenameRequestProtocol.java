/*
 * Carries a ReferenceObjectRenameRequest to the handler and a ReferenceObjectRenameResponse back.
 * Each of the four methods hands its object to one emitter or resolver method, so both formats are
 * defined in the serializer, not here. getRequestCode comes first in the class but does not depend
 * on the other methods.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class ReferenceObjectRenameRequestProtocol implements ClientServerRequestProtocol<ReferenceObjectRenameRequest, ReferenceObjectRenameResponse> {
	
	/**
	 * Returns the same constant on every call.
	 */
	@Override
	public int getRequestCode() {
		return 36;
	}
	
	/**
	 * The request goes out in a single emitter call with nothing written before or after it.
	 */
	@Override
	public void writeRequest(final ReferenceObjectRenameRequest request, final DataOutputInterface dataOutput,
			final ClientServerEmitterInterface uiServerDataWriter, final ProgressInfoInterface progressInfo) throws IOException {
		uiServerDataWriter.emitReferenceObjectRenameRequest(dataOutput, request);
	}
	
	/**
	 * Reads back what emitReferenceObjectRenameRequest wrote.
	 */
	@Override
	public ReferenceObjectRenameRequest readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface uiServerDataReader,
			final ProgressInfoInterface progressInfo, final ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		return uiServerDataReader.resolveReferenceObjectRenameRequest(dataInput);
	}
	
	/**
	 * The response is encoded by the emitter, and readResponse must use the matching resolver
	 * method.
	 */
	@Override
	public void writeResponse(final ReferenceObjectRenameResponse response, final DataOutputInterface dataOutput,
			final ClientServerEmitterInterface uiServerDataWriter, final ClientServerRequestHandlerContext context) throws IOException {
		uiServerDataWriter.emitReferenceObjectRenameResponse(dataOutput, response);
	}
	
	/**
	 * Calls resolveReferenceObjectRenameRespone, the resolver counterpart of
	 * emitReferenceObjectRenameResponse.
	 */
	@Override
	public ReferenceObjectRenameResponse readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface uiServerDataReader,
			final ProgressInfoInterface progressInfo) throws IOException {
		return uiServerDataReader.resolveReferenceObjectRenameRespone(dataInput);
	}
}
