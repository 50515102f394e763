/*
 * Describes one field of a class in a memory dump: the owning class id, the field index, modifier
 * bits, name, type signature, generic signature and an inherited flag. A record starts either from
 * defaults (class id 0, index -1, null strings), from six explicit values, or as a copy of another
 * record's six values. The static resolveFieldName gives a display name for a field and falls back
 * to a bracketed index marker when no record is at hand.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({ "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
public class MemoryDumpClassFieldRecord
{
	// Returned by resolveFieldName when there is no record and the index is negative, for example
	// the default -1.
	private static final String UNKNOWN_INDEX_MARKER = "[?]";
	// Returned by resolveFieldName when there is no record and the index is 0x7fff or higher, in
	// place of the number.
	private static final String TRUNCATED_INDEX_MARKER = "[...]";
	
    private int classId = 0;
    // Defaults to -1, which resolveFieldName would show as "[?]" if that index were passed without
    // a record.
    private int fieldIdx = -1;
    private int fieldModifier = 0;
    private String fieldName = null;
    private String fieldSignature = null;
    private String genericSignature = null;
    
    // Carries the exclusion annotation for the dump serialization factory, and no constructor sets
    // it, so it stays false unless setInherited is called.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
    private boolean inherited = false;

    // No constructor or method here touches this public field, so it stays 0 unless a caller
    // assigns it.
    public int next;

    public MemoryDumpClassFieldRecord()
    {
    }
    
    public MemoryDumpClassFieldRecord(int classId, int fieldIdx, String name, String sig, String genericSignature, int modifier)
    {
    	this.classId = classId;
		this.fieldIdx = fieldIdx;
		fieldName = name;
		fieldSignature = sig;
		this.genericSignature = genericSignature;
		fieldModifier = modifier;
    }
    
    public MemoryDumpClassFieldRecord(MemoryDumpClassFieldRecord record)
    {
    	// Copies only the six descriptive values, so the copy has inherited false and next 0
    	// whatever the source holds.
    	this(record.classId, record.fieldIdx, record.fieldName, record.fieldSignature, record.genericSignature, record.fieldModifier);
    }
    
    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getFieldIdx() {
        return fieldIdx;
    }

    public void setFieldIdx(int fieldIdx) {
        this.fieldIdx = fieldIdx;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldSignature() {
        return fieldSignature;
    }

    public void setFieldSignature(String fieldSignature) {
        this.fieldSignature = fieldSignature;
    }

	public String getGenericSignature() 
	{
		return genericSignature;
	}

	public void setGenericSignature(String genericSignature) {
		this.genericSignature = genericSignature;
	}

	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	public int getFieldModifier() {
		return fieldModifier;
	}

	public void setFieldModifier(int fieldModifier) {
		this.fieldModifier = fieldModifier;
	}

	// A non-null record always wins, even if its name is null, and fieldIdx is read only when the
	// record is null. Examples with a null record: -1 gives "[?]", 5 gives "[5]", 0x7fff gives
	// "[...]".
	public static String resolveFieldName(MemoryDumpClassFieldRecord fieldRecord, int fieldIdx)
	{
		if (fieldRecord != null) return fieldRecord.getFieldName();
		if (fieldIdx < 0)
		{
			return UNKNOWN_INDEX_MARKER;
		} else if (fieldIdx < 0x7fff)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			sb.append(fieldIdx);
			sb.append("]");
			return sb.toString();
		} else {
			return TRUNCATED_INDEX_MARKER;
		}
	}
}
