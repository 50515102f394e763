/*
 * Reads and writes a root-path request after the superclass fields: the object ids, the reference
 * mode and optional excluded record ids. Object ids use a -1 length for null, while excluded ids
 * use a presence boolean. Both arrays are read through the same growing reader, which checks the
 * count.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpReferenceMode;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpRootPathRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;
import java.util.Arrays;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpRootPathRequestSerializer30<RequestType extends MemoryDumpRootPathRequest, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerMemoryDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType> {
	public ClientServerMemoryDumpRootPathRequestSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpRootPathRequestSerializer30<RequestType, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerMemoryDumpRootPathRequestSerializer30<RequestType, EmitterType, ResolverType>(
				version);
	}

	@Override
	public void deserialize(RequestType request, DataInputInterface dii, ResolverType csri) throws IOException {
		super.deserialize(request, dii, csri);

		int objectIdsSize = dii.readInt();
		// Only -1 means null; any other negative size makes readIntArray throw IOException.
		if (objectIdsSize == -1) {
			request.setObjectIds(null);
		} else {
			int[] objectIds = readIntArray(dii, objectIdsSize);
			request.setObjectIds(objectIds);
		}

		// The mode travels as its ordinal: serialize writes it with ordinal() and fromOrdinal maps
		// it back.
		request.setReferenceMode(MemoryDumpReferenceMode.fromOrdinal(dii.readInt()));

		// When the flag is false, setExcludedRecordIds is not called, so the request keeps
		// whatever value it already had.
		if (dii.readBoolean()) {
			int excludedRecordIdsSize = dii.readInt();
			int[] excludedRecordIds = readIntArray(dii, excludedRecordIdsSize);
			request.setExcludedRecordIds(excludedRecordIds);
		}
	}

	/**
	 * Returns exactly count ints, and an empty array for zero. Capacity starts at min(count, 1024)
	 * and doubles, capped at count and computed in long so it cannot overflow int. For count 1500,
	 * the array grows from 1024 to 1500 when the 1025th int is read.
	 */
	private static int[] readIntArray(DataInputInterface dii, int count) throws IOException {
		if (count < 0) {
			throw new IOException("invalid array size: " + count);
		}
		int[] values = new int[Math.min(count, 1024)];
		for (int i = 0; i < count; i++) {
			if (i == values.length) {
				values = Arrays.copyOf(values, (int) Math.min((long) count, values.length * 2L));
			}
			values[i] = dii.readInt();
		}
		return values;
	}

	@Override
	public void serialize(RequestType request, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(request, doi, csei);

		int[] objectIds = request.getObjectIds();
		if (objectIds == null) {
			doi.writeInt(-1);
		} else {
			doi.writeInt(objectIds.length);
			for (int i = 0; i < objectIds.length; i++) {
				doi.writeInt(objectIds[i]);
			}
		}

		// The mode has no null marker, so it must be set before serializing.
		doi.writeInt(request.getReferenceMode().ordinal());

		int[] excludedRecordIds = request.getExcludedRecordIds();
		if (excludedRecordIds == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			doi.writeInt(excludedRecordIds.length);
			for (int i = 0; i < excludedRecordIds.length; i++) {
				doi.writeInt(excludedRecordIds[i]);
			}
		}
	}

}
