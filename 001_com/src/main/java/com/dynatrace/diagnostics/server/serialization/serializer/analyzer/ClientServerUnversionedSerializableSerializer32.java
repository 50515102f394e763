/*
 * Passes UnversionedSerializable values through to their own generic serialization. serialize
 * calls the object's serializeGeneric with the output and emitter, and deserialize calls the
 * static deserializeGeneric with the input and resolver. Neither method consults the version given
 * to the constructor, so the wire form is whatever those two generic methods agree on.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.ria.UnversionedSerializable;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer interface implementation for:<br/>
 * <br/>
 * {@link UnversionedSerializable}<br/>
 * <br/>
 */
public class ClientServerUnversionedSerializableSerializer32<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<UnversionedSerializable, EmitterType, ResolverType> 
{
	/**
	 * Standard constructor. See superclass for details.
	 */
	public ClientServerUnversionedSerializableSerializer32(Version version) {
		super(version);
	}
	
	@Override
	public void serialize(UnversionedSerializable unversionedSerializable, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		// The object writes itself; this serializer adds no header or length of its own.
		unversionedSerializable.serializeGeneric(dataOutput, emitter);
	}
	
	@Override
	public UnversionedSerializable deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		// Returns whatever deserializeGeneric builds; unlike the record serializers, this overload
		// takes no memory manager.
		return UnversionedSerializable.deserializeGeneric(dataInput, resolver);
	}
	
	/**********************
	 * UTILITY METHODS
	 **********************/
	
	@Override
	public DefaultSerializer<UnversionedSerializable, EmitterType, ResolverType> newInstance(Version version) {
		// Returns a new instance for the given version, typed as the DefaultSerializer base.
		return new ClientServerUnversionedSerializableSerializer32<EmitterType, ResolverType>(version);
	}
}
