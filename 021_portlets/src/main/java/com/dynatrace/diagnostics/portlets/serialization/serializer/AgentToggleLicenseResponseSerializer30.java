/*
 * Converts an AgentToggleLicenseRequestResponse to and from a binary stream that holds only the
 * licensed flag. serialize writes the flag as a boolean, and deserialize reads it back into the
 * response. The emitter and resolver are passed in but not used, so the message body is just that
 * one boolean.
 */
package com.dynatrace.diagnostics.portlets.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentToggleLicenseRequestResponse;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class AgentToggleLicenseResponseSerializer30<EmitterType extends ClientServerEmitterInterface & ExtendableEmitterInterface,
                                          ResolverType extends ClientServerResolverInterface & ExtendableResolverInterface,
                                          CustomEmitterType extends PortletRequestEmitter,
                                          CustomResolverType extends PortletRequestResolver>
                extends DefaultExtensionPointSerializer<AgentToggleLicenseRequestResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {

	public AgentToggleLicenseResponseSerializer30(Version currentVersion){
		super(currentVersion);
	}

	/**
	 * Builds a new serializer for the given version, with the same type arguments.
	 */
	@Override
	public DefaultExtensionPointSerializer<AgentToggleLicenseRequestResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> newInstance(Version version) {
		return new AgentToggleLicenseResponseSerializer30<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(version);
	}

	/**
	 * Reads exactly one boolean. Any field added to serialize must also be read here, at the same
	 * position.
	 */
	@Override
	public void deserialize(AgentToggleLicenseRequestResponse output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
		// resolve the agent's license state
		output.setLicensed(in.readBoolean());
	}

	/**
	 * Writes only isLicensed(); neither the emitter nor the custom emitter is touched.
	 */
	@Override
	public void serialize(AgentToggleLicenseRequestResponse input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
		// emit the agent's license state
		out.writeBoolean(input.isLicensed());
	}

	/**
	 * Both custom class getters name PortletRequestCachedSerializers.
	 */
	public Class<?> getCustomEmitterClass() {
		return PortletRequestCachedSerializers.class;
	}

	public Class<?> getCustomResolverClass() {
		return PortletRequestCachedSerializers.class;
	}
}
