/*
 * Sends a debug trigger, made of a key, a value and an optional collector id, to the server and
 * returns its answer. The request is two strings, then a boolean flag, then an int collector id
 * only when the flag is true. readRequest reads the fields in that same order. The response is
 * three strings: the answer type's enum name, the return value and the info text. readResponse
 * parses them back in that order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.debugtrigger.TriggerAnswerType;
import com.dynatrace.diagnostics.util.debugtrigger.TriggerRequest;
import com.dynatrace.diagnostics.util.debugtrigger.TriggerResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class ClientServerDebugTriggerRequestProtocol implements ClientServerRequestProtocol<TriggerRequest, TriggerResponse> {

	@Override
	public int getRequestCode() {
		return 120;
	}

	@Override
	public TriggerRequest readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo,
			ClientServerRequestHandlerContext context) throws IOException {
		final String key = csri.resolveString(dii);
		final String value = csri.resolveString(dii);
		Integer collectorId = null;
		// The flag tells whether an int follows, which lets an absent collector id be told apart
		// from a present one.
		if(dii.readBoolean()) {
			collectorId = dii.readInt();
		}
		return new TriggerRequest(key, value, collectorId);
	}

	@Override
	public void writeResponse(TriggerResponse resp, DataOutputInterface dii, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context) throws IOException {
		// The answer type must be non-null. Its name() is written here and parsed back with
		// TriggerAnswerType.valueOf in readResponse.
		csei.emitString(dii, resp.getAnswerType().name());
		csei.emitString(dii, resp.getReturnValue());
		csei.emitString(dii, resp.getInfoText());
	}

	@Override
	public TriggerResponse readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		// The three reads must match the three emits in writeResponse one for one. Reordering
		// either side would put strings into the wrong fields.
		final TriggerAnswerType answerType = TriggerAnswerType.valueOf(csri.resolveString(dii));
		final String returnValue = csri.resolveString(dii);
		final String infoText = csri.resolveString(dii);
		return new TriggerResponse(answerType, returnValue, infoText);
	}
	
	@Override
	public void writeRequest(TriggerRequest req, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		csei.emitString(doi, req.getKey());
		csei.emitString(doi, req.getValue());
		// The flag is written before the id. For example, id 7 is written as true then 7, while a
		// null id writes only false and reads back as null.
		doi.writeBoolean(req.getCollectorID() != null);
		if(req.getCollectorID() != null) {
			doi.writeInt(req.getCollectorID());
		}
	}

}
