package com.dynatrace.diagnostics.core.serialization.interfaces;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Writes objects of SerializedType and reads them back as DeserializedType (mostly the same type).
 * Writing gets an emitter and a context of EmitContext, reading a resolver and a context of
 * ResolveContext.
 */
public interface SerializerInterface<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext> {

	void serialize(SerializedType object, DataOutputInterface output, EmitterType emitter, EmitContext context) throws IOException;

	DeserializedType deserialize(DataInputInterface input, ResolverType resolver, ResolveContext context) throws IOException;

	/** Reads into an existing object. */
	void deserialize(DeserializedType target, DataInputInterface input, ResolverType resolver, ResolveContext context) throws IOException;
}
