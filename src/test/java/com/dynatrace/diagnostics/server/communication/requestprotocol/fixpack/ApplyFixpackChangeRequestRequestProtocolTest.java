/*
 * Sends a fixpack change request and a nested update result through
 * ApplyFixpackChangeRequestRequestProtocol, one after the other in the same stream, and reads them
 * back in the same order. The writing side and the reading side each fetch their own
 * current-version serializers from the client/server factory. Afterwards the test compares the
 * command list and the fields of the outer result and its single sub-result.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.fixpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.core.fixpack.FixpackChangeRequest;
import com.dynatrace.diagnostics.core.fixpack.GenericUpdateResult;
import com.dynatrace.diagnostics.core.fixpack.InstallationChangeCommand;
import com.dynatrace.diagnostics.core.fixpack.InstallationChangeCommands;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.sdk.io.DataInputStreamDataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutputStreamDataOutput;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ApplyFixpackChangeRequestRequestProtocolTest {

	@SuppressWarnings("unchecked")
	private static AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> serializers() {
		return (AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface>) ClientServerSerializationFactory.getInstance()
				.getCachedSerializerHandler(Version.current);
	}

	@Test
	void changeRequestAndUpdateResultAreReadBackThroughTheProtocol() throws Exception {
		ApplyFixpackChangeRequestRequestProtocol protocol = new ApplyFixpackChangeRequestRequestProtocol();
		FixpackChangeRequest request = new FixpackChangeRequest();
		// The request carries two commands of different kinds, a delete and an activate, so the
		// read-back list has to keep both kinds and their order.
		request.addFixpackCommand(InstallationChangeCommands.createDeleteCommand(UpdateType.FIXPACK, "6.5.0.1000"));
		request.addFixpackCommand(InstallationChangeCommands.createActivateFixpackCommand("6.5.0.1001"));
		// The outer result reports failure with an error message, while its only sub-result
		// reports success; the assertions check that each side survives unchanged.
		UpdateResult response = new GenericUpdateResult("collector-1", false, Arrays.<UpdateResult>asList(new GenericUpdateResult("agent-1", true, true)),
				false, "copy failed");

		// The writer and the reader get their serializers from separate calls, standing for the
		// sending and the receiving side.
		AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> writer = serializers();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamDataOutput out = new DataOutputStreamDataOutput(bytes, new IoStatsImpl());
		// Request and response go into one stream with no separator between them, so the reader
		// must consume exactly the bytes of the request before the response can be read.
		protocol.writeRequest(request, out, writer.getEmitter(), null);
		protocol.writeResponse(response, out, writer.getEmitter(), null);
		out.flush();

		AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> reader = serializers();
		DataInputStreamDataInput in = new DataInputStreamDataInput(new ByteArrayInputStream(bytes.toByteArray()), new IoStatsImpl());
		FixpackChangeRequest readRequest = protocol.readRequest(in, reader.getResolver(), null, null);
		UpdateResult readResponse = protocol.readResponse(in, reader.getResolver(), null);

		// Both command collections are copied into ArrayLists, so the comparison is an ordered
		// list equality that relies on InstallationChangeCommand.equals, whatever collection type
		// getFixpackCommands returns.
		assertEquals(new ArrayList<InstallationChangeCommand>(request.getFixpackCommands()),
				new ArrayList<InstallationChangeCommand>(readRequest.getFixpackCommands()));
		assertEquals("collector-1", readResponse.getTargetId());
		assertFalse(readResponse.isSuccess());
		assertEquals("copy failed", readResponse.getRawErrorMessage());
		// The response was built with exactly one sub-result, so the first element from the
		// iterator is that one.
		UpdateResult subResult = readResponse.getSubResults().iterator().next();
		assertEquals("agent-1", subResult.getTargetId());
		assertTrue(subResult.isSuccess());
		// The restart flag comes from the sub-results, so this checks that the nested result's
		// restart information was read back as well.
		assertTrue(readResponse.isRestartRequiredBySubResults());
	}
}
