/*
 * Sends one task schedule reference to the job center and gets a boolean back. The action is
 * carried by the request code, fixed per instance through the constructor. SCHEDULE and RUN_NOW
 * are the two codes this class offers, and both use the same payload, written by
 * emitTaskScheduleReference and read by resolveTaskScheduleReference.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Hands the job center a schedule to schedule, or to run now; sent on the job center service. The
 * action is the request code; the answer tells whether the job center took it.
 */
public class ScheduleJobRequestProtocol implements ClientServerRequestProtocol<TaskScheduleReference<?, ?>, Boolean> {

	/**
	 * These codes are separate from those of JobcenterScheduleRequestProtocol: RUN_NOW here (320)
	 * takes a whole schedule reference, while 307 there takes only ids.
	 */
	public static final int SCHEDULE = 319;
	public static final int RUN_NOW = 320;

	private final int requestCode;

	/**
	 * Stored without checking; callers pass SCHEDULE or RUN_NOW so that getRequestCode names the
	 * intended action.
	 */
	public ScheduleJobRequestProtocol(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void writeRequest(TaskScheduleReference<?, ?> reference, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		emitter.emitTaskScheduleReference(dataOutputStream, reference);
	}

	public TaskScheduleReference<?, ?> readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveTaskScheduleReference(dataInputStream);
	}

	public void writeResponse(Boolean done, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// done must be non-null, since it is unboxed to write a primitive boolean.
		dataOutputStream.writeBoolean(done);
	}

	public Boolean readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return dataInputStream.readBoolean();
	}
}
