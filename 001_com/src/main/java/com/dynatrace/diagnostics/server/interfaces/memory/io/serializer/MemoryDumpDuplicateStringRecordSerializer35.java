/*
 * Reads and writes a fixed 40-byte duplicate-string record: an ID, the string value through the
 * emitter or resolver, duplicate count, string length, summed GC size, saving potential and ID
 * start position. serialize and deserialize keep the same order, and entrySize counts the string
 * as 4 bytes.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpDuplicateStringRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for MemoryDumpDuplicateStringRecord
 */
@SuppressWarnings({"ValueOfIncrementOrDecrementUsed"})
public class MemoryDumpDuplicateStringRecordSerializer35<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface> extends DefaultLogicalOffsetSerializer<MemoryDumpDuplicateStringRecord, EmitterType, ResolverType> {


    public MemoryDumpDuplicateStringRecordSerializer35(Version version) {
        super(version);
    }

    @Override
    public DefaultSerializer<MemoryDumpDuplicateStringRecord, EmitterType, ResolverType> newInstance(Version version) {
        return new MemoryDumpDuplicateStringRecordSerializer35<EmitterType, ResolverType>(version);
    }

    @Override
    public void deserialize(MemoryDumpDuplicateStringRecord instance, DataInputInterface source, ResolverType resolver) throws IOException {
        // Java evaluates arguments left to right, so the reads run in wire order: ID, string,
        // duplicate count, length, then the three longs; applyValues' parameter order must
        // therefore match serialize's write order.
        instance.applyValues(source.readInt(), resolver.resolveString(source), source.readInt(), source.readInt(), source.readLong(), source.readLong(), source.readLong());
    }

    @Override
    public MemoryDumpDuplicateStringRecord deserialize(DataInputInterface source, ResolverType resolver) throws IOException {
        // Fresh record filled by the in-place overload, so both entry points share one read order.
        MemoryDumpDuplicateStringRecord instance = new MemoryDumpDuplicateStringRecord();
        deserialize(instance, source, resolver);
        return instance;
    }

    @Override
    public void serialize(MemoryDumpDuplicateStringRecord instance, DataOutputInterface sink, EmitterType emitter) throws IOException {
        sink.writeInt(instance.getId());
        emitter.emitString(sink, instance.getStringValue());

        sink.writeInt(instance.getDuplicateCount());
        sink.writeInt(instance.getStrLength());

        sink.writeLong(instance.getSumGCSize());
        sink.writeLong(instance.getSavingPotential());
        sink.writeLong(instance.getIdStartPosition());
    }


    @Override
    public int entrySize() {
        // 4 (ID) + 4 (string) + 4 + 4 + 8 + 8 + 8 = 40, which holds only if the emitted string
        // takes 4 bytes.
        return 40;
    }
}
