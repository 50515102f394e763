/*
 * Extends the shared 3.1 main-record format with memory-dump fields. Eight statistics longs (the
 * record counters plus the lowest and highest object ID) come before the base record. A raw status
 * byte, three heap sizes taken before the dump, a type list and an error code follow it. The base
 * class reads the common part and builds the record through createInstance, which here produces a
 * MemoryDumpMainRecord. serialize always writes an empty type list, while deserialize skips any
 * entries it finds without keeping them.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpMainRecordSerializer31;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainOverviewInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainStatisticsInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class MemoryDumpMainRecordSerializer31<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DumpMainRecordSerializer31<MemoryDumpMainRecord, EmitterType, ResolverType> {

	public MemoryDumpMainRecordSerializer31(Version version) {
		super(version);
	}

	@Override
	public MemoryDumpMainRecordSerializer31<EmitterType, ResolverType> newInstance(Version version) {
		return new MemoryDumpMainRecordSerializer31<EmitterType, ResolverType>(version);
	}

	@Override
	@SuppressWarnings("boxing")
	public MemoryDumpMainRecord deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		MemoryDumpMainStatisticsInfo statisticsInfo = new MemoryDumpMainStatisticsInfo();
		statisticsInfo.classRecordCount = dataInput.readLong();
		statisticsInfo.objectRecordCount = dataInput.readLong();
		statisticsInfo.referenceRecordCount = dataInput.readLong();
		statisticsInfo.objectArrayRecordCount = dataInput.readLong();
		statisticsInfo.primitiveArrayRecordCount = dataInput.readLong();
		statisticsInfo.weakRefRecordCount = dataInput.readLong();
		statisticsInfo.lowestObjectID = dataInput.readLong();
		statisticsInfo.highestObjectID = dataInput.readLong();

		// The record type parameter relies on createInstance returning a MemoryDumpMainRecord.
		MemoryDumpMainRecord mainRecord = super.deserialize(dataInput, resolver);
		// The status byte follows the base record, so this call replaces whatever raw status
		// createInstance was given.
		mainRecord.setRawStatus(dataInput.readByte());

		mainRecord.setStatisticsInfo(statisticsInfo);

		// The heap sizes are read in max, total, free order, matching serialize.
		MemoryDumpMainOverviewInfo overviewInfo = new MemoryDumpMainOverviewInfo();
		overviewInfo.setHeapMaxSizeBeforeDump(dataInput.readLong());
		overviewInfo.setHeapTotalSizeBeforeDump(dataInput.readLong());
		overviewInfo.setHeapFreeSizeBeforeDump(dataInput.readLong());
		// the type list is read to advance the stream but not kept
		int size = dataInput.readInt();
		// A negative count is rejected with an IOException rather than being passed silently by
		// the loop.
		if (size < 0)
			throw new IOException("Invalid type list size: " + size);
		// Each entry is an int name length, that many chars and one long. For example, size 1 with
		// length 3 consumes one int, then another int, three chars and one long.
		for (int i = 0; i < size; i++) {
			int length = dataInput.readInt();
			if (length < 0)
				throw new IOException("Invalid type name length: " + length);
			for (int a = 0; a < length; a++)
				dataInput.readChar();
			dataInput.readLong();
		}

		mainRecord.setOverviewInfo(overviewInfo);

		// The error code comes last in the layout, after the skipped type list.
		mainRecord.setErrorCode(dataInput.readInt());

		return mainRecord;
	}

	@Override
	protected DumpMainRecord createInstance(byte dumpVersion, byte dumpRawStatus, AgentInfo agentInfo, long time, Version dumpFormatVersion, Version dumpCompatibilityFormatVersion, String vmVersionString, String templateName) {
		return new MemoryDumpMainRecord(dumpVersion, dumpRawStatus, agentInfo, time, dumpFormatVersion, dumpCompatibilityFormatVersion, vmVersionString, templateName);
	}

	/**
	 * Writes in exactly the order that deserialize reads: statistics, base record, status byte,
	 * heap sizes, type list, error code.
	 */
	public void serialize(MemoryDumpMainRecord instance, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		MemoryDumpMainStatisticsInfo statisticsInfo = instance.getStatisticsInfo();
		dataOutput.writeLong(statisticsInfo.classRecordCount);
		dataOutput.writeLong(statisticsInfo.objectRecordCount);
		dataOutput.writeLong(statisticsInfo.referenceRecordCount);
		dataOutput.writeLong(statisticsInfo.objectArrayRecordCount);
		dataOutput.writeLong(statisticsInfo.primitiveArrayRecordCount);
		dataOutput.writeLong(statisticsInfo.weakRefRecordCount);
		dataOutput.writeLong(statisticsInfo.lowestObjectID);
		dataOutput.writeLong(statisticsInfo.highestObjectID);

		super.serialize(instance, dataOutput, emitter);
		// Written separately from the base record, mirroring the setRawStatus call in deserialize.
		dataOutput.writeByte(instance.getRawStatus());

		MemoryDumpMainOverviewInfo overviewInfo = instance.getOverviewInfo();
		dataOutput.writeLong(overviewInfo.getHeapMaxSizeBeforeDump());
		dataOutput.writeLong(overviewInfo.getHeapTotalSizeBeforeDump());
		dataOutput.writeLong(overviewInfo.getHeapFreeSizeBeforeDump());
		dataOutput.writeInt(0); // size
		// no elements here

		dataOutput.writeInt(instance.getErrorCode());
	}
}
