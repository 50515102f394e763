/*
 * Sends a collection of MetaMethods together with a set of AgentInfo objects, and returns a map
 * from MetaClass to a string. The request has two count-prefixed sections in a fixed order,
 * methods first and then agents. The response is a count followed by class/string pairs. Each read
 * method must mirror its writer section by section.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.caches;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GetHierarchyClassesForMetaMethodsProtocol implements ClientServerRequestProtocol<Tuple<Collection<MetaMethod>,Set<AgentInfo>>, Map<MetaClass, String>> {
	public int getRequestCode() {
		return 424;
	}

	public void writeRequest(final Tuple<Collection<MetaMethod>,Set<com.dynatrace.diagnostics.global.AgentInfo>> request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ProgressInfoInterface progress) throws IOException {
		final Collection<MetaMethod> methods = request.getValue1();
		// For example, two methods and one agent are written as: int 2, two method encodings, int
		// 1, one agent encoding.
		dataOutput.writeInt(methods.size());
		for (MetaMethod method : methods)
			emitter.emitMetaMethod(dataOutput, method);

		Set<AgentInfo> agentInfos = request.getValue2();
		dataOutput.writeInt(agentInfos.size());
		for (AgentInfo agentInfo : agentInfos) {
			emitter.emitAgentInfo(dataOutput, agentInfo);
		}
	}

	public Tuple<Collection<MetaMethod>,Set<AgentInfo>> readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context) throws IOException {

		final int methodCount = dataInput.readInt();
		// An ArrayList keeps the order in which methods were sent, and keeps any duplicates.
		final Collection<MetaMethod> methods = new ArrayList<>();
		for (int i = 0; i < methodCount; ++i)
			methods.add(resolver.resolveMetaMethod(dataInput));

		final int agentInfoCount = dataInput.readInt();
		// A HashSet drops any agent equal to one already read, so the set can end up smaller than
		// agentInfoCount.
		final Set<AgentInfo> agentInfos = new HashSet<>();
		for (int i = 0; i < agentInfoCount; ++i) {
			final Object obj = resolver.resolveAgentInfo(dataInput);
			// The resolved value is cast to AgentInfo, and a ClassCastException is thrown if it is
			// of another type.
			agentInfos.add((AgentInfo) obj);
		}
		
		return new Tuple<> (methods, agentInfos);
	}

	public void writeResponse(final Map<MetaClass, String> response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context) throws IOException {
		
		// Entries go out in the response map's own iteration order. Each one is the class encoding
		// followed immediately by its string.
		dataOutput.writeInt(response.size());

		for (final Map.Entry<MetaClass,String> mapEntry : response.entrySet()) {
			final MetaClass mc = mapEntry.getKey();
			final String parentDisplayName = mapEntry.getValue();
			emitter.emitMetaClass(dataOutput, mc);
			emitter.emitString(dataOutput, parentDisplayName);
		}

	}

	public Map<MetaClass, String> readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		
		final int cnt = dataInput.readInt();

		// The entries are read into a HashMap, so the sender's order is lost. If a class is equal
		// to an earlier one, it overwrites that entry's string and the last one wins.
		final Map<MetaClass, String> ret = new HashMap<>();
		
		for (int i = 0 ; i < cnt ; ++i) {
			final MetaClass mc = resolver.resolveMetaClass(dataInput);
			final String parentDisplayName = resolver.resolveString(dataInput);
			ret.put(mc, parentDisplayName);
		}
		
		return ret;
	}
}
