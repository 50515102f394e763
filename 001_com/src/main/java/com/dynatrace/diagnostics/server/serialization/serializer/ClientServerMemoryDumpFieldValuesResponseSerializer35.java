/*
 * Reads and writes the response to a field-values request: the parent's content-response fields,
 * then an error code and message, then an optional map from dump records to their field-value
 * records. Each map entry is a key tag and a class or object record, followed by a count and that
 * many field-value records read or written through the resolver and emitter. serialize counts the
 * valid keys in a first pass and writes only those in a second, so the entry count it writes
 * matches the entries that follow. A null map is sent as a false flag, and deserialize then sets
 * the records to null.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetFieldsAndValuesResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpFieldValuesResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpFieldValuesResponseSerializer35<ResponseType extends MemoryDumpFieldValuesResponse,
		EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
	extends ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {

	public ClientServerMemoryDumpFieldValuesResponseSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpFieldValuesResponseSerializer35<ResponseType, EmitterType, ResolverType> newInstance(
			Version forVersion) {
		return new ClientServerMemoryDumpFieldValuesResponseSerializer35<ResponseType, EmitterType, ResolverType>(forVersion);
	}
	
	private static final Logger logger = Logger.getLogger(
			ClientServerMemoryDumpFieldValuesResponseSerializer35.class.getName());
	
	@Override
	public void deserialize(ResponseType parsedClass, DataInputInterface dii, ResolverType csri)
			throws IOException {
		super.deserialize(parsedClass, dii, csri);
		// The result object is attached to the response before its fields are filled in, so the
		// response holds it even if a later read throws.
		MemoryDumpGetFieldsAndValuesResult mdgfavResult = new MemoryDumpGetFieldsAndValuesResult();
		parsedClass.setResult(mdgfavResult);
		mdgfavResult.setErrorCode(dii.readInt());
		mdgfavResult.setErrorMessage(csri.resolveString(dii));
		// A false flag means the sender had no map at all, as opposed to an empty one, which
		// arrives as true with a count of 0.
		if(dii.readBoolean())
		{
			int numEntries = dii.readInt();
			for(int i=0; i<numEntries; i++)
			{
				DumpRecordInfo keyRecordInfo = null;
				// These tags are this class's own: class is 1 and object is 2, as declared below.
				// They are not the tags used inside field-value records.
				byte keyType = dii.readByte();
				if(keyType == classKeyType)
				{
					keyRecordInfo = csri.resolveDumpClassInfo(dii);
				}
				else if(keyType == objectKeyType)
				{
					keyRecordInfo = csri.resolveDumpObjectInfo(dii);
				}
				else
				{
					// invalid type, not recovering
					logger.warning("invalid key-record type: " + keyType + ", ignoring record");
					continue;
				}
				
				int numRecords = dii.readInt();
				// A negative count is rejected. Zero is allowed and stores an empty list for the
				// key.
				if(numRecords < 0)
					throw new IOException("invalid number of field value records: " + numRecords);
				List<MemoryDumpFieldValueRecord> valueRecords = new ArrayList<MemoryDumpFieldValueRecord>();
				for(int j=0; j<numRecords; j++)
				{
					valueRecords.add(csri.resolveMemoryDumpFieldValueRecord(dii));
				}
				mdgfavResult.addValueRecord(keyRecordInfo, valueRecords);
			}
		}
		else
			mdgfavResult.setAllRecords((HashMap<DumpRecordInfo, List<MemoryDumpFieldValueRecord>>)null);
	}

	/**
	 * Key tags for map entries, shared by deserialize and serialize in this class only.
	 */
	private static final byte classKeyType = 1;
	private static final byte objectKeyType = 2;
	
	@Override
	public void serialize(ResponseType anObject, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		super.serialize(anObject, doi, csei);
		MemoryDumpGetFieldsAndValuesResult result = anObject.getResult();
		doi.writeInt(result.getErrorCode());
		csei.emitString(doi, result.getErrorMessage());
		HashMap<DumpRecordInfo, List<MemoryDumpFieldValueRecord>> allRecords = result.getAllRecords();
		if(allRecords == null)
		{
			doi.writeBoolean(false);
			return;
		}
		doi.writeBoolean(true);
		Set<Map.Entry<DumpRecordInfo, List<MemoryDumpFieldValueRecord>>> entries = allRecords.entrySet();
		// Keys that are neither class nor object records are skipped by the writing loop, so they
		// are left out of this count too. For example, three keys where one is some other
		// DumpRecordInfo type write a count of 2, followed by two entries.
		int numValidEntries = 0;
		for(DumpRecordInfo key : allRecords.keySet())
		{
			if(key instanceof DumpClassInfo || key instanceof DumpObjectInfo)
				numValidEntries++;
		}
		doi.writeInt(numValidEntries);
		for(Map.Entry<DumpRecordInfo, List<MemoryDumpFieldValueRecord>> entry : entries)
		{
			DumpRecordInfo keyRecord = entry.getKey();
			if(keyRecord instanceof DumpClassInfo)
			{
				doi.writeByte(classKeyType);
				csei.emitDumpClassInfo(doi, (DumpClassInfo)keyRecord);
			}
			else if(keyRecord instanceof DumpObjectInfo)
			{
				doi.writeByte(objectKeyType);
				csei.emitDumpObjectInfo(doi, (DumpObjectInfo)keyRecord);
			}
			else
			{
				// Skipping the entry here, before its count and records are written, keeps the
				// stream consistent with the count written above.
				logger.warning("invalid key-record of type " + keyRecord.getClass().getName() + ", ignoring this record");
				continue;
			}
			List<MemoryDumpFieldValueRecord> fieldValueRecords = entry.getValue();
			// The list size is written first so the reader knows how many field-value records to
			// resolve for this key.
			doi.writeInt(fieldValueRecords.size());
			for(MemoryDumpFieldValueRecord fieldRecord : fieldValueRecords)
			{
				csei.emitMemoryDumpFieldValueRecord(doi, fieldRecord);
			}
		}
	}

}
