/*
 * Reads and writes the record ids of a resolve-records request after the superclass fields. A
 * boolean says whether the id array exists, followed by its length and the ints. A false flag
 * stands for null, so a null array comes back as null while an empty array comes back as empty.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpResolveRecordsRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;
import java.util.Arrays;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpResolveRecordsRequestSerializer35<RequestType extends MemoryDumpResolveRecordsRequest, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerMemoryDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType> {
	public ClientServerMemoryDumpResolveRecordsRequestSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpResolveRecordsRequestSerializer35<RequestType, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerMemoryDumpResolveRecordsRequestSerializer35<RequestType, EmitterType, ResolverType>(
				version);
	}

	@Override
	public void deserialize(RequestType request, DataInputInterface dii, ResolverType csri) throws IOException {
		super.deserialize(request, dii, csri);

		// A false flag ends the request here, and the setter is called with null explicitly rather
		// than left untouched.
		if (!dii.readBoolean()) {
			request.setRequestedRecordIds(null);
			return;
		}
		int ridsCount = dii.readInt();
		int[] rids = readIntArray(dii, ridsCount);
		request.setRequestedRecordIds(rids);
	}

	/**
	 * Returns an array of exactly count ints and throws IOException on a negative count. It starts
	 * with at most 1024 slots and grows as ints are actually read, so a large declared count only
	 * costs memory as data arrives. For count 3000 the array grows from 1024 to 2048 to 3000.
	 */
	private static int[] readIntArray(DataInputInterface dii, int count) throws IOException {
		if (count < 0) {
			throw new IOException("invalid array size: " + count);
		}
		int[] values = new int[Math.min(count, 1024)];
		for (int i = 0; i < count; i++) {
			if (i == values.length) {
				// Doubling is done in long so the new size cannot overflow int, and the cap at
				// count makes the last copy exactly count long.
				values = Arrays.copyOf(values, (int) Math.min((long) count, values.length * 2L));
			}
			values[i] = dii.readInt();
		}
		return values;
	}

	@Override
	public void serialize(RequestType request, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(request, doi, csei);

		int[] rids = request.getRequestedRecordIds();
		if (rids == null) {
			doi.writeBoolean(false);
			return;
		}
		doi.writeBoolean(true);
		doi.writeInt(rids.length);
		for (int i = 0; i < rids.length; i++) {
			doi.writeInt(rids[i]);
		}
	}

}
