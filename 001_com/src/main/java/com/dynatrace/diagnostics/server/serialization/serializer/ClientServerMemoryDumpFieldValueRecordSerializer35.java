/*
 * Reads and writes a single field-value record of a memory dump, field by field, in one fixed
 * order. deserialize and serialize handle the same fixed-size header and three resolver/emitter
 * strings. They then pass the record's type byte to a private helper pair, which picks how the
 * trailing value is laid out. writePrimitiveValue and readPrimitiveValue must stay case-for-case
 * mirrors, and the two key tag constants are shared by both, so a change on one side needs the
 * same change on the other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.logging.Logger;

public class ClientServerMemoryDumpFieldValueRecordSerializer35<EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<MemoryDumpFieldValueRecord, EmitterType, ResolverType> {
	public ClientServerMemoryDumpFieldValueRecordSerializer35(Version version) {
		super(version);
	}
	
	private static Logger logger = Logger.getLogger(ClientServerMemoryDumpFieldValueRecordSerializer35.class.getName());

	@Override
	public MemoryDumpFieldValueRecord deserialize(DataInputInterface dii, ResolverType csri)
			throws IOException {
		// The read order must match serialize exactly: ref kind, inherited, field index, object
		// id, three strings, type, modifier, value. Any reordering shifts every later field in the
		// stream.
		MemoryDumpFieldValueRecord parsedStructure = new MemoryDumpFieldValueRecord();
		parsedStructure.setRefKind(dii.readByte());
		parsedStructure.setInherited(dii.readBoolean());
		parsedStructure.setFieldIdx(dii.readInt());
		parsedStructure.setObjId(dii.readInt());
		parsedStructure.setFieldName(csri.resolveString(dii));
		parsedStructure.setFieldSig(csri.resolveString(dii));
		parsedStructure.setFieldSignatureWithGenerics(csri.resolveString(dii));
		// The type byte is stored before the value and read back first, because readPrimitiveValue
		// needs it to know how many bytes follow and how to decode them.
		parsedStructure.setType(dii.readByte());
		parsedStructure.setModifier(dii.readInt());
		parsedStructure.setValue(readPrimitiveValue(parsedStructure.getType(), dii, csri));
		return parsedStructure;
	}

	@Override
	public void serialize(MemoryDumpFieldValueRecord anObject, DataOutputInterface dataOutputInterface, EmitterType csei)
			throws IOException {
		dataOutputInterface.writeByte(anObject.getRefKind());
		dataOutputInterface.writeBoolean(anObject.isInherited());
		dataOutputInterface.writeInt(anObject.getFieldIdx());
		dataOutputInterface.writeInt(anObject.getObjId());
		csei.emitString(dataOutputInterface, anObject.getFieldName());
		csei.emitString(dataOutputInterface, anObject.getFieldSig());
		csei.emitString(dataOutputInterface, anObject.getFieldSignatureWithGenerics());
		// The type written here selects the value's layout, so getType() and the runtime class of
		// getValue() must agree. For example, type 5 requires an Integer, or the cast in
		// writePrimitiveValue throws ClassCastException.
		dataOutputInterface.writeByte(anObject.getType());
		dataOutputInterface.writeInt(anObject.getModifier());
		writePrimitiveValue(anObject.getType(), anObject.getValue(), dataOutputInterface, csei);
	}
	
	@Override
	public DefaultSerializer<MemoryDumpFieldValueRecord, EmitterType, ResolverType> newInstance(
			Version forVersion) {
		return new ClientServerMemoryDumpFieldValueRecordSerializer35<EmitterType, ResolverType>(forVersion);
	}
	
	/**
	 * Tags that say which record kind follows a type-12 value, used by both the write and the read
	 * helper. In this class object is 1 and class is 2; the response serializer uses its own tags
	 * with the opposite values.
	 */
	private static final byte objectKeyType = 1;
	private static final byte classKeyType = 2;
	
	/**
	 * Type codes 0 to 12 map to void, the eight Java primitives, a string, an object record, a
	 * class record, and an object-or-class record. For the primitive codes the value is unboxed,
	 * so a null value with, say, type 1 throws NullPointerException rather than writing anything.
	 */
	private void writePrimitiveValue(byte valueType, Object value, 
			DataOutputInterface dataOutputInterface, EmitterType csei) throws IOException
	{
		switch(valueType)
		{
		// Void writes no bytes, and readPrimitiveValue returns null for type 0 without reading, so
		// the stream stays aligned.
		case 0:
			break; // void type
		case 1:
			dataOutputInterface.writeBoolean((Boolean)value);
			break;
		case 2:
			dataOutputInterface.writeByte(((Byte)value).byteValue());
			break;
		case 3:
			dataOutputInterface.writeChar(((Character)value).charValue());
			break;
		case 4:
			dataOutputInterface.writeShort(((Short)value).shortValue());
			break;
		case 5:
			dataOutputInterface.writeInt(((Integer)value).intValue());
			break;
		case 6:
			dataOutputInterface.writeLong((Long)value);
			break;
		case 7:
			dataOutputInterface.writeFloat(((Float)value).floatValue());
			break;
		case 8:
			dataOutputInterface.writeDouble((Double)value);
			break;
		case 9:
			csei.emitStringDirect(dataOutputInterface, (String)value);
			break;
		case 10:
			csei.emitDumpObjectInfo(dataOutputInterface, (DumpObjectInfo)value);
			break;
		case 11:
			csei.emitDumpClassInfo(dataOutputInterface, (DumpClassInfo)value);
			break;
		// A type-12 value is either a class or an object record, and a key tag is written first. A
		// value of any other class, or null, writes only an unrecognised tag and no record.
		case 12:
			if(value instanceof DumpClassInfo)
			{
				dataOutputInterface.writeByte(classKeyType);
				csei.emitDumpClassInfo(dataOutputInterface, (DumpClassInfo)value);
			}
			else if(value instanceof DumpObjectInfo)
			{
				dataOutputInterface.writeByte(objectKeyType);
				csei.emitDumpObjectInfo(dataOutputInterface, (DumpObjectInfo)value);
			}
			else
			{
				dataOutputInterface.writeByte((byte)0);
			}
			break;
		// An unknown type is only logged and writes no bytes. The matching default in
		// readPrimitiveValue also reads none, so the rest of the stream stays in step.
		default:
			logger.warning("invalid valueType while writing primitive value: " + valueType);
			break;
		}
	}

	/**
	 * Mirrors writePrimitiveValue case by case. Primitive reads are autoboxed into their wrapper
	 * types, so, for example, type 4 yields a Short and type 6 a Long.
	 */
	private Object readPrimitiveValue(byte valueType, DataInputInterface dataInputInterface, ResolverType csri)
			throws IOException
	{
		switch(valueType)
		{
		case 0: // void type
			return null;
		case 1:
			return dataInputInterface.readBoolean();
		case 2:
			return dataInputInterface.readByte();
		case 3:
			return Character.valueOf(dataInputInterface.readChar());
		case 4:
			return dataInputInterface.readShort();
		case 5:
			return dataInputInterface.readInt();
		case 6:
			return dataInputInterface.readLong();
		case 7:
			return dataInputInterface.readFloat();
		case 8:
			return dataInputInterface.readDouble();
		case 9:
			return csri.resolveStringDirect(dataInputInterface);
		case 10:
			return csri.resolveDumpObjectInfo(dataInputInterface);
		case 11:
			return csri.resolveDumpClassInfo(dataInputInterface);
		case 12:
			// The key tag comes first and decides which resolver reads the record that follows it.
			byte keyType = dataInputInterface.readByte();
			if(keyType == objectKeyType)
			{
				return csri.resolveDumpObjectInfo(dataInputInterface);
			}
			else if(keyType == classKeyType)
			{
				return csri.resolveDumpClassInfo(dataInputInterface);
			}
			else
			{
				// This branch also catches the tag 0 that writePrimitiveValue writes for a null or
				// unrecognised value. No record follows that tag, so returning null without
				// reading further keeps the stream aligned.
				logger.warning("invalid type for ClassLoader record: " + keyType);
				return null;
			}
		default:
			logger.warning("invalid valueType while reading primitive value: " + valueType);
			return null;
		}
	}
}
