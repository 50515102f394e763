/*
 * Fetches a map from string keys to sets of strings under request code 407, with no request
 * payload; by its local names it holds agent group names per system profile. writeResponse writes
 * an outer count, then for each entry the key, an inner count and that many strings. readResponse
 * reads the same sequence into a HashMap of HashSets.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GetSystemProfileAgentGroupNamesRequestProtocol implements ClientServerRequestProtocol<Void, Map<String, Set<String>>> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRequestCode() {
		return 407;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeRequest(final Void request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ProgressInfoInterface progress) throws IOException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Void readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress,
			final ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeResponse(final Map<String, Set<String>> response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ClientServerRequestHandlerContext context) throws IOException {
		// response must not be null. An empty map writes just a zero count, which the reader turns
		// into an empty map.
		dataOutput.writeInt(response.size());
		for (Entry<String, Set<String>> systemProfileAgentGroups : response.entrySet()) {
			emitter.emitString(dataOutput, systemProfileAgentGroups.getKey());
			// The inner count is taken from the set itself, so it always equals the number of
			// strings written next.
			dataOutput.writeInt(systemProfileAgentGroups.getValue().size());
			for (String agentGroup : systemProfileAgentGroups.getValue()) {
				emitter.emitString(dataOutput, agentGroup);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Set<String>> readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress)
			throws IOException {
		final int systemProfileCount = dataInput.readInt();
		final Map<String, Set<String>> systemProfileAgentGroups = new HashMap<>();
		for (int systemProfileIndex = 0; systemProfileIndex < systemProfileCount; ++systemProfileIndex) {
			final String systemProfile = resolver.resolveString(dataInput);
			final int agentGroupCount = dataInput.readInt();
			final Set<String> agentGroups = new HashSet<>();
			for (int agentGroupIndex = 0; agentGroupIndex < agentGroupCount; ++agentGroupIndex) {
				// Duplicate strings collapse in the HashSet, but each one is still read, so the
				// stream stays aligned.
				agentGroups.add(resolver.resolveString(dataInput));
			}
			// A repeated key replaces the earlier set instead of merging with it; two entries for
			// the same profile leave only the second set.
			systemProfileAgentGroups.put(systemProfile, agentGroups);
		}
		return systemProfileAgentGroups;
	}

}
