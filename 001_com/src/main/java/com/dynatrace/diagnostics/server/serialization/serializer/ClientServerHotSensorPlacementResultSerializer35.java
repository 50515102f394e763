/*
 * Converts the result of a hot sensor placement to and from a stream: a canceled flag, then a map
 * from agent name to that agent's result. Each agent entry carries its own nested map from class
 * to error. An int count is written before each map so the reader knows how many entries follow,
 * and deserialize reads fields in the order serialize writes them. Status and error travel as
 * constant names resolved with valueOf, so both sides need the same constant names. newInstance
 * rebinds to another stream version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.JvmtiError;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementAgentResult;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Map;

/**
 * Writes the canceled flag and the agent count, then per agent its name, status (name),
 * transformation count and error count, and per error the class name and the error (name).
 */
public class ClientServerHotSensorPlacementResultSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		DefaultSerializer<HotSensorPlacementResult, EmitterType, ResolverType> {

	public ClientServerHotSensorPlacementResultSerializer35(Version version) {
		super(version);
	}

	@Override
	public HotSensorPlacementResult deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		HotSensorPlacementResult result = new HotSensorPlacementResult();
		// setCanceled takes no argument, so the flag is applied only when it is true.
		if (in.readBoolean()) {
			result.setCanceled();
		}
		int agentCount = in.readInt();
		for (int i = 0; i < agentCount; i++) {
			String agent = resolver.resolveString(in);
			HotSensorPlacementAgentResult.Status status = HotSensorPlacementAgentResult.Status.valueOf(resolver.resolveString(in));
			// The status must be resolved before this call because the constructor needs it; the
			// int read here is the transformation count that serialize writes after the status.
			HotSensorPlacementAgentResult agentResult = new HotSensorPlacementAgentResult(status, in.readInt());
			int errorCount = in.readInt();
			for (int j = 0; j < errorCount; j++) {
				HotSensorPlacementAgentResult.ClassEntry classEntry = new HotSensorPlacementAgentResult.ClassEntry(resolver.resolveString(in));
				// JvmtiError.valueOf throws IllegalArgumentException for a name the reader does
				// not know, aborting the read.
				agentResult.getErrorMap().put(classEntry, JvmtiError.valueOf(resolver.resolveString(in)));
			}
			// Agent names are map keys, so if a name repeats in the stream, put keeps only the
			// last agent result read for it.
			result.getAgentSensorPlacementResults().put(agent, agentResult);
		}
		return result;
	}

	@Override
	public void serialize(HotSensorPlacementResult result, DataOutputInterface out, EmitterType emitter) throws IOException {
		out.writeBoolean(result.hasBeenCanceled());
		Map<String, HotSensorPlacementAgentResult> agentResults = result.getAgentSensorPlacementResults();
		out.writeInt(agentResults.size());
		for (Map.Entry<String, HotSensorPlacementAgentResult> entry : agentResults.entrySet()) {
			HotSensorPlacementAgentResult agentResult = entry.getValue();
			emitter.emitString(out, entry.getKey());
			emitter.emitString(out, agentResult.getStatus().name());
			out.writeInt(agentResult.getCurrentTransformationCount());
			out.writeInt(agentResult.getErrorMap().size());
			for (Map.Entry<HotSensorPlacementAgentResult.ClassEntry, JvmtiError> error : agentResult.getErrorMap().entrySet()) {
				emitter.emitString(out, error.getKey().getClassName());
				emitter.emitString(out, error.getValue().name());
			}
		}
	}

	@Override
	public ClientServerHotSensorPlacementResultSerializer35<EmitterType, ResolverType> newInstance(Version streamVersion) {
		return new ClientServerHotSensorPlacementResultSerializer35<EmitterType, ResolverType>(streamVersion);
	}
}
