package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.MasterMonitorTaskRecord;
import com.dynatrace.diagnostics.server.shared.WorkerMonitorTaskRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Map;

/**
 * Serializer for {@link MasterMonitorTaskRecord}s.
 * 
 * @param <EmitterType>
 *            A class which is able to emit various kinds of data objects, but at least our data objects for state serialization.
 * @param <ResolverType>
 *            A class which is able to deserialize various kinds of data object from {@link DataInputInterface}s, but at least our data objects for
 *            state serialization.
 */
public class ClientServerMasterMonitorTaskRecordSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultLogicalOffsetSerializer<MasterMonitorTaskRecord, EmitterType, ResolverType>
{

	/**
	 * Create a {@link ClientServerMasterMonitorTaskRecordSerializer35}.
	 * 
	 * @param serializedVersion
	 *            the version of the data to be serialized
	 */
	public ClientServerMasterMonitorTaskRecordSerializer35(Version serializedVersion)
	{
		super(serializedVersion);
	}

	@Override
	public AbstractSerializer<MasterMonitorTaskRecord, MasterMonitorTaskRecord, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
																																													Version version)
	{
		return new ClientServerMasterMonitorTaskRecordSerializer35<EmitterType, ResolverType>(version);
	}

	/**
	 * Base task record fields are read first, then the optional map of worker records keyed by
	 * scheduler host ID.
	 */
	@Override
	public MasterMonitorTaskRecord deserialize(DataInputInterface dis, ResolverType tracker) throws IOException
	{
		MasterMonitorTaskRecord rec = new MasterMonitorTaskRecord();

		tracker.resolveTaskRecord(dis, rec);

		boolean hasWorkerTaskRecords = dis.readBoolean();
		if (hasWorkerTaskRecords)
		{
			Map<Integer, WorkerMonitorTaskRecord> workerTaskRecords = rec.getWorkerTaskRecords();
			// The record's own map is emptied so that it holds only the streamed entries. If a
			// host ID repeats, the later worker record replaces the earlier one.
			workerTaskRecords.clear();

			int nrOfWorkerRecords = dis.readInt();
			for (int i = 0; i < nrOfWorkerRecords; i++)
			{
				int schedulerHostID = dis.readInt();
				WorkerMonitorTaskRecord workerRecord = tracker.resolveWorkerMonitorTaskRecord(dis);
				workerTaskRecords.put(schedulerHostID, workerRecord);
			}
		}

		debug(dis, MasterMonitorTaskRecord.class);

		return rec;
	}

	@Override
	public void serialize(MasterMonitorTaskRecord rec, DataOutputInterface doi, EmitterType emitter) throws IOException
	{
		emitter.emitTaskRecord(doi, rec);

		// The boolean tells the reader whether a count and entries follow. When it is false, the
		// reader leaves the record's map untouched.
		if (rec.getWorkerTaskRecords() != null)
		{
			doi.writeBoolean(true);
			doi.writeInt(rec.getWorkerTaskRecords().size());
			for (java.util.Map.Entry<Integer, WorkerMonitorTaskRecord> workerRecEntry : rec.getWorkerTaskRecords().entrySet())
			{
				// Each entry is written as the int host ID followed by its worker record, in the
				// map's iteration order.
				doi.writeInt(workerRecEntry.getKey());
				emitter.emitWorkerMonitorTaskRecord(doi, workerRecEntry.getValue());
			}
		}
		else
		{
			doi.writeBoolean(false);
		}

		debug(doi, MasterMonitorTaskRecord.class);
	}

}
