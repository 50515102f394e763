/*
 * Serializes a MethodModelRequest as a single agent info, which the emitter writes and the
 * resolver reads back onto an existing request object. The custom emitter and resolver passed to
 * the two methods are not used in either direction.
 */
package com.dynatrace.diagnostics.portlets.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.MethodModelRequest;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class MethodModelRequestSerializer30<EmitterType extends CommonEmitterInterface & ExtendableEmitterInterface,
                                            ResolverType extends CommonResolverInterface & ExtendableResolverInterface,
                                            CustomEmitterType extends PortletRequestEmitter,
                                            CustomResolverType extends PortletRequestResolver>
		extends DefaultExtensionPointSerializer<MethodModelRequest, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {

	public MethodModelRequestSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	/**
	 * Creates a serializer for the given version and keeps the same type parameters.
	 */
	@Override
	public DefaultExtensionPointSerializer<MethodModelRequest, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> newInstance(Version version) {
		return new MethodModelRequestSerializer30<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(version);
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

	/**
	 * Replaces whatever agent info the request held. The stream must be positioned at a value that
	 * serialize below has written.
	 */
	@Override
	public void deserialize(MethodModelRequest output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
		output.setAgentInfo(resolver.resolveAgentInfo(in));
	}

	/**
	 * The agent info is the only content written, so the reader consumes exactly one resolver
	 * call's worth of data.
	 */
	@Override
	public void serialize(MethodModelRequest input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
		emitter.emitAgentInfo(out, input.getAgentInfo());
	}
}
