/*
 * Wire format for request code 2, the cancel request. The request body is the schedule id and
 * system profile id, encoded by the shared helpers in JobMonitorRequestProtocol. The response
 * carries no payload, so the caller only learns that the request completed.
 */
package com.dynatrace.diagnostics.scheduling.protocol.requests;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.sdk.communication.VoidContext;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class JobMonitorCancelJobRequestProtocol extends JobMonitorRequestProtocol<Tuple<String, String>, Void> {

	@Override
	public int getRequestCode() {
		// Picks this request out from the sibling protocols shown here, which use 1, 3 and 4.
		// Changing it would break clients that were built with the old code.
		return 2;
	}

	@Override
	public void writeRequest(Tuple<String, String> scheduleAndProfileId, DataOutputInterface dataOutput, CommonEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		emitScheduleAndSystemProfileId(scheduleAndProfileId.getValue1(), scheduleAndProfileId.getValue2(), dataOutput, emitter);
	}

	@Override
	public Tuple<String, String> readRequest(DataInputInterface dataInput, CommonResolverInterface resolver, ProgressInfoInterface progressInfo, VoidContext context) throws IOException {
		return resolveScheduleAndSystemProfileId(dataInput, resolver);
	}

	/**
	 * Writes nothing, so readResponse must read nothing; otherwise the two sides would fall out of
	 * step on the stream.
	 */
	@Override
	public void writeResponse(Void result, DataOutputInterface dataOutput, CommonEmitterInterface emitter, VoidContext context) throws IOException {
		// Nothing to do
	}

	@Override
	public Void readResponse(DataInputInterface dataInput, CommonResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// Consumes no bytes, matching writeResponse.
		return null;
	}

}
