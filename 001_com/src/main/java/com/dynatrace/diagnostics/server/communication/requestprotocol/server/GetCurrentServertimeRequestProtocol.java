/*
 * Requests one Long from the server with an empty request. The request methods write and read
 * nothing, and readRequest returns null. The response is a single long written with writeLong and
 * read with readLong.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetCurrentServertimeRequestProtocol implements ClientServerRequestProtocol<Void, Long> {

	public int getRequestCode() {
		return 60;
	}

	public void writeRequest(Void nothing, final DataOutputInterface output_if,
	                         final ClientServerEmitterInterface emitter, final ProgressInfoInterface progressInfo) throws IOException {
	}

	public Void readRequest(DataInputInterface nothing, ClientServerResolverInterface intermediate,
	                        final ProgressInfoInterface progressInfo, final ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	public void writeResponse(final Long timestamp, final DataOutputInterface output_if,
	                          final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context) throws IOException {
		// The Long is unboxed for writeLong, so timestamp must be non-null.
		output_if.writeLong(timestamp);
	}

	public Long readResponse(final DataInputInterface input_if, final ClientServerResolverInterface resolver,
	                         final ProgressInfoInterface progressInfo) throws IOException {
		// Reads back the one long written by writeResponse, autoboxed to Long, so the result is
		// never null.
		return input_if.readLong();
	}

}
