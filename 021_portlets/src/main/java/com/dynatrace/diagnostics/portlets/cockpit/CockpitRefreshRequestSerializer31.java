/*
 * Carries a CockpitRefreshRequest across the client-server link without any payload: serialize
 * writes no bytes and deserialize reads none. The framework gets per-version copies through
 * newInstance, and both custom-class getters name PortletRequestCachedSerializers.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultExtensionPointSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestCachedSerializers;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestEmitter;
import com.dynatrace.diagnostics.portlets.serialization.PortletRequestResolver;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for the cockpit refresh request, which carries no payload.
 */
public class CockpitRefreshRequestSerializer31<EmitterType extends ClientServerEmitterInterface & ExtendableEmitterInterface,
ResolverType extends ClientServerResolverInterface & ExtendableResolverInterface,
CustomEmitterType extends PortletRequestEmitter,
CustomResolverType extends PortletRequestResolver>
  extends DefaultExtensionPointSerializer<CockpitRefreshRequest, EmitterType, ResolverType, CustomEmitterType, CustomResolverType> {

    /**
     * Only hands the version to the base serializer; this class keeps no state of its own.
     */
    public CockpitRefreshRequestSerializer31(Version currentVersion) {
		super(currentVersion);
	}

	/**
	 * Builds a new serializer for the given version with the same type arguments, so the copy
	 * serves the same emitter and resolver types as this one.
	 */
	@Override
	public AbstractSerializer<CockpitRefreshRequest, CockpitRefreshRequest, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version newVersion) {
		return new CockpitRefreshRequestSerializer31<EmitterType, ResolverType, CustomEmitterType, CustomResolverType>(newVersion);
	}
	
	/**
	 * Left empty on purpose, to match serialize; if serialize ever writes a field, this method
	 * must read the same field in the same order, or later reads on the stream would be
	 * misaligned.
	 */
	@Override
	public void deserialize(CockpitRefreshRequest output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException {
	}

	/**
	 * Writes nothing, so the request's fields never reach the other side.
	 */
	@Override
	public void serialize(CockpitRefreshRequest input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException {
	}

	/**
	 * Both this getter and the resolver getter below name the same class, so emitting and
	 * resolving look up the same custom serializers; change them together.
	 */
	public Class<?> getCustomEmitterClass() {
		return PortletRequestCachedSerializers.class;
	}

	public Class<?> getCustomResolverClass() {
		return PortletRequestCachedSerializers.class;
	}
	
}
