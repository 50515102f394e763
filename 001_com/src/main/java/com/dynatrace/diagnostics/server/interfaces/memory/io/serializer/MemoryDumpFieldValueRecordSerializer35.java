/*
 * Reads and writes a variable-length record holding one field value of a dumped object: reference
 * kind, field index, a type tag, the value itself and a long link to the next record. The tag
 * written before the value tells readValue how many bytes to consume and which boxed type to
 * return. writeValue uses the same tag to choose its cast and write call, so the tag mapping in
 * both switches must stay identical.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Serializer for MemoryDumpFieldValueRecord
 */
@SuppressWarnings({"ValueOfIncrementOrDecrementUsed"})
public class MemoryDumpFieldValueRecordSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultLogicalOffsetSerializer<MemoryDumpFieldValueRecord, EmitterType, ResolverType> {
    private static Logger logger = Logger.getLogger(MemoryDumpFieldValueRecordSerializer35.class.getName());

    public MemoryDumpFieldValueRecordSerializer35(Version version) {
        super(version);
    }

    @Override
    public Serializer<MemoryDumpFieldValueRecord, MemoryDumpFieldValueRecord, EmitterType, ResolverType, NoContext, NoContext> newInstance(Version version) {
        return new MemoryDumpFieldValueRecordSerializer35<>(version);
    }


    @Override
    public MemoryDumpFieldValueRecord deserialize(DataInputInterface source, ResolverType resolver) throws IOException {
        // Fields are read in the order serialize writes them, and the tag is read and stored
        // before readValue because it decides the width of the value.
        MemoryDumpFieldValueRecord instance = new MemoryDumpFieldValueRecord();
        instance.setRefKind(source.readByte());
        instance.setFieldIdx(source.readInt());

        byte valueType = source.readByte();
        instance.setType(valueType);
        // For an unknown tag readValue consumes no bytes and returns null, so the following
        // readLong takes the next link from the bytes right after the tag.
        instance.setValue(readValue(valueType, source, resolver));

        instance.setNext(source.readLong());
        return instance;
    }


    @Override
    public void serialize(MemoryDumpFieldValueRecord instance, DataOutputInterface sink, EmitterType emitter) throws IOException {
        sink.writeByte(instance.getRefKind());
        sink.writeInt(instance.getFieldIdx());

        sink.writeByte(instance.getType());
        // The value's boxed type must match the tag because writeValue casts by tag: an Integer
        // under tag 6 throws ClassCastException, and a null value under tags 1–8 throws
        // NullPointerException on unboxing.
        writeValue(instance.getType(), instance.getValue(), sink, emitter);

        sink.writeLong(instance.getNext());
    }


    // type ids: 1 boolean, 2 byte, 3 char, 4 short, 5 int, 6 long, 7 float, 8 double, 9 string
    private void writeValue(byte valueType, Object value, DataOutputInterface sink, EmitterType emitter) throws IOException {
        // Widths by tag are boolean and byte 1, char and short 2, int and float 4, long and double
        // 8, and for strings whatever the emitter writes; tag 5 with value 42 adds 4 bytes, making
        // the record 1+4+1+4+8 = 18 bytes.
        switch (valueType) {
            case 1:
                sink.writeBoolean((Boolean) value);
                break;
            case 2:
                sink.writeByte((Byte) value);
                break;
            case 3:
                sink.writeChar((Character) value);
                break;
            case 4:
                sink.writeShort((Short) value);
                break;
            case 5:
                sink.writeInt((Integer) value);
                break;
            case 6:
                sink.writeLong((Long) value);
                break;
            case 7:
                sink.writeFloat((Float) value);
                break;
            case 8:
                sink.writeDouble((Double) value);
                break;
            case 9:
                emitter.emitString(sink, (String) value);
                break;
            default:
                // Unknown tags only log, and nothing is written for the value, leaving a 14-byte
                // record of kind, index, tag and next link.
                logger.warning("invalid valueType while writing primitive value: " + valueType);
        }
    }


    // Mirror of writeValue: each tag returns the boxed type that writeValue casts to, so a round
    // trip keeps the value's Java type.
    private Object readValue(byte valueType, DataInputInterface source, ResolverType resolver) throws IOException {
        switch (valueType) {
            case 1:
                return source.readBoolean();
            case 2:
                return source.readByte();
            case 3:
                return source.readChar();
            case 4:
                return source.readShort();
            case 5:
                return source.readInt();
            case 6:
                return source.readLong();
            case 7:
                return source.readFloat();
            case 8:
                return source.readDouble();
            case 9:
                // Strings go through the resolver, the read-side counterpart of emitter.emitString
                // in writeValue.
                return resolver.resolveString(source);
            default:
                logger.warning("invalid valueType while reading primitive value: " + valueType);
                // Null becomes the stored value and nothing is read, leaving the stream position
                // right after the tag.
                return null;
        }
    }
}
