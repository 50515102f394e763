/*
 * Reads and writes the fixed-layout class record of a memory dump. deserialize accepts both older
 * 4-byte-pointer dumps and 5-byte-pointer dumps, while writeFields writes only the 5-byte layout.
 * deserialize and writeFields walk the same field order, so a field added to one must be added to
 * the other at the same position. performFixup rewrites one slice of an already written record in
 * a buffer, chosen by the record's fixupType. It returns a number that matches the byte offset of
 * that slice when the class name takes 4 bytes, and entrySize reports 71 bytes for the 5-byte
 * layout and 67 for the older one.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReader31;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * 3.5 serializer for MemoryDumpClassRecord
 */
@SuppressWarnings({"ValueOfIncrementOrDecrementUsed"})
public class MemoryDumpClassRecordSerializer35<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface> extends DefaultLogicalOffsetSerializer<MemoryDumpClassRecord, EmitterType, ResolverType> {
    private final static Logger logger = Logger.getLogger(MemoryDumpClassRecordSerializer35.class.getName());


    // Dumps whose version is below this one may carry masks 1 and 2 together, which deserialize
    // rewrites to mask 64.
    private final static Version versionBefore4 = new Version(4, 0, 0, 2803);


    public MemoryDumpClassRecordSerializer35(Version version) {
        super(version);
    }

    @Override
    public DefaultSerializer<MemoryDumpClassRecord, EmitterType, ResolverType> newInstance(Version version) {
        return new MemoryDumpClassRecordSerializer35<EmitterType, ResolverType>(version);
    }

    @Override
    public void deserialize(MemoryDumpClassRecord instance, DataInputInterface source, ResolverType resolver) throws IOException {
        // Wire order is class name, instance count, size, GC size, flags, three pointers,
        // dominator, dominated-IDs pointer, class loader, fields start, single referee and
        // referrer kind and index, then summed GC size; it must match writeFields.
        instance.setClassName(resolver.resolveString(source));
        instance.setInstanceCount(source.readInt());

        instance.setSize(source.readLong());
        instance.setGCSize(source.readLong());

        byte flags = source.readByte();
        // The flag rewrite and both pointer branches below depend on currentVersion, inherited
        // from the base serializer that the constructor hands the version to.
        if (currentVersion.isVersionLess(versionBefore4)) {
            // Older dumps with both flag 1 and flag 2 set are converted to flag 64 only.
            boolean f1 = DumpClassInfo.static_isFlag(flags, (byte) 1);
            boolean f2 = DumpClassInfo.static_isFlag(flags, (byte) 2);
            // A byte with mask 1 alone or mask 2 alone is kept as read; with both, the nested
            // calls first set mask 64 and then clear masks 2 and 1.
            if (f1 && f2) {
                flags = DumpClassInfo.static_setFlag(DumpClassInfo.static_setFlag(DumpClassInfo.static_setFlag(flags, (byte) 64, true), (byte) 2, false), (byte) 1, false);
            }
        }
        instance.setFlags(flags);


        // From version5BytePointers on, each pointer is stored as a 4-byte low int followed by a
        // 1-byte high part, 5 bytes in all.
        if (currentVersion.isVersionGreaterOrEqual(MemoryDumpIOFactoryInterface.version5BytePointers)) {
            instance.setStartInstances(source.readInt(), source.readByte());
            instance.setStartReferrers(source.readInt(), source.readByte());
            instance.setStartReferees(source.readInt(), source.readByte());
        } else {
            //we have to fix up the offsets.
            final int offS = source.readInt();
            final int offT = source.readInt();
            final int offU = source.readInt();
            // Older dumps hold one 4-byte logical offset per pointer, and MemoryDumpReader31
            // splits it into the physical low int and high byte, so these three pointers take 12
            // bytes instead of 15.
            instance.setStartInstances(MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(offS), MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhysicalHighByte(offS));
            instance.setStartReferrers(MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(offT), MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhysicalHighByte(offT));
            instance.setStartReferees(MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(offU), MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhysicalHighByte(offU));
        }
        // The dominator ID sits between the referee pointer and the dominated-IDs pointer, so it
        // must be read after the branch above and before the one below.
        instance.setDominatorID(source.readInt());
        if (currentVersion.isVersionGreaterOrEqual(MemoryDumpIOFactoryInterface.version5BytePointers)) {
            instance.setStartDominatedIDs(source.readInt(), source.readByte());
        } else {

            final int offW = source.readInt();
            // Same conversion for the dominated-IDs pointer, which makes the older layout 4 bytes
            // shorter overall, 67 against 71.
            instance.setStartDominatedIDs(MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhyiscalLowInt(offW), MemoryDumpReader31.convert4BytePointerLogicalTo5BytePointerPhysicalHighByte(offW));
        }
        instance.setClassloaderID(source.readInt());

        instance.setFieldsStartPosition(source.readInt());

        instance.setSingleRefereeKind(source.readByte());
        instance.setSingleRefereeFieldIdx(source.readShort());
        instance.setSingleReferrerKind(source.readByte());
        instance.setSingleReferrerFieldIdx(source.readShort());
        instance.setSumGCSizeInstances(source.readLong());
    }

