/*
 * Serializer for DynamicSizeResult under the 3.0 client/server format. Neither direction moves any
 * bytes: deserialize returns null and serialize writes nothing. A result passed through this
 * version therefore arrives as null.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Placeholder serializer for dynamic size results; it reads and writes nothing.
 *
 * @param EmitterType
 * 				The type of the emitter
 * @param ResolverType
 * 				The type of the resolver
 */
public class ClientServerDynamicSizeResultSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface  >
	extends DefaultSerializer<DynamicSizeResult, EmitterType, ResolverType>
{

	public ClientServerDynamicSizeResultSerializer30(Version currentVersion)
	{
		// The version is passed straight to the base serializer.
		super(currentVersion);
	}
	
	/**
	 * Reads nothing from the input, so the stream position is unchanged and callers get null
	 * instead of a result object.
	 */
	@Override
	public DynamicSizeResult deserialize(DataInputInterface in, ResolverType resolver) throws IOException
	{
		// Dummy implementation.
		return null;
	}

	@Override
	public void serialize(DynamicSizeResult sizeResult, DataOutputInterface out, EmitterType emitter) throws IOException
	{
		// Dummy implementation.
	}

	/**
	 * Builds a fresh instance of this same class for the requested version, keeping the emitter
	 * and resolver type parameters.
	 */
	@Override
	public DefaultSerializer<DynamicSizeResult, EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerDynamicSizeResultSerializer30<EmitterType, ResolverType>(version);
	}

}
