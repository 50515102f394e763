/*
 * Converts filter base parameters to and from the stream: the oldest and newest exec path dates,
 * plus lists of API names and agent infos. Dates travel as epoch milliseconds. Each list travels
 * as an int count followed by its elements, with strings and agent infos handed to the emitter or
 * resolver. deserialize reads the fields in the same order that serialize writes them.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Serializes a FilterBaseParameters object in the following order:
 * <ol>
 * <li>Oldest Execpath date (long)</li>
 * <li>Newest Execpath date (long)</li>
 * <li>Number of available APIs (int)</li>
 * <li>Available API names</li>
 * 		<ol>
 * 		<li>API name (string)</li>
 * 		</ol>
 * <li>Number of agent infos (int)</li>
 * <li>Agent infos</li>
 * 		<ol>
 * 		<li>AgentInfo</li>
 * 		</ol>
 * </ol> 
 *
 * @param <EmitterType>   Arbitrary serialization emitter implementation
 * @param <ResolverType>  Arbitrary serialization resolver implementation
 */
public class ClientServerFilterBaseParametersSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> 
		extends DefaultSerializer<FilterBaseParameters, EmitterType, ResolverType> {
	public ClientServerFilterBaseParametersSerializer30(Version version) {
		super(version);
	}


	@Override
	public DefaultSerializer<FilterBaseParameters,EmitterType,ResolverType> newInstance(Version version) {
		return new ClientServerFilterBaseParametersSerializer30<EmitterType, ResolverType>(version);
	}


	@Override
	public FilterBaseParameters deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		// Date(long) takes milliseconds since the epoch, matching getTime on the write side, so a
		// stored 0 becomes the epoch instant itself.
		Date oldestExecPathDate = new Date(dii.readLong());
		Date newestExecPathDate = new Date(dii.readLong());
		
		// A zero or negative count leaves the list empty, never null; the agent info count below
		// behaves the same way.
		int availableApiCount = dii.readInt();
		List<String> availableAPIs = new ArrayList<String>();
		for (int i = 0; i < availableApiCount; i++)
			availableAPIs.add(cri.resolveString(dii));
		
		int agentInfoCount = dii.readInt();
		Collection<AgentInfo> agentInfos = new ArrayList<AgentInfo>();
		for (int i = 0; i < agentInfoCount; i++)
			agentInfos.add(cri.resolveAgentInfo(dii));
		
		// The constructor takes the lists before the dates, the reverse of their order on the
		// stream.
		return new FilterBaseParameters(availableAPIs, agentInfos, oldestExecPathDate, newestExecPathDate);
	}


	@Override
	public void serialize(FilterBaseParameters object, DataOutputInterface doi, EmitterType cei) throws IOException {
		// Both dates must be non-null, since getTime is called on them directly.
		doi.writeLong(object.getOldestExecPathDate().getTime());
		doi.writeLong(object.getNewestExecPathDate().getTime());
		// Each count is written before its elements so the reader knows how many to resolve; it
		// must equal the number of elements emitted after it.
		doi.writeInt(object.getAvailableAPIs().size());
		for (String apiName : object.getAvailableAPIs())
			cei.emitString(doi, apiName);
		doi.writeInt(object.getAgentInfos().size());
		for (AgentInfo agentInfo : object.getAgentInfos())
			cei.emitAgentInfo(doi, agentInfo);
	}
}
