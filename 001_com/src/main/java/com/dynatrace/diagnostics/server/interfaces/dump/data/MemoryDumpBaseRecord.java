/*
 * Serves as the abstract base for memory dump records, keeping only the element type and a fixup
 * marker itself. The dominator, size, reference and field accessors all forward to the
 * DumpRecordInfo that the subclass returns from getDumpRecordInfo(). Equality and hashing also go
 * through that info object.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Base class for memory dump records.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
public abstract class MemoryDumpBaseRecord {

    /** Kinds of fixup processing applied to a record. */
    public static enum FixupType {
        /**
         * Stages that can be recorded in fixupType. This class never assigns fixupType, so it
         * stays null until a caller sets it.
         */
        SizesAndFlags,
        ReferenceList,
        Dominators,
        GCSize,
        SumGCSize,
        AllButClassName,
    }

    /** Type of the dump record. */
    public MemoryDumpFileIndexRecord.ElementType elementType;

    /** Current fixup type of the record. */
    @ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
    public FixupType fixupType;

    /**
     * Called on every delegated access, so it must return the same non-null object for the life of
     * the record. A fresh object per call would drop every value written through the setters and
     * change hashCode between calls.
     */
    public abstract DumpRecordInfo getDumpRecordInfo();


    /**
     * Only elementType is set here; fixupType stays null.
     */
    public MemoryDumpBaseRecord(MemoryDumpFileIndexRecord.ElementType argElementType) {
        elementType = argElementType;
    }

    public MemoryDumpFileIndexRecord.ElementType getElementType() {
        return elementType;
    }

    /**
     * @return dominatorID
     */
    public final int getDominatorID() {
       // Reads through getDumpRecordInfo() each time; this class caches nothing.
       return this.getDumpRecordInfo().getDominatorID();
    }

    /**
     * @param dominatorID
     */
    public final void setDominatorID(int dominatorID) {
        this.getDumpRecordInfo().setDominatorID(dominatorID);
    }

    public final int getStartDominatedIDsLowInt() {
        return this.getDumpRecordInfo().getStartDominatedIDsLowInt();
    }

    public final byte getStartDominatedIDsHighByte() {
        return this.getDumpRecordInfo().getStartDominatedIDsHighByte();
    }

    /**
     * The start position is passed as a low int plus a high byte, and both parts go to
     * DumpRecordInfo together. The referee and referrer start positions below use the same pair
     * form.
     */
    public final void setStartDominatedIDs(int startDominatedIDsLowInt, byte startDominatedIDsHighByte) {
        this.getDumpRecordInfo().setStartDominatedIDs(startDominatedIDsLowInt, startDominatedIDsHighByte);
    }

    public final long getDynamicSize() {
        return this.getDumpRecordInfo().getDynamicSize();
    }

    public final void setDynamicSize(long dynamicSize) {
        this.getDumpRecordInfo().setDynamicSize(dynamicSize);
    }

    /**
     * @param elementType
     */
    public void setElementType(MemoryDumpFileIndexRecord.ElementType elementType) {
        this.elementType = elementType;
    }

    @Override
    public int hashCode() {
        // Based only on the info object, so elementType and fixupType affect neither hashing nor
        // equality.
        return this.getDumpRecordInfo().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses instanceof, so records of different subclasses compare equal when their infos are
        // equal. A null obj fails this test and returns false.
        if (!(obj instanceof MemoryDumpBaseRecord)) {
            return false;
        }
        return this.getDumpRecordInfo().equals(((MemoryDumpBaseRecord) obj).getDumpRecordInfo());
    }


    public final int getStartRefereesLowInt() {
        return this.getDumpRecordInfo().getStartRefereesLowInt();
    }

    public final byte getStartRefereesHighByte() {
        return this.getDumpRecordInfo().getStartRefereesHighByte();
    }

    public final int getStartReferrersLowInt() {
        return this.getDumpRecordInfo().getStartReferrersLowInt();
    }
    public final byte getStartReferrersHighByte() {
        return this.getDumpRecordInfo().getStartReferrersHighByte();
    }

    public final void setStartReferrers(int startReferrersLowInt, byte startReferrersHighByte) {
        this.getDumpRecordInfo().setStartReferrers(startReferrersLowInt, startReferrersHighByte);
    }

    public final void setStartReferees(int startRefereesLowInt, byte startRefereesHighByte) {
        this.getDumpRecordInfo().setStartReferees(startRefereesLowInt, startRefereesHighByte);
    }

    /**
     * The single-referee and single-referrer kind and field-index accessors are plain
     * pass-throughs to the same info object.
     */
    public final byte getSingleRefereeKind() {
        return this.getDumpRecordInfo().getSingleRefereeKind();
    }

    public final short getSingleRefereeFieldIdx() {
        return this.getDumpRecordInfo().getSingleRefereeFieldIdx();
    }

    public final byte getSingleReferrerKind() {
        return this.getDumpRecordInfo().getSingleReferrerKind();
    }

    public final short getSingleReferrerFieldIdx() {
        return this.getDumpRecordInfo().getSingleReferrerFieldIdx();
    }

    public final void setSingleRefereeKind(byte kind) {
        this.getDumpRecordInfo().setSingleRefereeKind(kind);
    }

    public final void setSingleRefereeFieldIdx(short fieldIdx) {
        this.getDumpRecordInfo().setSingleRefereeFieldIdx(fieldIdx);
    }

    public final void setSingleReferrerKind(byte kind) {
        this.getDumpRecordInfo().setSingleReferrerKind(kind);
    }

    public final void setSingleReferrerFieldIdx(short fieldIdx) {
        this.getDumpRecordInfo().setSingleReferrerFieldIdx(fieldIdx);
    }

    /**
     * The field name and signature values can only be written here; this class has no matching
     * getters.
     */
    public final void setFieldName(String fieldName) {
        this.getDumpRecordInfo().setFieldName(fieldName);
    }

    public final void setFieldSignature(String signature) {
        this.getDumpRecordInfo().setFieldSignature(signature);
    }

    public final void setGenericSignature(String signature) {
        this.getDumpRecordInfo().setGenericSignature(signature);
    }



}
