/*
 * Adds the client/server-specific part of an agent group to the format of the base
 * AgentGroupReferenceSerializer30: eleven strings, then a short count and that many
 * auto-subscribed metric group ids. emitClientServerSpecificData and
 * resolveClientServerSpecificData are the base class's hooks for this part. The stream carries no
 * field names, so both hooks must list the fields in the same order. The resolver also supplies
 * the reference manager that the base class asks for.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.AgentGroupReferenceSerializer30;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

public class ClientServerAgentGroupReferenceSerializer30<
		EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface> extends AgentGroupReferenceSerializer30<EmitterType, ResolverType> {

	public ClientServerAgentGroupReferenceSerializer30(Version serializedVersion) {
		super(serializedVersion);
	}

	@Override
	protected void emitClientServerSpecificData(AgentGroupConfig object,
			DataOutputInterface output, EmitterType emitter) throws IOException {
		// These eleven strings must keep the same order as the setters in
		// resolveClientServerSpecificData; swapping two lines on one side assigns the values to
		// the wrong fields.
		emitter.emitString(output, object.getDescription());
		emitter.emitString(output, object.getTierType());
		emitter.emitString(output, object.getAppFriendlyName());	
		emitter.emitString(output, object.getApplicationType());
		emitter.emitString(output, object.getOsName());
		emitter.emitString(output, object.getOsArchitecture());
		emitter.emitString(output, object.getOsBitSize());
		emitter.emitString(output, object.getJvmVersion());
		emitter.emitString(output, object.getJvmBitSize());
		emitter.emitString(output, object.getLocalFQDN());
		emitter.emitString(output, object.getSelectedCollector());
		
		/* auto subscribed metric group ids */
		List<String> autoSubscribedMetricGroups = object.getAutoSubscribedMetricGroups();
		// The size is cast to short, so the count matches the strings that follow only for lists
		// of up to 32767 ids; a larger size is written as a wrapped value.
		output.writeShort((short)autoSubscribedMetricGroups.size());
		for (String autoSubscribedMetricGroup : autoSubscribedMetricGroups) {
			emitter.emitString(output, autoSubscribedMetricGroup);
		}
	}

	@Override
	protected void resolveClientServerSpecificData(AgentGroupConfig object,
			DataInputInterface input, ResolverType resolver) throws IOException {
		object.setDescription(resolver.resolveString(input));
		object.setTierType(resolver.resolveString(input));
		object.setAppFriendlyName(resolver.resolveString(input));
		object.setApplicationType(resolver.resolveString(input));
		object.setOsName(resolver.resolveString(input));
		object.setOsArchitecture(resolver.resolveString(input));
		object.setOsBitSize(resolver.resolveString(input));
		object.setJvmVersion(resolver.resolveString(input));
		object.setJvmBitSize(resolver.resolveString(input));
		object.setLocalFQDN(resolver.resolveString(input));
		object.setSelectedCollector(resolver.resolveString(input));
		
		/* auto subscribed metric group ids */
		short metricsCount = input.readShort();
		// Resolved ids are appended to the list the object already holds, so any ids present
		// before resolving stay in front of them. A count of 0 or less adds nothing.
		List<String> autoSubscribedMetricGroups = object.getAutoSubscribedMetricGroups();
		for (short i = 0; i < metricsCount; ++i) {
			String metricGroupId = resolver.resolveString(input);
			autoSubscribedMetricGroups.add(metricGroupId);
		}
	}

	/**
	 * Hands the base class the reference manager of the resolver passed in.
	 */
	@Override
	protected ReferenceManagerInterface getReferenceManager(ResolverType serializer) {
		return serializer.getReferenceManager();
	}
	
	@Override
	public DefaultSerializer<AgentGroupReference, EmitterType, ResolverType> newInstance(Version serializedVersion) {
		return new ClientServerAgentGroupReferenceSerializer30<EmitterType, ResolverType>(serializedVersion);
	}
}
