/*
 * Describes the value of one field in a dumped object: the field index, name and signatures, a
 * type code from the TYPE_ constants, the value as an Object, modifier bits from the MODIFIER_
 * constants, and refKind, objId, next and inherited. Two serialization factories are named in
 * @SerializedBy, and the per-field exclusion annotations pick which fields each of them leaves
 * out. The dump factory leaves out objId, the name and signatures, inherited and modifier, while
 * the client-server factory leaves out next. The type checks look only at the stored type code,
 * never at the runtime class of value.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.serializer.SupportedTypes;

@SerializedBy(value = {"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory",
                       "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class MemoryDumpFieldValueRecord {

	// The code held in type decides what isPrimitiveValue and isNumericPrimitiveValue return.
	// TYPE_INVALID is the default until setType is called.
	public static final byte
         TYPE_INVALID       = 0,
		 TYPE_BOOLEAN       = 1,
		 TYPE_BYTE          = 2,
		 TYPE_CHAR          = 3,
		 TYPE_SHORT         = 4,
		 TYPE_INT           = 5,
		 TYPE_LONG          = 6,
		 TYPE_FLOAT         = 7,
		 TYPE_DOUBLE        = 8,
		 TYPE_STRING        = 9,
		 TYPE_OBJECT        = 10,
		 TYPE_CLASS         = 11,
		 TYPE_CLASSLOADER   = 12;

	// Single-bit flags that are combined into modifier and tested with isModifier, so several
	// flags can be set at once.
	public static final int
	     MODIFIER_PUBLIC    = 0x01,
	     MODIFIER_PRIVATE   = 0x02,
	     MODIFIER_PROTECTED = 0x04,
	     MODIFIER_STATIC    = 0x08,
	     MODIFIER_FINAL     = 0x10,
	     MODIFIER_VOLATILE  = 0x40,
	     MODIFIER_TRANSIENT = 0x80,
	     MODIFIER_NET_CONST = 0x100;
	
	private byte refKind = 0;
	
	@ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	private int objId = 0;
	
	private int fieldIdx = -1;
	
	@ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	private String fieldName = null;

    @ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	private String fieldSig = null;

    @ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	private String fieldSignatureWithGenerics = null;

	private byte type = TYPE_INVALID;

	// The annotation limits the serialized value to primitives and strings; setValue itself
	// accepts any object and does not keep it in line with type.
	@SupportedTypes(primitiveTypesAndString=true)
	private Object value = null;

    @ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
	private long next = 0L;

	@ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	private boolean inherited = false;

	@ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	private int modifier = 0;
	
	public MemoryDumpFieldValueRecord()
	{
	}
	
	public int getModifier() {
		return modifier;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}
	
	// True if any of the given bits is set. With modifier 0x09 (public and static),
	// isModifier(MODIFIER_STATIC) is true and isModifier(MODIFIER_PRIVATE | MODIFIER_FINAL) is
	// false; passing several bits tests for any of them, not all of them.
	public boolean isModifier(int modifier)
	{
		return (this.modifier & modifier) != 0;
	}

	public boolean isInherited()
	{
		return inherited;
	}

	public void setInherited(boolean inherited)
	{
		this.inherited = inherited;
	}

	public byte getRefKind()
	{
		return refKind;
	}

	public void setRefKind(byte refKind)
	{
		this.refKind = refKind;
	}

	public int getObjId()
	{
		return objId;
	}

	public void setObjId(int objId)
	{
		this.objId = objId;
	}

	public int getFieldIdx()
	{
		return fieldIdx;
	}

	public void setFieldIdx(int fieldIdx)
	{
		this.fieldIdx = fieldIdx;
	}

	public byte getType() {
		return type;
	}
	
	// Same as isPrimitiveValue except that TYPE_BOOLEAN and TYPE_CHAR give false. String, object,
	// class, classloader and invalid codes give false in both checks.
	public boolean isNumericPrimitiveValue()
	{
		switch(getType())
		{
			case TYPE_BYTE:
			case TYPE_SHORT:
			case TYPE_INT:
			case TYPE_LONG:
			case TYPE_FLOAT:
			case TYPE_DOUBLE:
				return true;
		}
		return false;
	}
	
	public boolean isPrimitiveValue()
	{
		switch(getType())
		{
			case TYPE_BOOLEAN:
			case TYPE_BYTE:
			case TYPE_CHAR:
			case TYPE_SHORT:
			case TYPE_INT:
			case TYPE_LONG:
			case TYPE_FLOAT:
			case TYPE_DOUBLE:
				return true;
		}
		return false;
	}

	// Changes only the code; value is left as it is, so callers must keep the two consistent
	// themselves.
	public void setType(byte type)
	{
		this.type = type;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public long getNext()
	{
		return next;
	}

	public void setNext(long next)
	{
		this.next = next;
	}

	public String getFieldName()
	{
		return fieldName;
	}
	
	public void setFieldName(String name)
	{
		fieldName = name;
 	}

	public String getFieldSig()
	{
		return fieldSig;
	}
	
	public void setFieldSig(String sig)
	{
		fieldSig = sig;
	}

	public String getFieldSignatureWithGenerics()
	{
		return fieldSignatureWithGenerics;
	}
	
	public void setFieldSignatureWithGenerics(String sigGenerics)
	{
		this.fieldSignatureWithGenerics = sigGenerics;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("fieldIdx=");
		sb.append(fieldIdx);
		sb.append(", fieldName=");
		sb.append(fieldName);
		sb.append(", sig=");
		sb.append(fieldSig);
		sb.append(", type=");
		sb.append(type);
		sb.append(", class(value)=");
		// Prints the runtime class of value, or "null", before value itself. Appending a null
		// value also prints "null", so toString never fails on an empty value.
		if (value == null)
		{
			sb.append("null");
		} else
		{
			sb.append(value.getClass().getName());
		}
		sb.append(", value.toString=");
		sb.append(value);
		return sb.toString();
	}

}
