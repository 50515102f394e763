/*
 * Reads and writes a fixed 29-byte index record for a dump file: an element-type byte, an offset,
 * and the starts of the object, referrer and referee lists. Each list start is followed by a
 * 4-byte slot written as -1 and skipped on read. performFixup rewrites one part of an already
 * written record, chosen by getFixupType, and returns that part's byte offset, so a list start can
 * be filled in after the record itself was written.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * Serializer for MemoryDumpFileIndexRecord
 */
@SuppressWarnings({"ValueOfIncrementOrDecrementUsed"})
public class MemoryDumpIndexSerializer30<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> extends DefaultLogicalOffsetSerializer<MemoryDumpFileIndexRecord, EmitterType, ResolverType> {
    static Logger logger = Logger.getLogger(MemoryDumpIndexSerializer30.class.getName());

    public MemoryDumpIndexSerializer30(Version version) {
        super(version);
    }

    @Override
    public DefaultSerializer<MemoryDumpFileIndexRecord, EmitterType, ResolverType> newInstance(Version version) {
        return new MemoryDumpIndexSerializer30<EmitterType, ResolverType>(version);
    }

    @Override
    public MemoryDumpFileIndexRecord deserialize(DataInputInterface source, ResolverType resolver) throws IOException {
        MemoryDumpFileIndexRecord instance = new MemoryDumpFileIndexRecord();
        deserialize(instance, source, resolver);
        return instance;
    }

    @Override
    public void deserialize(MemoryDumpFileIndexRecord instance, DataInputInterface source, ResolverType resolver) throws IOException {
        // The element type comes back from its stored ordinal via fromOrd, and the read order must
        // match serialize.
        instance.setElementType(MemoryDumpFileIndexRecord.ElementType.fromOrd(source.readByte()));

        instance.setOffset(source.readInt());
        instance.setObjectListStart(source.readInt());
        // The 4 bytes after each list start are read and dropped so the stream stays aligned on
        // the 29-byte layout.
        source.readInt();//unused
        instance.setReferrerListStart(source.readInt());
        source.readInt();//unused
        instance.setRefereeListStart(source.readInt());
        source.readInt();//unused
    }

    @Override
    public void serialize(MemoryDumpFileIndexRecord instance, DataOutputInterface sink, EmitterType emitter) throws IOException {
        sink.writeByte((byte) instance.getElementType().ordinal());
        sink.writeInt(instance.getOffset());

        sink.writeInt(instance.getObjectListStart());
        // Placeholder slot after each list start, written as -1 and skipped by the reader.
        sink.writeInt(-1);

        sink.writeInt(instance.getReferrerListStart());
        sink.writeInt(-1);

        sink.writeInt(instance.getRefereeListStart());
        sink.writeInt(-1);

    }

    @Override
    public int performFixup(MemoryDumpFileIndexRecord instance, BufferManagerInterface<ByteBuffer> buffer) throws IOException {


        // Returned values are offsets of the rewritten part in the record: type byte at 0, object
        // list at 1+4 = 5, referrer list at 5+8 = 13, referee list at 13+8 = 21.
        switch (instance.getFixupType()) {
            // Rewrites the 5 leading bytes, type and offset, from offset 0.
            case MainData:
                buffer.writeByte((byte) instance.getElementType().ordinal());
                buffer.writeInt(instance.getOffset());
                return 0;
            case ObjectList: {
                buffer.writeInt(instance.getObjectListStart());
                buffer.writeInt(-1);
            }
            // Each list case writes its start plus the -1 slot, 8 bytes, and the return after the
            // braces belongs to the same case, so no case falls into the next.
            return 5;
            case ReferrerList: {
                buffer.writeInt(instance.getReferrerListStart());
                buffer.writeInt(-1);
            }
            return 5 + 8;
            case RefereeList: {
                buffer.writeInt(instance.getRefereeListStart());
                buffer.writeInt(-1);
            }
            return 13 + 8;
            default:
                // Any other fixup type writes nothing and returns 0, the same value as MainData.
                return 0;
        }
    }


    @Override
    public int entrySize() {
        // 1 + 4 + 3 × (4 + 4) = 29 bytes.
        return 29;
    }
}
