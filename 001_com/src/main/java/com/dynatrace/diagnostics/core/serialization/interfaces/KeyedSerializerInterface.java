package com.dynatrace.diagnostics.core.serialization.interfaces;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * A serializer whose objects, written to a stream for the first time, are preceded by their key: the reader makes
 * the empty object from the key (the cache's createNewEntry) and keeps it under its reference before filling it,
 * so objects read within it may refer to it.
 */
public interface KeyedSerializerInterface<Type, EmitterType, ResolverType> {

	void serializeKey(Type key, DataOutputInterface out, EmitterType emitter) throws IOException;

	Object deserializeKey(DataInputInterface in, ResolverType resolver) throws IOException;
}
