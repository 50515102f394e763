/*
 * Registers the fixpack-state request protocol in the static ClientServerRequestProtocolRegistry
 * and looks it up again by request code. It then writes a request and a response into one byte
 * stream and reads both back, in the same order, through that protocol. The registry is shared
 * state, so the test ends by checking that a second protocol under the same code is refused.
 */
package com.dynatrace.diagnostics.server.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.sdk.io.DataInputStreamDataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutputStreamDataOutput;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;
import com.dynatrace.diagnostics.server.communication.requestprotocol.fixpack.SetFixpackStateRequestProtocol;
import com.dynatrace.diagnostics.util.modern.Tuple;

class ClientServerRequestProtocolTest {

	@Test
	void requestIsEncodedAndDecodedBackThroughTheRegisteredProtocol() throws Exception {
		ClientServerRequestProtocolRegistry.registerProtocol(new SetFixpackStateRequestProtocol());
		// The cast is unchecked, so a mismatch in type arguments would only show up once the
		// methods are called.
		@SuppressWarnings("unchecked")
		ClientServerRequestProtocol<Tuple<String, Boolean>, Boolean> protocol =
				(ClientServerRequestProtocol<Tuple<String, Boolean>, Boolean>) ClientServerRequestProtocolRegistry.getProtocol(1882);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamDataOutput out = new DataOutputStreamDataOutput(bytes, new IoStatsImpl());
		// The serializer and context arguments are passed as null, so this test depends on the
		// protocol not using them for a string, a boolean tuple and a boolean answer.
		protocol.writeRequest(new Tuple<String, Boolean>("fixpack-1", Boolean.TRUE), out, null, null);
		protocol.writeResponse(Boolean.FALSE, out, null, null);
		// Flushing pushes any buffered bytes into the array before toByteArray copies them.
		out.flush();

		DataInputStreamDataInput in = new DataInputStreamDataInput(new ByteArrayInputStream(bytes.toByteArray()), new IoStatsImpl());
		// Reads follow the write order: the request first, then the response, from the same
		// stream.
		Tuple<String, Boolean> request = protocol.readRequest(in, null, null, null);
		assertEquals("fixpack-1", request.getValue1());
		assertEquals(Boolean.TRUE, request.getValue2());
		assertEquals(Boolean.FALSE, protocol.readResponse(in, null, null));

		// a second protocol under the same request code is refused
		assertThrows(IllegalArgumentException.class, () -> ClientServerRequestProtocolRegistry.registerProtocol(new SetFixpackStateRequestProtocol()));
	}
}
