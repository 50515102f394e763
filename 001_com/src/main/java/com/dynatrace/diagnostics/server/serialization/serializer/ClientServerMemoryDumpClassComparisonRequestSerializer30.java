/*
 * Writes and reads the data of a class comparison request on top of the memory dump content
 * request fields. The data is a map from an int key to a list of dump id and class id records, and
 * a list may be null. The map is written as an entry count, then, for each entry, the key, a
 * presence boolean and, when present, a record count followed by each record as a string and an
 * int.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpClassComparisonRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClientServerMemoryDumpClassComparisonRequestSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
		ClientServerMemoryDumpContentRequestSerializer30<MemoryDumpClassComparisonRequest, EmitterType, ResolverType>
{
	public ClientServerMemoryDumpClassComparisonRequestSerializer30(Version version)
	{
		super(version);
	}

	@Override
	public ClientServerMemoryDumpClassComparisonRequestSerializer30<EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerMemoryDumpClassComparisonRequestSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(MemoryDumpClassComparisonRequest request, DataInputInterface dis,
			ResolverType tracker) throws IOException
	{
		super.deserialize(request, dis, tracker);
		int nrOfEntries = dis.readInt();
		// Entries are collected into a raw HashMap, so the decoded map's iteration order need not
		// match the order written, and a repeated key would replace the earlier entry.
		HashMap requestData = new HashMap();

		for (int entryIndex = 0; entryIndex < nrOfEntries; entryIndex++)
		{
			int key = dis.readInt();
			List records = null;

			boolean hasRecords = dis.readBoolean();

			// When the marker is false, the key is stored with a null list, keeping the null that
			// serialize saw.
			if (hasRecords)
			{
				int nrOfRecords = dis.readInt();
				records = new ArrayList();

				for (int recordIndex = 0; recordIndex < nrOfRecords; recordIndex++)
				{
					String dumpId = tracker.resolveString(dis);
					int classId = dis.readInt();
					records.add(new DumpClassCompareInfo.InternalDumpIdClassIdRecord(dumpId, classId));
				}

			}

			requestData.put(Integer.valueOf(key), records);
		}

		request.setRequestData(requestData);
	}

	@Override
	public void serialize(MemoryDumpClassComparisonRequest request, DataOutputInterface dos,
			EmitterType emitter) throws IOException
	{
		super.serialize(request, dos, emitter);

		// Example: a map {3 -> [(d1, 7)], 5 -> null} writes 2, then 3, true, 1, d1, 7, then 5,
		// false, with entries in the map's iteration order.
		Set entries = request.getRequestData().entrySet();
		dos.writeInt(entries.size());

		Iterator iterator = entries.iterator();

		while (iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			Integer key = (Integer) entry.getKey();
			List<DumpClassCompareInfo.InternalDumpIdClassIdRecord> records = (List<DumpClassCompareInfo.InternalDumpIdClassIdRecord>) entry.getValue();

			dos.writeInt(key.intValue());

			if (records == null)
			{
				dos.writeBoolean(false);
			}
			else
			{
				dos.writeBoolean(true);
				dos.writeInt(records.size());

				// Each record is its dump id string followed by its class id, and deserialize
				// reads the pair back into a new InternalDumpIdClassIdRecord.
				for (DumpClassCompareInfo.InternalDumpIdClassIdRecord record : records)
				{
					emitter.emitString(dos, record.getDumpId());
					dos.writeInt(record.getClassId());
				}
			}
		}
	}
}
