/*
 * Base for the job monitor request protocols, fixing the session context type to VoidContext. It
 * also shares the encoding of the schedule id and system profile id pair that every request here
 * sends. Subclasses supply the request code and the response format.
 */
package com.dynatrace.diagnostics.scheduling.protocol.requests;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.sdk.communication.SessionRequestProtocol;
import com.dynatrace.diagnostics.sdk.communication.VoidContext;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public abstract class JobMonitorRequestProtocol<REQ, RES> implements SessionRequestProtocol<REQ, RES, VoidContext, CommonEmitterInterface, CommonResolverInterface> {

	/**
	 * The schedule id is written before the profile id. The resolve helper depends on this order.
	 */
	protected void emitScheduleAndSystemProfileId(String scheduleId, String systemProfileId, DataOutputInterface dataOutput, CommonEmitterInterface emitter) throws IOException {
		emitter.emitString(dataOutput, scheduleId);
		emitter.emitString(dataOutput, systemProfileId);
	}

	protected Tuple<String, String> resolveScheduleAndSystemProfileId(DataInputInterface dataInput, CommonResolverInterface resolver) throws IOException {
		// Arguments evaluate left to right, so the first string read becomes value1, the schedule
		// id, and the second becomes value2, the system profile id.
		return new Tuple<String, String>(resolver.resolveString(dataInput), resolver.resolveString(dataInput));
	}

}
