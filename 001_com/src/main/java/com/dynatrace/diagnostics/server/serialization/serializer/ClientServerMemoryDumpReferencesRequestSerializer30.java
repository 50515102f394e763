/*
 * Serializer for a memory dump references request that builds on the objects request layout. After
 * the superclass fields it adds the reference node UUID, the use-referrers and for-objects flags,
 * and an array of object ids. The array is written as an int length followed by that many ints,
 * with length -1 standing for a null array. The read side grows its buffer step by step rather
 * than trusting the length up front.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpReferencesRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;
import java.util.Arrays;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpReferencesRequestSerializer30<RequestType extends MemoryDumpReferencesRequest, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
	extends ClientServerMemoryDumpObjectsRequestSerializer30<RequestType, EmitterType, ResolverType> 
{

	public ClientServerMemoryDumpReferencesRequestSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public ClientServerMemoryDumpReferencesRequestSerializer30<RequestType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpReferencesRequestSerializer30<RequestType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(RequestType output, DataInputInterface in, ResolverType resolver) throws IOException {
		super.deserialize(output, in, resolver);
		output.setReferenceNodeId(resolver.resolveUUID(in));
		output.setUseReferrers(in.readBoolean());
		output.setForObjects(in.readBoolean());
		int length = in.readInt();
		// A negative length, which the writer uses for a null array, leaves the object ids unset.
		// A length of 0 sets an empty array.
		if (length >= 0) {
			output.setObjectIds(readIntArray(in, length));
		}
	}

	/**
	 * Reads length ints, starting with a buffer of at most 1024 and doubling it, capped at length,
	 * each time it fills. For example, length 3000 starts at 1024, grows to 2048 at index 1024,
	 * then to min(3000, 4096) = 3000 at index 2048. The result always has exactly length elements,
	 * and memory grows only as values are actually read.
	 */
	private static int[] readIntArray(DataInputInterface in, int length) throws IOException {
		int[] values = new int[Math.min(length, 1024)];
		for (int i = 0; i < length; ++i) {
			if (i == values.length) {
				// The doubling is done in long so that 2 * values.length cannot overflow int
				// before the cap is applied.
				values = Arrays.copyOf(values, (int) Math.min((long) length, 2L * values.length));
			}
			values[i] = in.readInt();
		}
		return values;
	}

	@Override
	public void serialize(RequestType input, DataOutputInterface out, EmitterType emitter) throws IOException {
		super.serialize(input, out, emitter);
		emitter.emitUUID(out, input.getReferenceNodeId());
		out.writeBoolean(input.isUseReferrers());
		out.writeBoolean(input.isForObjects());
		int[] objectIds = input.getObjectIds();
		if (objectIds == null) {
			// -1 marks a null array, which the reader maps back to not setting the ids.
			out.writeInt(-1);
		} else {
			out.writeInt(objectIds.length);
			for (int objectId : objectIds) {
				out.writeInt(objectId);
			}
		}
	}

}
