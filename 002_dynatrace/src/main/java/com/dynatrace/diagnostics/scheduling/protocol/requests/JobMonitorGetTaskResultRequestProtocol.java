/*
 * Wire format for request code 3, fetching a job's TaskResult. The request is the schedule and
 * profile id pair. The response is a boolean presence flag, followed by the emitted TaskResult
 * only when the flag is true. This lets a null result travel without the emitter ever having to
 * handle null.
 */
package com.dynatrace.diagnostics.scheduling.protocol.requests;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.sdk.communication.VoidContext;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class JobMonitorGetTaskResultRequestProtocol extends JobMonitorRequestProtocol<Tuple<String, String>, TaskResult> {

	@Override
	public int getRequestCode() {
		// Must stay distinct from codes 1, 2 and 4 used by the sibling protocols.
		return 3;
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
	public void writeResponse(TaskResult result, DataOutputInterface dataOutput, CommonEmitterInterface emitter, VoidContext context) throws IOException {
		// The flag goes first so the reader knows whether a TaskResult body follows. For example,
		// a null result writes just one false boolean.
		dataOutput.writeBoolean(result != null);
		if (result != null) {
			emitter.emitTaskResult(dataOutput, result);
		}
	}

	@Override
	public TaskResult readResponse(DataInputInterface dataInput, CommonResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// Reads in the same order writeResponse wrote. A false flag means no body follows, so the
		// method returns null without touching the resolver.
		if (!dataInput.readBoolean()) {
			return null;
		} else {
			return resolver.resolveTaskResult(dataInput);
		}
	}

}
