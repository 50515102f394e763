/*
 * Deletes session templates by id and returns how many were deleted. The request is an int count
 * followed by that many id strings. readRequest reads the count and resolves that many strings
 * into a new list in the same order. The response is the deleted count sent as a single int.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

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

public class DeleteTemplateRequestProtocol implements ClientServerRequestProtocol<List<String>, Integer> {

	@Override
	public int getRequestCode() {
		return 72;
	}

	@Override
	public List<String> readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo,
			ClientServerRequestHandlerContext context) throws IOException {
		List<String> retVal = new ArrayList<String>();
		// The loop runs exactly this many times, so a count of 0 gives an empty list.
		int sessionTemplateIdsLength = dii.readInt();
		for(int i=0; i<sessionTemplateIdsLength; ++i) {
			retVal.add(csri.resolveString(dii));
		}
		return retVal;
	}

	@Override
	public void writeRequest(List<String> req, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		// The count must equal the number of strings emitted below, because readRequest relies on
		// it to know when to stop.
		doi.writeInt(req.size());
		for(String id : req) {
			csei.emitString(doi, id);
		}
	}

	@Override
	public void writeResponse(Integer deletedCount, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context)
			throws IOException {
		// deletedCount is unboxed, so it must be non-null. For example, 3 deletions write the int
		// 3, and readResponse boxes it back to 3.
		doi.writeInt(deletedCount.intValue());
	}

	@Override
	public Integer readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		return dii.readInt();
	}

}
