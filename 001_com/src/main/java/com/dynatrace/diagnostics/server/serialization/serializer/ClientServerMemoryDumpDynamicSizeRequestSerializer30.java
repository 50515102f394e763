/*
 * Serializer for MemoryDumpDynamicSizeRequest, built on the resource dump content request
 * serializer for the 3.0 format. Its deserialize and serialize overrides have empty bodies and do
 * not call the superclass versions. No bytes are read or written for such a request, and the
 * target object is left unchanged.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpDynamicSizeRequestSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerResourceDumpContentRequestSerializer30<MemoryDumpDynamicSizeRequest, EmitterType, ResolverType>
{
	
	private static final byte TYPE_UNKNOWN = 0;
	private static final byte TYPE_CLASS = 1;
	private static final byte TYPE_OBJECT = 2;
	
	public ClientServerMemoryDumpDynamicSizeRequestSerializer30(Version currentVersion)
	{
		// The version is passed straight to the base serializer.
		super(currentVersion);
	}

	@Override
	public ClientServerMemoryDumpDynamicSizeRequestSerializer30<EmitterType, ResolverType> newInstance(Version version)
	{
		// The covariant return type lets callers get this concrete serializer class back without a
		// cast.
		return new ClientServerMemoryDumpDynamicSizeRequestSerializer30<EmitterType,ResolverType>(version);
	}

	/**
	 * Fills a request object supplied by the caller instead of returning one; here it stays
	 * exactly as passed in.
	 */
	@Override
	public void deserialize(MemoryDumpDynamicSizeRequest output, DataInputInterface in, ResolverType resolver) throws IOException
	{
	}

	/**
	 * Writes nothing, so it matches deserialize, which also reads nothing.
	 */
	@Override
	public void serialize(MemoryDumpDynamicSizeRequest input, DataOutputInterface out, EmitterType emitter) throws IOException
	{
	}

}
