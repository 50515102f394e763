/*
 * Reads and writes a memory dump main record in the 3.0x layout. Six long counters for class,
 * object, reference, object-array, primitive-array and weak-reference records come first, and the
 * rest of the record is handed to the dump emitter and resolver. On reading, the resolver also
 * fills a context with the completion state in its 3.0x form. That state is translated into the
 * 3.1 raw status before the record is returned. Unlike the 3.1 serializer, this layout stores no
 * lowest or highest object ID.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpMainRecordContext30x;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpMainRecordSerializer30;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainStatisticsInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MemoryDumpMainRecordSerializer30<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface> extends DefaultLogicalOffsetSerializer<MemoryDumpMainRecord, EmitterType, ResolverType> {

	public MemoryDumpMainRecordSerializer30(Version version) {
		super(version);
	}

	public MemoryDumpMainRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new MemoryDumpMainRecordSerializer30<EmitterType, ResolverType>(version);
	}

	public MemoryDumpMainRecord deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		MemoryDumpMainStatisticsInfo statisticsInfo = new MemoryDumpMainStatisticsInfo();
		statisticsInfo.classRecordCount = dataInput.readLong();
		statisticsInfo.objectRecordCount = dataInput.readLong();
		statisticsInfo.referenceRecordCount = dataInput.readLong();
		statisticsInfo.objectArrayRecordCount = dataInput.readLong();
		statisticsInfo.primitiveArrayRecordCount = dataInput.readLong();
		statisticsInfo.weakRefRecordCount = dataInput.readLong();
		// The resolver leaves the original 3.0x completion state in this context, and it is read
		// back once resolving has finished.
		DumpMainRecordContext30x context = new DumpMainRecordContext30x();
		MemoryDumpMainRecord record = new MemoryDumpMainRecord();
		resolver.resolveDumpMainRecordStatically30x(dataInput, record, context);
		// Statistics are attached after resolving, so this call replaces any statistics the
		// resolver may have set on the record.
		record.setStatisticsInfo(statisticsInfo);
		byte originalState = context.getOriginalCompletionState30x();
		// The translation must come after resolveDumpMainRecordStatically30x, because only then
		// does the context hold the state read from the stream.
		byte state31 = DumpMainRecordSerializer30.translate30xMemDumpStateTo31RawState(originalState);
		record.setRawStatus(state31);
		return record;
	}

	/**
	 * Writes the six counters in the same order that deserialize reads them, then lets the emitter
	 * write the remainder. No separate status byte is written here.
	 */
	public void serialize(MemoryDumpMainRecord instance, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		MemoryDumpMainStatisticsInfo statisticsInfo = instance.getStatisticsInfo();
		dataOutput.writeLong(statisticsInfo.classRecordCount);
		dataOutput.writeLong(statisticsInfo.objectRecordCount);
		dataOutput.writeLong(statisticsInfo.referenceRecordCount);
		dataOutput.writeLong(statisticsInfo.objectArrayRecordCount);
		dataOutput.writeLong(statisticsInfo.primitiveArrayRecordCount);
		dataOutput.writeLong(statisticsInfo.weakRefRecordCount);
		emitter.emitDumpMainRecordStatically30x(dataOutput, instance);
	}

	@Override
	public int performFixup(MemoryDumpMainRecord instance, BufferManagerInterface<ByteBuffer> buffer) throws IOException {
		// Delegates unchanged to the base class fixup.
		return super.performFixup(instance, buffer);
	}

}