    @Override
    public MemoryDumpClassRecord deserialize(DataInputInterface source, ResolverType resolver) throws IOException {
        // Creates an empty record and fills it through the in-place overload, so both entry points
        // share one field order.
        MemoryDumpClassRecord instance = new MemoryDumpClassRecord();
        deserialize(instance, source, resolver);
        return instance;
    }

    @Override
    public void serialize(MemoryDumpClassRecord instance, DataOutputInterface sink, EmitterType emitter) throws IOException {
        // performFixup's returned offsets match a layout in which the emitted name fills the first
        // 4 bytes of the record.
        emitter.emitString(sink, instance.getClassName());
        writeFields(instance, sink);
    }

    // Writes everything after the class name, always in the 5-byte pointer layout whatever
    // currentVersion is: 21 + 4×5 + 4 + 4 + 4 + 6 + 8 = 67 bytes, which with a 4-byte name gives
    // the 71 from entrySize.
    private void writeFields(MemoryDumpClassRecord instance, DataOutputInterface sink) throws IOException {
        sink.writeInt(instance.getInstanceCount());

        sink.writeLong(instance.getSize());
        sink.writeLong(instance.getGCSize());

        sink.writeByte(instance.getFlags());

        sink.writeInt(instance.getStartInstancesLowInt());
        sink.writeByte(instance.getStartInstancesHighByte());

        sink.writeInt(instance.getStartReferrersLowInt());
        sink.writeByte(instance.getStartReferrersHighByte());

        sink.writeInt(instance.getStartRefereesLowInt());
        sink.writeByte(instance.getStartRefereesHighByte());

        sink.writeInt(instance.getDominatorID());


        sink.writeInt(instance.getStartDominatedIDsLowInt());
        sink.writeByte(instance.getStartDominatedIDsHighByte());

        sink.writeInt(instance.getClassloaderID());

        sink.writeInt(instance.getFieldsStartPosition());

        sink.writeByte(instance.getSingleRefereeKind());
        sink.writeShort(instance.getSingleRefereeFieldIdx());
        sink.writeByte(instance.getSingleReferrerKind());
        sink.writeShort(instance.getSingleReferrerFieldIdx());


        sink.writeLong(instance.getSumGCSizeInstances());

    }


    @Override
    public int performFixup(MemoryDumpClassRecord instance, BufferManagerInterface<ByteBuffer> buffer) throws IOException {
        // Each branch writes one slice at the buffer's current position and returns its offset in
        // the record; with a 4-byte name, instance count is at 4, size at 8, GC size at 16, flags
        // at 24 and the start-instances pointer at 25.
        if (instance.fixupType == MemoryDumpBaseRecord.FixupType.ReferenceList) {
            buffer.writeInt(instance.getStartInstancesLowInt());
            buffer.writeByte(instance.getStartInstancesHighByte());

            buffer.writeInt(instance.getStartReferrersLowInt());
            buffer.writeByte(instance.getStartReferrersHighByte());

            buffer.writeInt(instance.getStartRefereesLowInt());
            buffer.writeByte(instance.getStartRefereesHighByte());
            // 25 = 4 (name) + 4 + 8 + 8 + 1, the start of the three reference-list pointers; 15
            // bytes are written.
            return 25;
        } else if (instance.fixupType == MemoryDumpBaseRecord.FixupType.SizesAndFlags) {

            // Size at 8 is skipped, and GC size (16–23) and flags (24) are contiguous, so both are
            // written from offset 16.
            buffer.writeLong(instance.getGCSize());

            buffer.writeByte(instance.getFlags());
            return 16;
        } else if (instance.fixupType == MemoryDumpBaseRecord.FixupType.GCSize) {
            buffer.writeLong(instance.getGCSize());
            // Same offset as SizesAndFlags, but the flags byte is left untouched.
            return 16;
        } else if (instance.fixupType == MemoryDumpBaseRecord.FixupType.Dominators) {

            buffer.writeInt(instance.getDominatorID());
            buffer.writeInt(instance.getStartDominatedIDsLowInt());
            buffer.writeByte(instance.getStartDominatedIDsHighByte());
            // 40 is the dominator ID's offset, 25 plus three 5-byte pointers; the 9 bytes written
            // cover the dominator and the dominated-IDs pointer.
            return 4 + 5 + 31;
        } else if (instance.fixupType == MemoryDumpBaseRecord.FixupType.SumGCSize) {
            buffer.writeLong(instance.getSumGCSizeInstances());

            // 63 = 40 + 4 + 5 + 4 (class loader) + 4 (fields start) + 6 (single referee and
            // referrer kind and index), and the 8-byte sum then ends the record at 71.
            return 63;
        } else if (instance.fixupType == MemoryDumpBaseRecord.FixupType.AllButClassName) {
            writeFields(instance, buffer);
            // Rewrites the whole record except the 4-byte name, starting right after it.
            return 4;
        } else {
            // Any other fixup type, null included, writes nothing and returns -1.
            logger.severe("invalid fixup type:" + instance.fixupType);
            return -1;
        }
    }


    @Override
    public int entrySize() {
        // Both sizes count the class name as 4 bytes: 71 with 5-byte pointers, 67 in the older
        // layout where the four pointers take 4 bytes each.
        if (currentVersion.isVersionLess(MemoryDumpIOFactoryInterface.version5BytePointers)) return 67;
        else return 71;
    }
}
