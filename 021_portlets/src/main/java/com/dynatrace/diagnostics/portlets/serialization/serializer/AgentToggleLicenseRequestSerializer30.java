/*
 * Converts an AgentToggleLicenseActionRequest to and from a binary stream. serialize emits the
 * request's agent info through the emitter and then writes the wanted license flag as a boolean.
 * deserialize resolves the agent info and reads the flag in that same order. Unlike the response
 * and chart serializers next to it, its emitter and resolver are bounded by the common interfaces
 * rather than the client/server ones.
 */
package com.dynatrace.diagnostics.portlets.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentToggleLicenseActionRequest;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class AgentToggleLicenseRequestSerializer30<EmitterType extends CommonEmitterInterface & ExtendableEmitterInterface,
                                          ResolverType extends CommonResolverInterface & ExtendableResolverInterface,
                                          CustomEmitterType extends PortletRequestEmitter,
                                          CustomResolverType extends PortletRequestResolver>
                extends DefaultExtensionPointSerializer<AgentToggleLicenseActionRequest, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {

	public AgentToggleLicenseRequestSerializer30(Version currentVersion){
		super(currentVersion);
	}

	/**
	 * Builds a new serializer for the given version, keeping the same type arguments.
	 */
	@Override
	public DefaultExtensionPointSerializer<AgentToggleLicenseActionRequest, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> newInstance(Version version) {
		return new AgentToggleLicenseRequestSerializer30<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(version);
	}

	@Override
	public void deserialize(AgentToggleLicenseActionRequest output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
		// resolve the agent and the license state wanted for it
		output.setAgentInfo(resolver.resolveAgentInfo(in));
		// The flag is read after the agent info because serialize writes it after. Swapping the
		// order on either side would read agent bytes as the flag.
		output.setLicenseOk(in.readBoolean());
	}

	@Override
	public void serialize(AgentToggleLicenseActionRequest input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
		// emit the agent and the license state wanted for it
		emitter.emitAgentInfo(out, input.getAgentInfo());
		// Written last, after the agent info, which is the position deserialize reads it from.
		out.writeBoolean(input.isLicenseOk());
	}

	/**
	 * Both custom class getters name PortletRequestCachedSerializers, as the other serializers in
	 * this package do.
	 */
	public Class<?> getCustomEmitterClass() {
		return PortletRequestCachedSerializers.class;
	}

	public Class<?> getCustomResolverClass() {
		return PortletRequestCachedSerializers.class;
	}
}
