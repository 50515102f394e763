package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * A {@link DefaultSerializer} that cannot make the objects it reads: it only fills objects the
 * caller hands in.
 */
public abstract class DefaultNotInstantiatingSerializer<Type, EmitterType, ResolverType> extends DefaultSerializer<Type, EmitterType, ResolverType> {

	public DefaultNotInstantiatingSerializer(Version version) {
		super(version);
	}

	@Override
	public Type deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " only reads into an existing object");
	}

	@Override
	public abstract void deserialize(Type target, DataInputInterface input, ResolverType resolver) throws IOException;
}
