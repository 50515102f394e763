/*
 * Serializes the check of one database agent connection configuration and the server's answer,
 * choosing between two wire layouts by comparing the peer version against minVersion. From that
 * version on, the request also carries a cluster flag. The response then carries every discovered
 * agent, each with its own config, validation state, message and optional instance id, plus one
 * overall error message. Older peers get a request without the flag and a response holding at most
 * the first discovered agent's state, message and host names. writeSingleResult and
 * readSingleResult encode and decode one discovered agent in the newer layout.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dbmonitoring;

import com.dynatrace.diagnostics.global.dbagent.ConnectionValidationResult;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConfig;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConnectionValidationRequest;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConnectionValidationResponse;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConnectionValidationResponse65;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConnectionValidationResponse65.DbAgentConnectionValidationSingleResult;
import com.dynatrace.diagnostics.global.dbagent.DbConnectionState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class ValidateDbAgentConfigRequestProtocol implements ClientServerRequestProtocol<DbAgentConnectionValidationRequest, DbAgentConnectionValidationResponse> {
	
	// first peer version that exchanges the cluster flag and the set of discovered agents
	private static final Version minVersion = new Version(6, 5, 0, 1155);

	@Override
	public int getRequestCode() {
		return 2005;
	}

	@Override
	public void writeRequest(DbAgentConnectionValidationRequest clientRequest, DataOutputInterface dos, 
			ClientServerEmitterInterface emitter, ProgressInfoInterface pc) throws IOException {
		emitter.emitStatefulObject(dos, clientRequest.getConfig());
		// The password is sent as its own string right after the config object and set back on the
		// read side, as in the other database agent protocols.
		emitter.emitString(dos, clientRequest.getConfig().getPassword());
		// readRequest applies the same version check, so both sides agree on whether this boolean
		// is on the stream; for an older peer it is left out.
		if (emitter.getVersion().isVersionGreaterOrEqual(minVersion)) {
			dos.writeBoolean(clientRequest.isCluster());
		}
	}

	@Override
	public DbAgentConnectionValidationRequest readRequest(DataInputInterface dii, ClientServerResolverInterface resolver, 
			ProgressInfoInterface pc, ClientServerRequestHandlerContext crc) throws IOException {
		DbAgentConfig config = resolver.resolveStatefulObject(dii, new DbAgentConfig());
		config.setPassword(resolver.resolveString(dii));
		// Older peers never send the flag, so their requests are treated as non-cluster.
		boolean cluster = false;
		if (resolver.getVersion().isVersionGreaterOrEqual(minVersion)) {
			cluster = dii.readBoolean();
		}
		return new DbAgentConnectionValidationRequest(config, cluster);
	}

	@Override
	public void writeResponse(DbAgentConnectionValidationResponse serverResponse, DataOutputInterface output, 
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext crc) throws IOException {
		if (emitter.getVersion().isVersionGreaterOrEqual(minVersion)) {
			DbAgentConnectionValidationResponse65 response = serverResponse.getNewResponse();
			Set<DbAgentConnectionValidationSingleResult> discoveredAgents = response.getDiscoveredAgents();
			// The count comes first so readResponse knows how many single results to decode before
			// the trailing error message.
			output.writeInt(CollectionUtils.size(discoveredAgents));
			for (DbAgentConnectionValidationSingleResult singleResult : discoveredAgents) {
				writeSingleResult(singleResult, output, emitter);
			}
			emitter.emitString(output, response.getErrorMessage());
		} else { // version mismatch - legacy stuff
			// Only the first element the set's iterator yields is sent, and any further discovered
			// agents are dropped for older peers.
			Iterator<DbAgentConnectionValidationSingleResult> iter = serverResponse.getNewResponse().getDiscoveredAgents().iterator();
			boolean hasSingleResponse = iter.hasNext();
			// The presence flag lets the reader tell an empty result from one with data; false is
			// followed by nothing.
			output.writeBoolean(hasSingleResponse);
			if (hasSingleResponse) {
				DbAgentConnectionValidationSingleResult singleResponse = iter.next();
				ConnectionValidationResult result = singleResponse.getValidationResult();
				emitter.emitString(output, result.connectionState.name());
				emitter.emitString(output, result.exceptionMessage);
				Set<String> hostnames = singleResponse.getDbAgent().getDatabaseHostNames();
				// The host count goes through emitNumber and is cast back to Integer in
				// readResponse; with no host names it is zero and no strings follow.
				emitter.emitNumber(output, CollectionUtils.size(hostnames));
				if (CollectionUtils.isNotEmpty(hostnames)) {
					for (String hostname : hostnames) {
						emitter.emitString(output, hostname);
					}
				}
			}
		}
	}

	@Override
	public DbAgentConnectionValidationResponse readResponse(DataInputInterface input, ClientServerResolverInterface resolver, 
			ProgressInfoInterface pc) throws IOException {
		if (resolver.getVersion().isVersionGreaterOrEqual(minVersion)) {
			int discoveredAgentsCount = input.readInt();
			// Results are collected in a HashSet, so entries that are equal under the element's
			// equals collapse into one.
			Set<DbAgentConnectionValidationSingleResult> discoveredAgents = new HashSet<>();
			for (int i = 0; i < discoveredAgentsCount; ++i) {
				discoveredAgents.add(readSingleResult(input, resolver));
			}
			String errorMessageCluster = resolver.resolveString(input);
			return new DbAgentConnectionValidationResponse(discoveredAgents, errorMessageCluster);
		} // version mismatch - legacy stuff
		boolean hasSingleResponse = input.readBoolean();
		if (hasSingleResponse) {
			// valueOf turns the sent constant name back into the enum and throws
			// IllegalArgumentException if the name matches no constant.
			DbConnectionState state = DbConnectionState.valueOf(resolver.resolveString(input));
			String errorMessage = resolver.resolveString(input);
			ConnectionValidationResult validationResult = new ConnectionValidationResult(state, errorMessage);
			Set<String> hostNames = new HashSet<>();
			
			int count = (Integer) resolver.resolveNumber(input);
			for (int i = 0; i < count; ++i) {
				hostNames.add(resolver.resolveString(input));
			}
			return new DbAgentConnectionValidationResponse(validationResult, hostNames);
		}
		// When the older peer reports no result, a placeholder response with UNEXPECTED_ERROR
		// state and no host names is returned instead of null.
		return new DbAgentConnectionValidationResponse(new ConnectionValidationResult(DbConnectionState.UNEXPECTED_ERROR, 
				"Unable to deserialize response"), Collections.emptySet());
	}
	
	private void writeSingleResult(DbAgentConnectionValidationSingleResult singleResult, DataOutputInterface output, 
			ClientServerEmitterInterface emitter) throws IOException {
		emitter.emitStatefulObject(output, singleResult.getDbAgent());
		emitter.emitString(output, singleResult.getDbAgent().getPassword());
		emitter.emitString(output, singleResult.getValidationResult().connectionState.name());
		emitter.emitString(output, singleResult.getValidationResult().exceptionMessage);
		// A presence flag comes before the optional instance id: id 7 is written as true then 7,
		// while null is written as false alone.
		output.writeBoolean(singleResult.getInstanceId() != null);
		if (singleResult.getInstanceId() != null) {
			output.writeInt(singleResult.getInstanceId());
		}
	}
	
	private DbAgentConnectionValidationSingleResult readSingleResult(DataInputInterface input, ClientServerResolverInterface resolver) 
			throws IOException {
		DbAgentConfig config = resolver.resolveStatefulObject(input, new DbAgentConfig());
		config.setPassword(resolver.resolveString(input));
		String state = resolver.resolveString(input);
		String exceptionMessage = resolver.resolveString(input);
		Integer instanceId = null;
		if (input.readBoolean()) {
			instanceId = input.readInt();
		}
		// Here the state stays a raw string passed to the ConnectionValidationResult constructor,
		// whereas the older layout in readResponse converts it with valueOf.
		ConnectionValidationResult singleResult = new ConnectionValidationResult(state, exceptionMessage);
		return new DbAgentConnectionValidationSingleResult(config, singleResult, instanceId);
	}
}
