/*
 * Writes a null browse-classes answer through BrowseClassesRequestProtocol and reads it back,
 * checking that the reader returns an answer object with an empty class list instead of null. The
 * emitter and resolver come from one connection serializer set, so writing and reading use the
 * same format.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.sdk.core.BrowseResponseInfo;
import com.dynatrace.diagnostics.sdk.io.DataInputStreamDataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutputStreamDataOutput;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class BrowseClassesRequestProtocolTest {

	@Test
	void nullAnswerIsReadBackAsEmptyAnswer() throws Exception {
		AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> serializers = ClientServerStreams.connectionSerializers();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamDataOutput out = new DataOutputStreamDataOutput(bytes, new IoStatsImpl());
		// A new protocol instance writes the answer and another one reads it, so nothing is
		// carried between the two sides except the bytes.
		new BrowseClassesRequestProtocol().writeResponse(null, out, serializers.getEmitter(), null);
		// The flush must happen before toByteArray, or buffered bytes would be missing from the
		// input.
		out.flush();

		BrowseResponseInfo read = new BrowseClassesRequestProtocol().readResponse(
				new DataInputStreamDataInput(new ByteArrayInputStream(bytes.toByteArray()), new IoStatsImpl()), serializers.getResolver(), null);
		// getClasses() on the read answer is non-null and empty, so callers can iterate it without
		// a null check.
		assertEquals(0, read.getClasses().size());
	}
}
