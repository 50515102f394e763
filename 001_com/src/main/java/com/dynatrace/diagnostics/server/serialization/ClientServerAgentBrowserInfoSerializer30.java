/*
 * Writes and reads an AgentBrowserInfo as a count of agent mappings followed, for each mapping, by
 * its identifier, an agent count and that many agent infos. serialize and deserialize must walk
 * this layout in the same order, using the emitter and resolver for the nested objects. A null
 * agent collection is written as count -1 and comes back as null, while an empty one comes back as
 * an empty list. newInstance gives a fresh serializer for another stream version.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.GlobalAgentMappingIdentifier;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class ClientServerAgentBrowserInfoSerializer30<
		EmitterType extends ClientServerEmitterInterface, 
		ResolverType extends ClientServerResolverInterface> extends 
		DefaultSerializer<AgentBrowserInfo, EmitterType, ResolverType> {

	public ClientServerAgentBrowserInfoSerializer30(Version serializedVersion) {
		super(serializedVersion);
	}

	@Override
	public AgentBrowserInfo deserialize(final DataInputInterface dataInput, final ClientServerResolverInterface resolver) throws IOException {
		AgentBrowserInfo retVal = new AgentBrowserInfo();
		
		// A mapping count of 0 or less makes no add calls and returns the freshly created object.
		int agentMappingsCount = dataInput.readInt();
		
		for (int i = 0; i < agentMappingsCount; ++i) {
			GlobalAgentMappingIdentifier globalAgentMappingIdentifier = resolver.resolveGlobalAgentMappingIdentifier(dataInput);
			Collection<AgentInfo> agentInfos = null;
			int agentInfoCount = dataInput.readInt();
			// Any negative count, not only -1, is read as a null collection, and no agent infos
			// are consumed from the stream.
			if (agentInfoCount >= 0) {
				agentInfos = new ArrayList<>(agentInfoCount);
				for (int j = 0; j < agentInfoCount; ++j) {
					agentInfos.add(resolver.resolveAgentInfo(dataInput));
				}
			}
			retVal.add(globalAgentMappingIdentifier, agentInfos);
		}
		
		return retVal;
	}

	@Override
	public void serialize(final AgentBrowserInfo object, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter) throws IOException {
		Collection<GlobalAgentMappingIdentifier> globalAgentMappingIdentifiers = object.getGlobalAgentMappingIdentifiers();
		
		dataOutput.writeInt(globalAgentMappingIdentifiers.size());
		for (GlobalAgentMappingIdentifier globalAgentMappingIdentifier : globalAgentMappingIdentifiers) {
			emitter.emitGlobalAgentMappingIdentifier(dataOutput, globalAgentMappingIdentifier);
			Collection<AgentInfo> agentInfos = object.getAgentInfos(globalAgentMappingIdentifier);
			if (agentInfos != null) {
				dataOutput.writeInt(agentInfos.size());
				for (AgentInfo agentInfo : agentInfos) {
					emitter.emitAgentInfo(dataOutput, agentInfo);
				}
			}
			else {
				// Marks a null collection, kept distinct from an empty one, which is written as 0.
				dataOutput.writeInt(-1);
			}
		}
	}

	@Override
	public DefaultSerializer<AgentBrowserInfo, EmitterType, ResolverType> newInstance(final Version serializedVersion) {
		return new ClientServerAgentBrowserInfoSerializer30<EmitterType, ResolverType>(serializedVersion);
	}
}
