/*
 * Adapts the context-taking contract of AbstractReferenceObjectSerializer to
 * DefaultSerializerInterface. The four-argument serialize and the in-place deserialize drop their
 * NoContext argument and call the abstract three-argument forms. The two-argument deserialize
 * passes NO_CONTEXT to the three-argument context form that the superclass provides.
 */
package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer of a reference object without context: subclasses write and read through the
 * three-argument methods.
 */
public abstract class DefaultReferenceObjectSerializer30<Type extends ReferenceObjectInterface<?>, EmitterType, ResolverType>
		extends AbstractReferenceObjectSerializer<Type, EmitterType, ResolverType, NoContext, NoContext>
		implements DefaultSerializerInterface<Type, EmitterType, ResolverType> {

	public DefaultReferenceObjectSerializer30(Version version) {
		super(version);
	}

	@Override
	public abstract void serialize(Type object, DataOutputInterface output, EmitterType emitter) throws IOException;

	@Override
	public abstract void deserialize(Type target, DataInputInterface input, ResolverType resolver) throws IOException;

	/**
	 * The context is dropped unread; subclasses only ever see the three-argument form.
	 */
	@Override
	public void serialize(Type object, DataOutputInterface output, EmitterType emitter, NoContext context) throws IOException {
		serialize(object, output, emitter);
	}

	@Override
	public void deserialize(Type target, DataInputInterface input, ResolverType resolver, NoContext context) throws IOException {
		deserialize(target, input, resolver);
	}

	@Override
	public Type deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		// NO_CONTEXT is null, so the superclass's context form gets no context object.
		return deserialize(input, resolver, NO_CONTEXT);
	}

	/**
	 * Returns NoContext, matching the write context type argument given to the superclass.
	 */
	@Override
	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}

	/**
	 * Returns NoContext, matching the read context type argument given to the superclass.
	 */
	@Override
	public Class<NoContext> getReadContext() {
		return NoContext.class;
	}
}
