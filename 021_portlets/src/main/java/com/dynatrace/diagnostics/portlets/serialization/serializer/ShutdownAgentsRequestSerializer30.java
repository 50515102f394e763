/*
 * Sends the agent list of a ShutdownAgentsRequest as an int count followed by each AgentInfo,
 * written through the emitter. On read, it resolves that many agent infos into a new list and sets
 * that list on the request. The count and the entries must be written and read in the same order
 * for the stream to stay aligned. The custom emitter and resolver arguments are not used.
 */
package com.dynatrace.diagnostics.portlets.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.ShutdownAgentsRequest;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;

public class ShutdownAgentsRequestSerializer30<EmitterType extends CommonEmitterInterface & ExtendableEmitterInterface,
                                          ResolverType extends CommonResolverInterface & ExtendableResolverInterface,
                                          CustomEmitterType extends PortletRequestEmitter,
                                          CustomResolverType extends PortletRequestResolver>
                extends DefaultExtensionPointSerializer<ShutdownAgentsRequest, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {
	
	public ShutdownAgentsRequestSerializer30(Version currentVersion){
		super(currentVersion);
	}

	@Override
	public DefaultExtensionPointSerializer<ShutdownAgentsRequest, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> newInstance(Version version) {
		// Creates a serializer for the given version and keeps the same type parameters.
		return new ShutdownAgentsRequestSerializer30<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(version);
	}

	@Override
	public void deserialize(ShutdownAgentsRequest output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
		// resolve connected agent infos
		int agentInfoCount = in.readInt();
		// The list is presized from the stream's count. A negative count makes the ArrayList
		// constructor throw IllegalArgumentException, while zero yields an empty list.
		ArrayList<AgentInfo> agentInfos = new ArrayList<AgentInfo>(agentInfoCount);
		for(int i = 0; i < agentInfoCount;i++) {
			agentInfos.add(resolver.resolveAgentInfo(in));
		}
		// The newly built list replaces the request's agent infos.
		output.setAgentInfos(agentInfos);
	}

	@Override
	public void serialize(ShutdownAgentsRequest input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
		// emit connected agent infos
		out.writeInt(input.getAgentInfos().size());
		// getAgentInfos() is called once for the size and once for this loop. Both calls must see
		// the same list for the count to match the entries.
		for(AgentInfo agentInfo : input.getAgentInfos()) {
			emitter.emitAgentInfo(out, agentInfo);
		}
	}

	/**
	 * Both custom-class getters in this class return PortletRequestCachedSerializers.
	 */
	public Class<?> getCustomEmitterClass() {
		return PortletRequestCachedSerializers.class;
	}

	public Class<?> getCustomResolverClass() {
		return PortletRequestCachedSerializers.class;
	}
}
