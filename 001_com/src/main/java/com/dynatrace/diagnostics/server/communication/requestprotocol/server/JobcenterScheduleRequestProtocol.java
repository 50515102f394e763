/*
 * One class serves several job center actions on a schedule. The action is fixed per instance by
 * the request code passed to the constructor, chosen from the public constants. Every action
 * shares the same payload, a schedule id then a profile id as two strings, and a boolean answer.
 * For example, new JobcenterScheduleRequestProtocol(PAUSE) reports code 309.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

/**
 * Asks the job center to act on a schedule or task named by its id and system profile (the id
 * null for all schedules of the profile); sent on the job center service. The action is the
 * request code; the answer tells whether the job center did it.
 */
public class JobcenterScheduleRequestProtocol implements ClientServerRequestProtocol<Tuple<String, String>, Boolean> {

	/**
	 * The action codes this class is built with; RUN_NOW here is 307, unlike
	 * ScheduleJobRequestProtocol.RUN_NOW, which is 320.
	 */
	public static final int RUN_NOW = 307;
	public static final int REMOVE = 308;
	public static final int PAUSE = 309;
	public static final int RESUME = 311;
	public static final int CANCEL = 312;
	public static final int INTERRUPT = 314;
	public static final int PAUSE_ALL = 315;

	private final int requestCode;

	/**
	 * The code is not checked against the constants; any int is stored and returned by
	 * getRequestCode.
	 */
	public JobcenterScheduleRequestProtocol(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void writeRequest(Tuple<String, String> scheduleAndProfileId, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		// Value 1 is the schedule id and value 2 the profile id; readRequest rebuilds the tuple in
		// the same order.
		emitter.emitString(dataOutputStream, scheduleAndProfileId.getValue1());
		emitter.emitString(dataOutputStream, scheduleAndProfileId.getValue2());
	}

	public Tuple<String, String> readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// Read into a local first so the schedule id is consumed before the profile id, keeping
		// the order of the tuple.
		String scheduleId = resolver.resolveString(dataInputStream);
		return new Tuple<String, String>(scheduleId, resolver.resolveString(dataInputStream));
	}

	public void writeResponse(Boolean done, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// Auto-unboxing: a null done throws NullPointerException.
		dataOutputStream.writeBoolean(done);
	}

	public Boolean readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return dataInputStream.readBoolean();
	}
}
