/*
 * Wire format for request code 1, refreshing a job's TaskStatus. The request is the schedule and
 * profile id pair. The response is four fields in a fixed order: percentage done as an int, its
 * description as a string, then the done flag and the ready-for-execution flag as booleans.
 * readResponse rebuilds the TaskStatus from exactly that sequence.
 */
package com.dynatrace.diagnostics.scheduling.protocol.requests;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.scheduling.protocol.TaskStatus;
import com.dynatrace.diagnostics.sdk.communication.VoidContext;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class JobMonitorRefreshTaskStatusProtocol extends JobMonitorRequestProtocol<Tuple<String, String>, TaskStatus> {

	@Override
	public int getRequestCode() {
		// Must stay distinct from codes 2, 3 and 4 used by the sibling protocols.
		return 1;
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
	public void writeResponse(TaskStatus status, DataOutputInterface dataOutput, CommonEmitterInterface emitter, VoidContext context) throws IOException {
		// Field order is part of the format; reordering these writes requires the same change in
		// readResponse. The status is dereferenced without a null check, and the paired handler
		// always builds a non-null TaskStatus.
		dataOutput.writeInt(status.getPercentageDone());
		emitter.emitString(dataOutput, status.getPercentageDesc());
		dataOutput.writeBoolean(status.isDone());
		dataOutput.writeBoolean(status.isReadyForExecution());
	}

	@Override
	public TaskStatus readResponse(DataInputInterface dataInput, CommonResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// Java evaluates constructor arguments left to right, so the reads happen in written
		// order. The first boolean read becomes the done flag and the second the ready flag,
		// matching writeResponse.
		return new TaskStatus(dataInput.readInt(), resolver.resolveString(dataInput), dataInput.readBoolean(), dataInput.readBoolean());
	}

}
