/*
 * Carries the names of removed agents in a ShutdownAgentsRequestResponse as an int count followed
 * by that many strings. serialize emits each name through the emitter in the list's iteration
 * order. deserialize first clears the list returned by getRemovedAgentNames(), then adds each
 * resolved name through addRemovedAgentName. The count and the strings form the whole format, so
 * the reader consumes exactly what the writer produced.
 */
package com.dynatrace.diagnostics.portlets.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.ShutdownAgentsRequestResponse;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ShutdownAgentsResponseSerializer30<EmitterType extends ClientServerEmitterInterface & ExtendableEmitterInterface,
                                          ResolverType extends ClientServerResolverInterface & ExtendableResolverInterface,
                                          CustomEmitterType extends PortletRequestEmitter,
                                          CustomResolverType extends PortletRequestResolver>
                extends DefaultExtensionPointSerializer<ShutdownAgentsRequestResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {
	
	public ShutdownAgentsResponseSerializer30(Version currentVersion){
		super(currentVersion);
	}

	@Override
	public DefaultExtensionPointSerializer<ShutdownAgentsRequestResponse, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> newInstance(Version version) {
		// Creates a serializer for the given version and keeps the same type parameters.
		return new ShutdownAgentsResponseSerializer30<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(version);
	}

	@Override
	public void deserialize(ShutdownAgentsRequestResponse output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
		// resolve result list
		output.getRemovedAgentNames().clear();
		// A size of zero or less adds nothing after the clear above.
		int size = in.readInt();
		for(int i = 0; i < size;i++) {
			// Names are added one at a time in stream order. For example, a size of 2 resolves two
			// strings and adds the first and then the second.
			output.addRemovedAgentName(resolver.resolveString(in));
		}
	}

	@Override
	public void serialize(ShutdownAgentsRequestResponse input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
		// emit result list
		out.writeInt(input.getRemovedAgentNames().size());
		// The size written above must equal the number of names emitted here, because the reader
		// loops exactly that many times.
		for(String removedAgentName : input.getRemovedAgentNames()) {
			emitter.emitString(out, removedAgentName);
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
