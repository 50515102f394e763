/*
 * Reads and writes a request for the field values of a memory dump, extending the session-based
 * request format with a dump id and an optional list of record ids. The parent serializer's fields
 * go first on both sides. Then come the dump id record, a presence flag, and, only when the flag
 * is true, an int count followed by that many int ids. A null id array and an empty one stay
 * distinct on the wire: the first writes the flag false, the second writes true and a count of 0.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpFieldValuesRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;
import java.util.Arrays;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpFieldValuesRequestSerializer35< EmitterType extends ClientServerEmitterInterface,
 ResolverType extends ClientServerResolverInterface>
extends ClientServerCustomSessionBasedRequestSerializer30<MemoryDumpFieldValuesRequest, EmitterType, ResolverType> {

	public ClientServerMemoryDumpFieldValuesRequestSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpFieldValuesRequestSerializer35<EmitterType, ResolverType> newInstance(Version forVersion) {
		return new ClientServerMemoryDumpFieldValuesRequestSerializer35<EmitterType, ResolverType>(forVersion);
	}

	@Override
	public void deserialize(MemoryDumpFieldValuesRequest parsedClass, DataInputInterface dii, ResolverType csri)
			throws IOException {
		// The parent's fields must be consumed first, because serialize writes them before the
		// dump id.
		super.deserialize(parsedClass, dii, csri);
		
		parsedClass.setDumpId(csri.resolveDumpMainIdRecord(dii));
		// When the flag is false, record ids are never set here, so whatever the request already
		// holds for them is kept.
		if(dii.readBoolean())
		{
			parsedClass.setRecordIds(readRecordIds(dii));
		}
	}

	/**
	 * Grows the array while reading instead of allocating count ints up front, so a large count
	 * not backed by data costs only as much memory as the ids actually read. For example, count 40
	 * starts at 16, grows to 32 when i reaches 16, then to min(40, 64) = 40 when i reaches 32. A
	 * count of 0 returns an empty array.
	 */
	private static int[] readRecordIds(DataInputInterface dii) throws IOException {
		int count = dii.readInt();
		if(count < 0)
			throw new IOException("invalid number of record ids: " + count);
		int[] recordIds = new int[Math.min(count, 16)];
		for(int i=0; i<count; i++)
		{
			if(i == recordIds.length)
				recordIds = Arrays.copyOf(recordIds, (int)Math.min((long)count, recordIds.length * 2L));
			recordIds[i] = dii.readInt();
		}
		return recordIds;
	}

	@Override
	public void serialize(MemoryDumpFieldValuesRequest anObject, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		super.serialize(anObject, doi, csei);
		csei.emitDumpMainIdRecord(doi, anObject.getDumpId());
		int[] recordIds = anObject.getRecordIds();
		if(recordIds == null)
		{
			doi.writeBoolean(false);
		}
		else
		{
			doi.writeBoolean(true);
			// The count is written before the ids because readRecordIds needs it to know how many
			// ints to read.
			doi.writeInt(recordIds.length);
			for(int i=0; i<recordIds.length; i++)
			{
				doi.writeInt(recordIds[i]);
			}
		}
	}

}
