/*
 * Lets a type that carries no data take part in serialization: serialize writes no bytes, and
 * deserialize reads nothing and creates an object from the supplier. The supplier is the only
 * state and is passed on by newInstance, so every serializer derived for another stream version
 * builds the same type.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.function.Supplier;

/**
 * For request and response types that hold no fields: writes nothing and reads back a new
 * instance.
 */
public class ClientServerFieldlessObjectSerializer35<T, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		DefaultSerializer<T, EmitterType, ResolverType> {

	/**
	 * Invoked once per deserialize call to produce the result; what it returns is handed to the
	 * caller unchanged.
	 */
	private final Supplier<T> factory;

	public ClientServerFieldlessObjectSerializer35(Version version, Supplier<T> factory) {
		super(version);
		this.factory = factory;
	}

	@Override
	public T deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		return factory.get();
	}

	@Override
	public void serialize(T object, DataOutputInterface out, EmitterType emitter) throws IOException {
	}

	@Override
	public ClientServerFieldlessObjectSerializer35<T, EmitterType, ResolverType> newInstance(Version streamVersion) {
		return new ClientServerFieldlessObjectSerializer35<T, EmitterType, ResolverType>(streamVersion, factory);
	}
}
