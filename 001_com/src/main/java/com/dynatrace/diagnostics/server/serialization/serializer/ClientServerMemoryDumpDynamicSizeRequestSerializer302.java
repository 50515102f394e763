/*
 * Serializer for MemoryDumpDynamicSizeRequest whose read and write both do nothing at this
 * version. Neither method calls the superclass, so the request adds no bytes to the stream, and a
 * deserialized request keeps whatever state it was given. newInstance builds a fresh serializer
 * bound to the requested version.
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
public class ClientServerMemoryDumpDynamicSizeRequestSerializer302<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
	extends ClientServerResourceDumpContentRequestSerializer30<MemoryDumpDynamicSizeRequest, EmitterType, ResolverType> 
{
	private static final byte TYPE_UNKNOWN = 0x00;
	private static final byte TYPE_CLASS = 0x01;
	private static final byte TYPE_OBJECT = 0x02;
	private static final byte TYPE_EXTENDED_CLASS = 0x03;

	public ClientServerMemoryDumpDynamicSizeRequestSerializer302(Version currentVersion) {
		super(currentVersion);
	}
	
	@Override
	public ClientServerMemoryDumpDynamicSizeRequestSerializer302<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpDynamicSizeRequestSerializer302<EmitterType, ResolverType>(version);
	}
	
	@Override
	public void deserialize(MemoryDumpDynamicSizeRequest output, DataInputInterface in, ResolverType resolver) throws IOException {
		// this version reads nothing
	}

	@Override
	public void serialize(MemoryDumpDynamicSizeRequest input, DataOutputInterface out, EmitterType emitter) throws IOException {
		// this version writes nothing
	}
}
