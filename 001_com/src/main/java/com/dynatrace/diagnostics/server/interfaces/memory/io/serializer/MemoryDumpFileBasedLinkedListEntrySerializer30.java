/*
 * Reads and writes a fixed 9-byte linked-list node in a dump file: an element-type byte, a 4-byte
 * offset and a 4-byte link to the next node. The element type is stored as its enum ordinal and
 * turned back with fromOrd, so reordering ElementType's constants changes the meaning of stored
 * files. performFixup rewrites only the next link inside an already written node.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileBasedLinkedListEntry;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Serializer for MemoryDumpFileBasedLinkedListEntry
 */
@SuppressWarnings({"ValueOfIncrementOrDecrementUsed"})
public class MemoryDumpFileBasedLinkedListEntrySerializer30<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> extends DefaultLogicalOffsetSerializer<MemoryDumpFileBasedLinkedListEntry, EmitterType, ResolverType> {


    public MemoryDumpFileBasedLinkedListEntrySerializer30(Version version) {
        super(version);
    }

    @Override
    public DefaultSerializer<MemoryDumpFileBasedLinkedListEntry, EmitterType, ResolverType> newInstance(Version version) {
        return new MemoryDumpFileBasedLinkedListEntrySerializer30<EmitterType, ResolverType>(version);
    }

    @Override
    public MemoryDumpFileBasedLinkedListEntry deserialize(DataInputInterface source, ResolverType resolver) throws IOException {
        MemoryDumpFileBasedLinkedListEntry instance = new MemoryDumpFileBasedLinkedListEntry();
        deserialize(instance, source, resolver);
        return instance;
    }

    @Override
    public void deserialize(MemoryDumpFileBasedLinkedListEntry instance, DataInputInterface source, ResolverType resolver) throws IOException {
        // Reads in the same order serialize writes: type byte, offset, next link.
        instance.setElementType(MemoryDumpFileIndexRecord.ElementType.fromOrd(source.readByte()));
        instance.setOffset(source.readInt());
        instance.setNextListElement(source.readInt());
    }

    @Override
    public void serialize(MemoryDumpFileBasedLinkedListEntry instance, DataOutputInterface sink, EmitterType emitter) throws IOException {
        // The ordinal is narrowed to a byte, so ordinals above 127 would be stored as negative
        // values.
        sink.writeByte((byte) instance.getElementType().ordinal());
        sink.writeInt(instance.getOffset());
        sink.writeInt(instance.getNextListElement());

    }

    @Override
    public int performFixup(MemoryDumpFileBasedLinkedListEntry instance, BufferManagerInterface<ByteBuffer> buffer) throws IOException {
        // Writes the 4-byte next link; 5 is its offset in the node, after 1 type byte and 4 offset
        // bytes.
        buffer.writeInt(instance.getNextListElement());
        return 5;
    }


    @Override
    public int entrySize() {
        // 1 + 4 + 4 = 9 bytes.
        return 9;
    }
}
