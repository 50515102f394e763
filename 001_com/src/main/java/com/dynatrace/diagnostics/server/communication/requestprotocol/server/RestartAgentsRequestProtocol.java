/*
 * Sends a collection of AgentInfo and gets back a single Boolean. The request is an int count
 * followed by that many emitted AgentInfo objects. readRequest reads the count, rejects a negative
 * one, and resolves that many items into a new ArrayList. The response is one boolean written and
 * read directly on the stream.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RestartAgentsRequestProtocol implements ClientServerRequestProtocol<Collection<AgentInfo>, Boolean> {
	
	/**
	 * agentInfos must not be null, since size() is called on it before anything is written.
	 */
	@Override
	public void writeRequest(final Collection<AgentInfo> agentInfos, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		
		// The count is written first so the reader knows how many items follow.
		dataOutputInterface.writeInt(agentInfos.size());
		
		// Items are written in the collection's iteration order, which is the order readRequest
		// adds them to its list.
		for (AgentInfo agentInfo : agentInfos) {
			clientServerEmitterInterface.emitAgentInfo(dataOutputInterface, agentInfo);
		}
	}
	
	@Override
	public Collection<AgentInfo> readRequest(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface, final ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		
		// The count written by writeRequest.
		int nAgentInfo = dataInputInterface.readInt();
		// A negative count is rejected before any item is read, while a count of 0 gives an empty
		// list.
		if (nAgentInfo < 0) {
			throw new IOException("Invalid agent info count: " + nAgentInfo);
		}
		
		List<AgentInfo> agentInfos = new ArrayList<>();
		
		for (int i = 0; i < nAgentInfo; ++i) {
			agentInfos.add(clientServerResolverInterface.resolveAgentInfo(dataInputInterface));
		}
		
		return agentInfos;
	}
	
	@Override
	public void writeResponse(final Boolean dataContainer, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ClientServerRequestHandlerContext context) throws IOException {
		
		// A single boolean, read back by readBoolean in readResponse.
		dataOutputInterface.writeBoolean(dataContainer);
	}
	
	@Override
	public Boolean readResponse(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		
		return dataInputInterface.readBoolean();
	}
	
	/**
	 * Fixed request code.
	 */
	@Override
	public int getRequestCode() {
		return 1860;
	}
}
