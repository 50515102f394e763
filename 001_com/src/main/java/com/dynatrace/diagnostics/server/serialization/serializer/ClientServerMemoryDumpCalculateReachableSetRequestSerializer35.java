/*
 * Extends the memory dump content request serializer so that the reachable-set calculation
 * parameters travel with the request. The inherited fields are written or read first, then the
 * parameters follow as one more block, and reading must mirror that order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpCalculateReachableSetRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpCalculateReachableSetRequestSerializer35<RequestType extends MemoryDumpCalculateReachableSetRequest, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends
			ClientServerMemoryDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType>
{

	public ClientServerMemoryDumpCalculateReachableSetRequestSerializer35(Version serializedVersion)
	{
		super(serializedVersion);
	}

	/**
	 * Creates a serializer of the same type for the given data version.
	 */
	@Override
	public ClientServerMemoryDumpCalculateReachableSetRequestSerializer35<RequestType, EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerMemoryDumpCalculateReachableSetRequestSerializer35<RequestType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(RequestType request, DataInputInterface dis, ResolverType tracker) throws IOException
	{
		// The base fields are consumed first so the stream is positioned at the calculation
		// parameters.
		super.deserialize(request, dis, tracker);

		request.setCalcParams(tracker.resolveMemoryDumpReachableSetCaluclationParams(dis));
	}

	@Override
	public void serialize(RequestType request, DataOutputInterface dos, EmitterType emitter) throws IOException
	{
		// The parameters follow the base fields, which is the position where deserialize expects
		// them.
		super.serialize(request, dos, emitter);

		emitter.emitMemoryDumpReachableSetCaluclationParams(dos, request.getCalcParams());
	}

}
