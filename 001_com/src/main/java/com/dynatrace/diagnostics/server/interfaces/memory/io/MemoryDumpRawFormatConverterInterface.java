/*
 * Writer contract, on top of MemoryDumpWriterInterface, for raw-format dump records keyed by long
 * ids. It covers classes, class fields, objects, referrer links, primitive arrays, string values,
 * primitive field values, and stack and heap roots. Every method returns a boolean and may throw
 * IOException.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import java.io.IOException;

public interface MemoryDumpRawFormatConverterInterface extends MemoryDumpWriterInterface {

	// ------------------------------------
	// records for format raw with longIDs 
	// ------------------------------------
	
	/**
	 * Records for loaded classes in Java VMs. Their runtime instances are
	 * encapsulated in the instanceDump records.
	 */
	public abstract boolean writeLongIdClassRecord(long classID,
			boolean hasGenericTypeSignature, int classNameLength,
			String className) throws IOException;

	public abstract boolean writeLongIdClassFieldRecord(long classID,
			int modifier, String fieldNameString, String fieldType,
			String genericSignature, int typeOfValue) throws IOException;

	public abstract boolean writeLongIdObjectRecord(long type, long instanceID,
			int sizeOfObject) throws IOException;

	public abstract boolean writeLongIdReferrer(byte recordType,
			long refererObjectID, long refereeObjectID, short refererFieldNr)
			throws IOException;
	
	public abstract boolean writeLongIdPrimitiveArray(long objectID, String typeString, int writtenValues) throws IOException;
	
	public abstract boolean writeLongIdStringValue(long objectID, String value) throws IOException;
	
	public abstract boolean writeLongIdPrimitiveFieldValue(byte recordType,	long classID, short refererFieldNr, byte fieldValueType, Object fieldValue) throws IOException;
	
	public abstract boolean writeLongIdStackRootReference(byte recordIdentifier, long frameId, long refereeObjectId) throws IOException;
	
	/**
	 * Unlike the stack root variant, this carries no frame id, only the record identifier and the
	 * referee object id.
	 */
	public abstract boolean writeLongHeapRootReference(byte recordIdentifier, long refereeObjectId) throws IOException;

}
