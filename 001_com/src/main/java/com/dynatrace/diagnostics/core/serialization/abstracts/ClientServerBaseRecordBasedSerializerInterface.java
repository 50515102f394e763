package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * A serializer of analyzer records: writes without context, reads with the memory manager that
 * lets it watch the heap while reading.
 */
public interface ClientServerBaseRecordBasedSerializerInterface<Type, EmitterType, ResolverType>
		extends Serializer<Type, Type, EmitterType, ResolverType, NoContext, MemoryManagerInterface> {

	void serialize(Type object, DataOutputInterface output, EmitterType emitter) throws IOException;

	/** Reads into an existing record. */
	void deserialize(Type target, DataInputInterface input, ResolverType resolver, MemoryManagerInterface context) throws IOException;
}
