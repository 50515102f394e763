/*
 * Serializer for DynamicSizeResult under the 3.0.2 client/server format. Like the 3.0 variant,
 * deserialize returns null without reading and serialize writes nothing. A result crossing a
 * connection at this version is therefore lost, and the stream around it is not advanced.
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
import java.util.logging.Logger;

/**
 * Placeholder serializer for dynamic size results; it reads and writes nothing.
 *
 * @param EmitterType
 * 				The type of the emitter
 * @param ResolverType
 * 				The type of the resolver
 */
public class ClientServerDynamicSizeResultSerializer302<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface  >
		extends DefaultSerializer<DynamicSizeResult, EmitterType, ResolverType>
{
	private int TYPE_UNKNOWN = -1;
	private int TYPE_CLASS = 1;
	private int TYPE_EXTENDED_CLASS = 2;
	
	private static final Logger log = Logger.getLogger(ClientServerDynamicSizeResultSerializer302.class.getName());
	
	/**
	 * The version is passed straight to the base serializer.
	 */
	public ClientServerDynamicSizeResultSerializer302(Version currentVersion)
	{
		super(currentVersion);
	}

	
	/**
	 * Consumes no bytes, so any data the other side wrote for this result would remain unread in
	 * the stream.
	 */
	@Override
	public DynamicSizeResult deserialize(DataInputInterface in, ResolverType resolver) throws IOException
	{
		// Dummy implementation.
		return null;
	}

	/**
	 * Writes no bytes, so the matching deserialize, which reads nothing, stays in step with it.
	 */
	@Override
	public void serialize(DynamicSizeResult sizeResult, DataOutputInterface out, EmitterType emitter) throws IOException
	{
		// Dummy implementation.
	}

	/**
	 * Returns a new instance of this same class bound to the given version.
	 */
	@Override
	public DefaultSerializer<DynamicSizeResult, EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerDynamicSizeResultSerializer302<EmitterType, ResolverType>(version);
	}

}
