package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * A serializer bound to one version of the stream format. A registered serializer is a prototype:
 * {@link #newInstance(Version)} gives the one that reads and writes a given version.
 */
public interface Serializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext>
		extends SerializerInterface<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext> {

	/** The context handed to serializers whose context type is {@link NoContext}. */
	NoContext NO_CONTEXT = null;

	Serializer<SerializedType, DeserializedType, ? extends EmitterType, ? extends ResolverType, EmitContext, ResolveContext> newInstance(Version version);

	Class<EmitContext> getWriteContext();

	Class<ResolveContext> getReadContext();
}
