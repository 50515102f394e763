/*
 * Transfers a ResourceDumpRefreshResponse in two parts. The first part is the connected agent
 * infos, written as a count plus entries. The second is the available dump session infos, written
 * as a type flag, a count and the entries. serialize chooses the flag from the first dump info,
 * and that one choice decides for the whole list whether entries go through the memory-dump
 * routines or the plain dump routines. deserialize reads the flag back to pick the matching
 * resolver method. Both directions keep this order: agent count, agents, type, dump count, dumps.
 */
package com.dynatrace.diagnostics.portlets.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.memory.ResourceDumpRefreshResponse;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResourceDumpRefreshResponseSerializer30<EmitterType extends ClientServerEmitterInterface & ExtendableEmitterInterface,
                                              ResolverType extends ClientServerResolverInterface & ExtendableResolverInterface,
                                              CustomEmitterType extends PortletRequestEmitter,
                                              CustomResolverType extends PortletRequestResolver>
                extends DefaultExtensionPointSerializer<ResourceDumpRefreshResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {
	
	public ResourceDumpRefreshResponseSerializer30(Version currentVersion){
		super(currentVersion);
	}

	@Override
	public DefaultExtensionPointSerializer<ResourceDumpRefreshResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> newInstance(Version version) {
		return new ResourceDumpRefreshResponseSerializer30<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(version);
	}

	@Override
	public void deserialize(ResourceDumpRefreshResponse output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
		// resolve connected agent infos
		List<AgentInfo> agentInfos = new ArrayList<AgentInfo>();
		// A count of zero or less leaves the agent list empty.
		int agentCount = in.readInt();
		for(int i = 0; i < agentCount;i++) {
			agentInfos.add(resolver.resolveAgentInfo(in));
		}
		output.setConnectedAgentInfos(agentInfos);
		
		List<DumpSessionInfo> dumpInfos = new ArrayList<DumpSessionInfo>();
		// The type is read before the dump count, matching the order in which serialize writes
		// them.
		int type = in.readInt();
		int dumpCount = in.readInt();
		for(int i = 0; i < dumpCount;i++) {
			// Any value other than TYPE_MAIN_INFO_MEMORY, including TYPE_MAIN_INFO, falls through
			// to the plain dump resolver.
			if(type == TYPE_MAIN_INFO_MEMORY) {
				dumpInfos.add(resolver.resolveMemoryDumpMainInfoStatically(in));
			}
			else {
				dumpInfos.add(resolver.resolveDumpMainInfoStatically(in));
			}
		}
		output.setAvailableDumpInfos(dumpInfos);
	}
	
	/**
	 * Wire values of the dump list flag: 0 selects the plain dump routines, and 1 selects the
	 * memory dump routines for every entry.
	 */
	private static final int TYPE_MAIN_INFO = 0;
	private static final int TYPE_MAIN_INFO_MEMORY = 1;

	@Override
	public void serialize(ResourceDumpRefreshResponse input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
		// emit connected agent infos
		List<AgentInfo> agentInfos = input.getConnectedAgentInfos();
		// Neither list has a null marker; its size is written directly.
		out.writeInt(agentInfos.size());
		for(AgentInfo agentInfo : agentInfos) {
			emitter.emitAgentInfo(out, agentInfo);
		}
		// emit available dump infos
		List<DumpSessionInfo> dumpInfos = input.getAvailableDumpInfos();
		// An empty list keeps the plain type, so it is written as 0 followed by a count of 0.
		int type = TYPE_MAIN_INFO;
		if(!dumpInfos.isEmpty()) {
			// Only the first entry is inspected, and the check compares exact classes. A
			// MemoryDumpSessionInfo instance selects type 1, while an instance of a subclass of it
			// selects type 0.
			DumpSessionInfo dumpMainInfo = dumpInfos.get(0);
			// use memory main info
			if(dumpMainInfo.getClass() == MemoryDumpSessionInfo.class) {
				type = TYPE_MAIN_INFO_MEMORY;
			}
		}
		out.writeInt(type);
		out.writeInt(dumpInfos.size());
		for(DumpSessionInfo dumpInfo : dumpInfos) {
			// Every entry follows the single flag chosen above, so under the memory type each
			// entry is cast to MemoryDumpSessionInfo.
			if(type == TYPE_MAIN_INFO_MEMORY) {
				emitter.emitMemoryDumpMainInfoStatically(out, (MemoryDumpSessionInfo)dumpInfo);
			}
			else {
				emitter.emitDumpMainInfoStatically(out, dumpInfo);
			}
		}
	}

	public Class<?> getCustomEmitterClass() {
		return PortletRequestCachedSerializers.class;
	}

	public Class<?> getCustomResolverClass() {
		return PortletRequestCachedSerializers.class;
	}
}
