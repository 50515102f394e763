/*
 * Asks for the job center's time zone with an empty request and receives the zone's id string.
 * Only the request code identifies the request: writeRequest writes nothing, and readRequest reads
 * nothing and returns null. The response is rebuilt from the id with TimeZone.getTimeZone.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.TimeZone;

/**
 * Requests the time zone of the job center, which its schedules run in; sent on the job center
 * service. The answer is the time zone's id.
 */
public class GetJobcenterTimeZoneRequestProtocol implements ClientServerRequestProtocol<Void, TimeZone> {

	public int getRequestCode() {
		return 303;
	}

	/**
	 * Nothing is written, matching readRequest, which consumes nothing; adding bytes here needs a
	 * matching read there.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	public void writeResponse(TimeZone response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// Only the id travels, not offsets or rules; response must be non-null, or getID throws
		// NullPointerException.
		emitter.emitString(dataOutputStream, response.getID());
	}

	public TimeZone readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		// TimeZone.getTimeZone falls back to GMT for an id it does not know, so a zone the client
		// cannot find becomes GMT instead of failing.
		return TimeZone.getTimeZone(resolver.resolveString(dataInputStream));
	}
}
