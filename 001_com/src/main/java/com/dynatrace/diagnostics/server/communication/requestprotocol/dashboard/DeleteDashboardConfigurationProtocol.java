/*
 * Encodes and decodes a request that carries a list of dashboard names and is answered by one
 * boolean. writeRequest writes the list size and then each name as a string. readRequest reads the
 * size and resolves that many strings in the same order. The response is a single raw boolean.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeleteDashboardConfigurationProtocol implements ClientServerRequestProtocol<List<String>, Boolean> {

	public int getRequestCode() {
		return 17;
	}

	public List<String> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context)
			throws IOException {

		// A zero or negative size means the loop never runs, so the handler gets an empty list,
		// never null. A size of 3 resolves three strings.
		int listSize = dataInput.readInt();
		List<String> itemNames = new ArrayList<>();
		for (int i = 0; i < listSize; i++) {
			String itemName = resolver.resolveString(dataInput);
			itemNames.add(itemName);
		}
		return itemNames;
	}

	public void writeRequest(List<String> itemNames, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {

		dataOutput.writeInt(itemNames.size());
		for (String itemName : itemNames) {
			emitter.emitString(dataOutput, itemName);
		}
	}

	public void writeResponse(Boolean deleted, DataOutputInterface dataOutput,
							  ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// A null Boolean fails with NullPointerException when it is unboxed for writeBoolean.
		dataOutput.writeBoolean(deleted);
	}

	public Boolean readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		return dataInput.readBoolean();
	}
}
