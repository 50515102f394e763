/*
 * Requests agent infos for a session. The request is a Tuple of a session reference and a reload
 * flag, written as value1 then value2 and rebuilt into a new Tuple in that order. The response is
 * a list of AgentInfo objects preceded by their count. Each element is emitted and resolved on its
 * own, so the reader reads exactly as many entries as the count states.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetAgentInfosRequestProtocol implements
		ClientServerRequestProtocol<Tuple<SessionReference, Boolean>, List<AgentInfo>> {

	public int getRequestCode() {
		return 32;
	}

	public void writeRequest(final Tuple<SessionReference, Boolean> sessionRefAndReloadTuple,
	                         final DataOutputInterface output_if, final ClientServerEmitterInterface emitter, final ProgressInfoInterface progressInfo) throws IOException {
		emitter.emitSessionReference(output_if, sessionRefAndReloadTuple.getValue1());
		// The Boolean is unboxed for writeBoolean, so the tuple's second value must be non-null.
		output_if.writeBoolean(sessionRefAndReloadTuple.getValue2());
	}

	public Tuple<SessionReference, Boolean> readRequest(final DataInputInterface input_if, final ClientServerResolverInterface resolver,
	                                                    final ProgressInfoInterface progressInfo, final ClientServerRequestHandlerContext context) throws IOException {
		final SessionReference sessionRef = resolver.resolveSessionReference(input_if);
		// Read after the session reference because writeRequest wrote it second.
		boolean reloadAgentInfos = input_if.readBoolean();
		return new Tuple<>(sessionRef, reloadAgentInfos);
	}

	public void writeResponse(final List<AgentInfo> agentInfos, final DataOutputInterface output_if,
	                          final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context) throws IOException {
		// The count is written with no null marker, so agentInfos must be non-null. An empty list
		// writes only the value 0.
		output_if.writeInt(agentInfos.size());
		for (final AgentInfo agentInfo : agentInfos) {
			emitter.emitAgentInfo(output_if, agentInfo);
		}
	}

	public List<AgentInfo> readResponse(final DataInputInterface input_if, final ClientServerResolverInterface resolver,
	                                    final ProgressInfoInterface progressInfo) throws IOException {
		final int nAgentInfos = input_if.readInt();
		// The count sizes the list's initial capacity. A negative count would make the ArrayList
		// constructor throw IllegalArgumentException.
		final List<AgentInfo> agentInfos = new ArrayList<>(nAgentInfos);
		for (int i = 0; i < nAgentInfos; i++) {
			agentInfos.add(resolver.resolveAgentInfo(input_if));
		}
		return agentInfos;
	}
}
