/*
 * Narrows SerializerInterface to a single type for both writing and reading, with NoContext on
 * both sides. It adds forms without a context argument: one writes, one reads into a new object,
 * and one reads into an existing object.
 */
package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * A serializer that writes and reads one type and needs no context.
 */
public interface DefaultSerializerInterface<Type, EmitterType, ResolverType>
		extends SerializerInterface<Type, Type, EmitterType, ResolverType, NoContext, NoContext> {

	/**
	 * Writes without a context argument, for callers that have none to pass.
	 */
	void serialize(Type object, DataOutputInterface output, EmitterType emitter) throws IOException;

	/**
	 * Returns a new object holding what serialize wrote.
	 */
	Type deserialize(DataInputInterface input, ResolverType resolver) throws IOException;

	/** Reads into an existing object. */
	void deserialize(Type target, DataInputInterface input, ResolverType resolver) throws IOException;
}
