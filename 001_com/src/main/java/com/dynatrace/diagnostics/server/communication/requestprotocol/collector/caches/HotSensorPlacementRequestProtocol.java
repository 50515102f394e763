/*
 * Encodes and decodes a request that carries an array of agent infos and is answered with a hot
 * sensor placement result. On the wire the request is a count followed by that many agent infos.
 * writeRequest writes them and readRequest reads them back in the same order. The response is
 * passed whole to the emitter and the resolver.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HotSensorPlacementRequestProtocol implements ClientServerRequestProtocol<AgentInfo[], HotSensorPlacementResult> {

	@Override
	public int getRequestCode() {
		return 52;
	}

	@Override
	public AgentInfo[] readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context)
		throws IOException {
		AgentInfo[] agentInfos;
		int nrAgentsToHotsensor = dataInput.readInt();
		
		// A zero or negative count reads nothing more and yields an empty array, not null. A count
		// of 2, for example, resolves exactly two agent infos from the stream.
		if(nrAgentsToHotsensor > 0) {
		    List<AgentInfo> agentInfoList = new ArrayList<>();
		    for (int i = 0; i < nrAgentsToHotsensor; i++) {
		        agentInfoList.add(resolver.resolveAgentInfo(dataInput));
            }
		    // The collected list is copied into a typed array so that the result matches the
		    // AgentInfo[] request type.
		    agentInfos = agentInfoList.toArray(new AgentInfo[0]);
		} else {
		    agentInfos = new AgentInfo[0];
		}

		return agentInfos;
	}

	@Override
	public void writeRequest(AgentInfo[] agentInfo, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
        // The length goes first so that readRequest knows how many entries to resolve. An empty
        // array writes only 0.
        dataOutput.writeInt(agentInfo.length);
        for (AgentInfo agentInfo2 : agentInfo) {
            emitter.emitAgentInfo(dataOutput, agentInfo2);
        }
	}

	@Override
	public void writeResponse(HotSensorPlacementResult hotSensorPlacementResult, DataOutputInterface dataOutput,
							  ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		emitter.emitHotSensorPlacementResult(dataOutput, hotSensorPlacementResult);

	}

	@Override
	public HotSensorPlacementResult readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		return resolver.resolveHotSensorPlacementResult(dataInput);
	}

}
