package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.serializer.LogicalOffsetSerializer;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * A {@link LogicalOffsetSerializer} of one type without context, written like a
 * {@link DefaultSerializer}: subclasses implement the three- and two-argument methods.
 */
public abstract class DefaultLogicalOffsetSerializer<Type, EmitterType, ResolverType>
		extends LogicalOffsetSerializer<Type, Type, EmitterType, ResolverType, NoContext, NoContext>
		implements DefaultSerializerInterface<Type, EmitterType, ResolverType> {

	public DefaultLogicalOffsetSerializer(Version version) {
		super(version);
	}

	@Override
	public abstract void serialize(Type object, DataOutputInterface output, EmitterType emitter) throws IOException;

	@Override
	public abstract Type deserialize(DataInputInterface input, ResolverType resolver) throws IOException;

	@Override
	public void serialize(Type object, DataOutputInterface output, EmitterType emitter, NoContext context) throws IOException {
		serialize(object, output, emitter);
	}

	@Override
	public Type deserialize(DataInputInterface input, ResolverType resolver, NoContext context) throws IOException {
		return deserialize(input, resolver);
	}

	/**
	 * Reads into an existing object. Only serializers whose objects can be filled in place
	 * override this.
	 */
	public void deserialize(Type target, DataInputInterface input, ResolverType resolver) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " cannot read into an existing object");
	}

	@Override
	public void deserialize(Type target, DataInputInterface input, ResolverType resolver, NoContext context) throws IOException {
		deserialize(target, input, resolver);
	}

	@Override
	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}

	@Override
	public Class<NoContext> getReadContext() {
		return NoContext.class;
	}
}
