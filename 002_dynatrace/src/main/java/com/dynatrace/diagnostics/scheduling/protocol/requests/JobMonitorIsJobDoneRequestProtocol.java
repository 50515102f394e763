/*
 * Wire format for request code 4, the done check. The request is the schedule and profile id pair,
 * and the response is a single boolean.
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

public class JobMonitorIsJobDoneRequestProtocol extends JobMonitorRequestProtocol<Tuple<String, String>, Boolean> {

	@Override
	public int getRequestCode() {
		// Must stay distinct from codes 1, 2 and 3 used by the sibling protocols.
		return 4;
	}

	@Override
	public void writeRequest(Tuple<String, String> scheduleAndProfileId, DataOutputInterface dataOutput, CommonEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		emitScheduleAndSystemProfileId(scheduleAndProfileId.getValue1(), scheduleAndProfileId.getValue2(), dataOutput, emitter);
	}

	@Override
	public Tuple<String, String> readRequest(DataInputInterface dataInput, CommonResolverInterface resolver, ProgressInfoInterface progressInfo, VoidContext context) throws IOException {
		return resolveScheduleAndSystemProfileId(dataInput, resolver);
	}

	@Override
	public void writeResponse(Boolean jobIsDone, DataOutputInterface dataOutput, CommonEmitterInterface emitter, VoidContext context) throws IOException {
		// The Boolean is auto-unboxed here, so a null value would throw NullPointerException. The
		// paired handler returns TRUE when no monitor exists.
		dataOutput.writeBoolean(jobIsDone);
	}

	@Override
	public Boolean readResponse(DataInputInterface dataInput, CommonResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// Autoboxed back to Boolean, so the client never sees null.
		return dataInput.readBoolean();
	}

}
