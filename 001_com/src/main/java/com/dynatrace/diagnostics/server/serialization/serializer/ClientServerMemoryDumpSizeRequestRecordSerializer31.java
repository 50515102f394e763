/*
 * Serializer for one MemoryDumpSizeRequestResponseRecord. The layout is the main id record, then
 * an int count, then each dump record as a one-byte type tag followed by that type's payload. Four
 * record classes are known. An unrecognised class is written as the unknown tag with no payload,
 * and on reading, an unrecognised tag logs a warning and adds nothing. Both methods must walk the
 * records in the same tag scheme for the stream to stay aligned.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

public class ClientServerMemoryDumpSizeRequestRecordSerializer31<Type extends MemoryDumpSizeRequestResponseRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
	extends DefaultSerializer<MemoryDumpSizeRequestResponseRecord, EmitterType, ResolverType> 
{
	/**
	 * Shared by both directions to warn about record types outside the four known tags.
	 */
	private static final Logger log = Logger.getLogger(ClientServerMemoryDumpSizeRequestRecordSerializer31.class.getName());
	
	/**
	 * These byte values form the wire tag for each record. Here class is 1 and object is 2, the
	 * reverse of the int tags in the references response serializer.
	 */
	private static final byte TYPE_UNKNOWN = 0x00;
	private static final byte TYPE_CLASS = 0x01;
	private static final byte TYPE_OBJECT = 0x02;
	private static final byte TYPE_EXTENDED_CLASS = 0x03;
	private static final byte TYPE_COMPARE_INFO = 0x04;

	public ClientServerMemoryDumpSizeRequestRecordSerializer31(Version currentVersion) {
		super(currentVersion);
	}
	
	@Override
	public MemoryDumpSizeRequestResponseRecord deserialize(DataInputInterface in, ResolverType resolver) throws IOException {		
		// The main id record is read first and used to build the returned record, matching the
		// first thing serialize emits.
		DumpMainIdRecord mainIdRecord = resolver.resolveDumpMainIdRecord(in);		
		MemoryDumpSizeRequestResponseRecord ret = new MemoryDumpSizeRequestResponseRecord(mainIdRecord);
		// With a count of zero or less, the loop is skipped and the record has only its main id.
		int size = in.readInt();
		for(int t = 0; t < size; t++) {
			DumpRecordInfo record = null;
			// Each entry is a single-byte tag followed by a payload whose format depends on that
			// tag.
			byte type = in.readByte();
			switch(type) {
				case TYPE_CLASS:
					record = resolver.resolveDumpClassInfo(in);
					break;
				case TYPE_OBJECT:
					record = resolver.resolveDumpObjectInfo(in);
					break;				
				case TYPE_EXTENDED_CLASS:
					record = resolver.resolveExtendedDumpClassInfo(in);
					break;
				case TYPE_COMPARE_INFO:
					record = resolver.resolveDumpClassCompareInfo(in);
					break;
				// An unknown tag, including TYPE_UNKNOWN written for an unrecognised class, reads
				// no payload and leaves the record null.
				default:
					log.warning("unknown DumpRecord-Type while deserializing size-request: "+type);
					break;
			}
			
			// Only resolved records are added, so the result can hold fewer records than the count
			// read above.
			if(record != null) {
				ret.addDumpRecord(record);
			}						
		}
		return ret;		
	}

	@Override
	public void serialize(MemoryDumpSizeRequestResponseRecord input, DataOutputInterface out, EmitterType emitter) throws IOException {
		// The main id goes first so the reader can construct the record before reading its
		// entries.
		emitter.emitDumpMainIdRecord(out, input.getDumpMainIdRecord());
		
		List<DumpRecordInfo> records = input.getDumpRecords();		
		// The count includes entries written as TYPE_UNKNOWN, which the reader reads but then
		// drops.
		out.writeInt(records.size());
		for(DumpRecordInfo cur : records) {
			// The check uses exact class equality, so a subclass of any of these four types takes
			// the unknown branch.
			if(cur.getClass() == DumpClassInfo.class) {
				out.writeByte(TYPE_CLASS);
				emitter.emitDumpClassInfo(out, (DumpClassInfo)cur);
			} else if(cur.getClass() == ExtendedDumpClassInfo.class) {
				out.writeByte(TYPE_EXTENDED_CLASS);
				emitter.emitExtendedDumpClassInfo(out, (ExtendedDumpClassInfo)cur);
			} else if(cur.getClass() == DumpObjectInfo.class) {
				out.writeByte(TYPE_OBJECT);
				emitter.emitDumpObjectInfo(out, (DumpObjectInfo)cur);
			} else if(cur.getClass() == DumpClassCompareInfo.class) {
				out.writeByte(TYPE_COMPARE_INFO);
				emitter.emitDumpClassCompareInfo(out, (DumpClassCompareInfo)cur);
			} else {
				// Only the tag is written, with no payload, so the reader stays aligned and simply
				// skips this entry.
				out.writeByte(TYPE_UNKNOWN);
				log.warning("unknown DumpRecord-Type while serializing size-request: "+cur.getClass().getName());
			}			
		}		
	}

	@Override
	public DefaultSerializer<MemoryDumpSizeRequestResponseRecord, EmitterType, ResolverType> newInstance(Version version) {
		// Creates a fresh serializer for the given version. It is returned as the base serializer
		// type that the factory works with.
		return new ClientServerMemoryDumpSizeRequestRecordSerializer31<Type, EmitterType, ResolverType>(version);
	}
}
