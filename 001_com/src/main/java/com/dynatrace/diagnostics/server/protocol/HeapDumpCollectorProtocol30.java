/*
 * Decodes an agent's heap dump stream, one tagged event per processEvent call, into records for a
 * MemoryDumpWriterInterface. Each record reader drops ids at or below zero and adds idShift to the
 * ids it keeps. It then either fills a buffer borrowed from the writer and returns true so
 * processEvent writes it, or, in long-id mode, reads long ids, hands the record to the raw format
 * converter and returns false so the writer is bypassed. readStartEvent resets the invalid-id
 * counters and class-id sets, while the start and end events clear the root dedupe sets.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpPrimitiveArrayRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpReferrerRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpRawFormatConverterInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpWriterInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.HashSet;
import java.util.logging.Logger;

public class HeapDumpCollectorProtocol30 extends HeapDumpCollectorProtocol {

	private static Logger logger = Logger.getLogger( HeapDumpCollectorProtocol30.class.getName() );

	/**
	 * Collectors at or above this version send an allocation thread name and allocation time after
	 * each weak reference.
	 */
	private static final Version versionWithAllocThread = new Version(3, 1, 0, 0);
	/**
	 * From this collector version on, a class record carries a boolean interface flag before the
	 * class loader id.
	 */
	public static final Version versionWithIsInterfaceForClasses = new Version(3, 5, 0, 2099);
	
	/**
	 * Last application domain announced by event 15. It is stamped onto every later weak reference
	 * record and stays "-" until one arrives.
	 */
	private String appDomain = "-";
	/**
	 * Source of ids for cheap class records (event 14). It starts at 1 and readStartEvent does not
	 * reset it, so ids keep rising across dumps read by one instance.
	 */
	private int nextClassId = 1;
	/**
	 * These counters count records dropped for non-positive ids or unknown root kinds. They are
	 * reported as warnings on the end event and zeroed only by readStartEvent.
	 */
	private int invalidClassCount = 0;
	private int invalidObjectCount = 0;
	private int invalidReferenceCount = 0;
	private int invalidPrimitiveArrayCount = 0;
	private int unknownRootKindCount = 0;
	
	/**
	 * Raw class ids already seen in the current dump, one set per id width, so a repeated class
	 * registration is skipped.
	 */
	private HashSet<Integer> classIds; 
	private HashSet<Long> longClassIds;
	
	/**
	 * Zero means no error. It becomes 1 on a premature end, or the agent's own code on abort.
	 */
	private int errorCode = 0;	
	/**
	 * Tag of the last event that did not end the dump, quoted only when an unknown tag is logged.
	 */
	private byte previousEvent = 0;	
	/**
	 * Added to every accepted object, class, class loader and referrer id. With the default of 3,
	 * raw id 7 becomes 10.
	 */
	private int idShift = 3;
	
	/**
	 * Mutable probe keys reused for lookups so a lookup allocates nothing. A fresh pair is stored
	 * on insert, because mutating an element already in the set would change its hash.
	 */
	private IntBytePair intRootKey= new IntBytePair(0, (byte)0);
	private HashSet <IntBytePair> seenIntRootKeys = new HashSet<IntBytePair>(); 
	private LongBytePair longRootKey= new LongBytePair(0, (byte)0);
	private HashSet <LongBytePair> seenLongRootKeys = new HashSet<LongBytePair>(); 
	
	/**
	 * When true, ids are read as longs and records go to rawFormatConverter instead of the writer.
	 * The converter must then be non-null, which only the assertions check.
	 */
	private boolean longIdConversion = false;
	private MemoryDumpRawFormatConverterInterface rawFormatConverter = null;

	public HeapDumpCollectorProtocol30(Version collectorVersion, Version agentVersion) {
		super(collectorVersion, agentVersion);
		classIds = new HashSet<Integer>();	
		longClassIds = new HashSet<Long>();
	}
	
	/**
	 * Applies only to records read afterwards; ids already passed on keep their old shift.
	 */
	@Override
	public void setIDShift(int idShift){
		this.idShift = idShift;
	}
	
	@Override
	public boolean isErroneous() {
		return errorCode != 0;
	}
	
	@Override
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Every record reader consults both values, so set them before the first processEvent call.
	 */
	@Override
	public void setRequiresLongIdConversion(boolean longIdConversion, MemoryDumpRawFormatConverterInterface rawFormatConverter) {		
		this.longIdConversion = longIdConversion;
		this.rawFormatConverter = rawFormatConverter;
	}
	
	/**
	 * Resets per-dump counters and class-id sets, then expects tag byte 1; any other tag returns
	 * null with that byte consumed. The next byte is split into its low four bits and b >> 4
	 * (sign-extended) for the first two constructor arguments, so 0x23 yields 3 and 2. Root dedupe
	 * sets are not cleared here.
	 */
	@Override
	public MemoryDumpMainRecord readStartEvent(AgentInfo info, String serverId, String systemId, long capturedAt) throws IOException {
		invalidClassCount = 0;
		invalidObjectCount = 0;
		invalidReferenceCount = 0;
		invalidPrimitiveArrayCount = 0;
		unknownRootKindCount = 0;
		classIds.clear();
		longClassIds.clear();
		byte b = in.readByte();
		if (b != 1) return null;
		b = in.readByte();
		MemoryDumpMainRecord buffer = new MemoryDumpMainRecord((byte) (b & 0x0F), (byte) (b >> 4), info, capturedAt, getCollectorVersion(), getAgentVersion(),info.getVMVendor(),info.getVMVersionString());
		buffer.setSystemId(systemId);
		buffer.setServerId(serverId);
		
		return buffer;
	}
	
	@Override
	/**
	* @return true: either end-dump reached or error occurred
	*/
	public boolean processEvent(AgentInfo info, String serverId, String systemId, long capturedAt, MemoryDumpWriterInterface writer) throws IOException {
		
		// Each call consumes one tag byte and its payload. Record tags borrow a reusable buffer
		// from the writer, and the writer is only called when the reader returns true.
		byte b = in.readByte();
		
		switch (b) {
		
		case 1: { // start dump
			// A start event begins root deduplication afresh; class-id sets and invalid counters
			// are left untouched.
			seenIntRootKeys.clear();
			seenLongRootKeys.clear();

			b = in.readByte();
			
			// Uses the same nibble split as readStartEvent, and the main record goes to the writer
			// at once.
			MemoryDumpMainRecord heapDump = new MemoryDumpMainRecord((byte) (b & 0x0F), (byte) (b >> 4), info, capturedAt, getCollectorVersion(), getAgentVersion(), info.getVMVendor(), info.getVMVersionString());
			heapDump.setSystemId(systemId);
			heapDump.setServerId(serverId);
			writer.writeMainRecord(heapDump);		

			break;
		}
			
		case 2: {  // end dump
			// The counters are only reported here, not cleared, so they accumulate until the next
			// readStartEvent.
			if (invalidClassCount > 0) {
				logger.warning("received " + invalidClassCount+" invalid classes ( id <= 0 ), skipped them. Dump is incomplete or new references occurred after iterating over objects.");
			}
			if (invalidObjectCount > 0) {
				logger.warning("received " + invalidObjectCount+" invalid objects ( id <= 0 ), skipped them. Dump is incomplete or new references occurred after iterating over objects.");
			}
			if (invalidReferenceCount > 0) {
				logger.warning("received " + invalidReferenceCount+" invalid references ( id <= 0 ), skipped them. Dump is incomplete or new references occurred after iterating over objects.");
			}
			if (invalidPrimitiveArrayCount > 0) {
				logger.warning("received " + invalidPrimitiveArrayCount+" invalid primitive-arrays ( id <= 0 ), skipped them. Dump is incomplete or new references occurred after iterating over objects.");
			}
			if (unknownRootKindCount > 0){
				logger.warning("received " + unknownRootKindCount+" unknown root-kinds, this might have an impact on gc-size accuracy");
			}
			
			seenIntRootKeys.clear();
			seenLongRootKeys.clear();
			
			return true;
		}
		
		case 3: { // end dump prematurely
			// A premature end reads no payload; error code 1 makes isErroneous report true.
			errorCode = 1;
			return true;
		}

		case 4: { // heap dump aborted by agent
			// The agent supplies its own code as an int; a code of 0 would leave isErroneous
			// false.
			errorCode = in.readInt();
			logger.warning("Heap dump aborted by agent. ErrorCode " + errorCode);
			return true;
		}
			
		case 5: { // skip the heap dump
			// No payload is read for tag 5.
			break;
		}
			
		case 9: { // class
			MemoryDumpClassRecord classRecord = writer.getClassRecordBuffer();
			if (readClassRecord(in, classRecord)) {
				writer.writeClassRecord(classRecord);
			}
			break;
		}

		case 10: { // object
			MemoryDumpObjectRecord object = writer.getObjectRecordBuffer();
			if (readObjectRecord(in, object)) {
				writer.writeObjectRecord(object);
			}
			break;
		}

		case 11: { // referrer
			MemoryDumpReferrerRecord referrer = writer.getReferrerRecordBuffer();
			if (readReferrerRecord(in, referrer)) {
				writer.writeReferrerRecord(referrer);
			}
			break;
		}

		case 12: { // object[] 
			// Object arrays share the object record layout and differ only in the writer call.
			MemoryDumpObjectRecord object = writer.getObjectRecordBuffer();
			if (readObjectRecord(in, object)) {
				writer.writeObjectArrayRecord(object);
			}
			break;
		}

		case 13: { // primitive[]
			MemoryDumpPrimitiveArrayRecord primArray = writer.getPrimitiveArrayRecordBuffer();
			if (readPrimitiveArrayRecord(in, primArray)) {
				writer.writePrimitiveArrayRecord(primArray);
			}
			break;
		}	
		
		case 14: { // class (cheap): name, size, instanceCount

			MemoryDumpClassRecord classRecord = writer.getClassRecordBuffer();
			String name = stringResolver.resolveString(in);
			long size = in.readLong();
			int instanceCount = in.readInt();

			// Cheap class records carry no id, so one is generated. It is not shifted by idShift
			// and not added to classIds.
			classRecord.setClassID(nextClassId++);
			classRecord.setClassName(name);
			classRecord.setInstanceCount(instanceCount);
			classRecord.setSize(size);
			
			assert classRecord.getClassID() > 0;
			writer.writeClassRecord(classRecord);
			break;
		}
		
		case 15: { // application domain
			// Interned so that the many weak reference records carrying this domain share one
			// string.
			appDomain = stringResolver.resolveString(in).intern();
			break;
		}
			
		case 16: { // weak reference
			MemoryDumpWeakRefRecord weakRef = writer.getWeakRefRecordBuffer();
			if (readWeakRefRecord(in, weakRef)) {
				writer.writeWeakRefRecord(weakRef);
			}
			break;
		}
			
		case 32: { // class field
			MemoryDumpClassFieldRecord classFieldRecord = writer.getClassFieldRecordBuffer();
			if (readClassFieldRecord(in, classFieldRecord)) {
				writer.writeClassFieldRecord(classFieldRecord);
			}
			break;
		}
			
		case 33: { // retrieve string value
			// Writes straight through the writer; no record buffer is involved.
			readStringValue(in, writer);
			
			break;
		}
			
		case 34: { // primitive value record
			MemoryDumpFieldValueRecord primitiveValueRecord = writer.getPrimitiveValueRecordBuffer();
			if (readPrimitiveValueRecord(in, primitiveValueRecord)) {
				writer.writePrimitiveValue(primitiveValueRecord);
			}
			
			break;
		}
			
		case 35: { // heap root reference
			MemoryDumpReferrerRecord referrer = writer.getReferrerRecordBuffer();			
			if (readHeapRootReference(in, referrer)) {
				writer.writeHeapRootReference(referrer);
			}
			break;
		}
			
		case 36: { //stack root reference
			MemoryDumpReferrerRecord referrer = writer.getReferrerRecordBuffer();			
			if (readStackRootReference(in, referrer)) {
				writer.writeStackRootReference(referrer);
			}
			break;
		}				
		
		default:
			// An unknown tag is logged and no further bytes are read for it, and processing
			// continues with the next call.
			logger.severe("unknown element while receiving memory-dump: " + b + ", previousEvent="+previousEvent);
		}
		
		// Only events that keep the dump going reach here; tags 2, 3 and 4 return earlier.
		previousEvent = b;
		
		return false;
	}

    /**
     * All fields are read before any check so the stream stays aligned even when the record is
     * dropped. The duplicate check runs before the validity check, so an invalid id sent twice is
     * counted once: id 0 twice adds 1 to invalidClassCount. In long-id mode the converter receives
     * the record and false is always returned.
     */
    private boolean readClassRecord(DataInputInterface in, MemoryDumpClassRecord buffer) throws IOException {		
		int classID = 0;
		long classIDLong = 0;
		if(longIdConversion){
			classIDLong = in.readLong();
		}else{
			classID = in.readInt();
		}
		boolean isInterface = false;
		// Older collectors omit the interface flag and class loader id, which default to false and
		// 0. The 0 loader id is still shifted, for example to 3.
		if(collectorVersion.isVersionGreaterOrEqual(versionWithIsInterfaceForClasses)){
			isInterface = in.readBoolean();
		}		
		int classloaderID = 0;
		if(collectorVersion.isVersionGreaterOrEqual(Version.version_3_5_0_release)){
			classloaderID = in.readInt();
		}
		String className = stringResolver.resolveString(in);
		
		if(longIdConversion){
			assert(rawFormatConverter != null) : "RawFormatConverter is null!";
			if(longClassIds.contains(classIDLong)){
				// duplicated register class request, skipped
				return false;
			}
			longClassIds.add(classIDLong);
			if (classIDLong <= 0){
				invalidClassCount++;
				return false;
			}
			rawFormatConverter.writeLongIdClassRecord(classIDLong+idShift, isInterface, classloaderID+idShift, className);
			return false;
		}else{		
			if(classIds.contains(classID)){
				// duplicated register class request, skipped
				return false;
			}
			classIds.add(classID);
			if (classID <= 0) {
				invalidClassCount++;
				return false;
			}
			
			buffer.setClassID(classID+idShift);				
			buffer.setIsInterface(isInterface);
			buffer.setClassloaderID(classloaderID+idShift);
			buffer.setClassName(className);	
			
			return true;
		}
	}	    

	/**
	 * Reads the full field layout before checking. A non-positive class id drops the record
	 * silently without touching any counter, and there is no duplicate check as there is for class
	 * records.
	 */
	private boolean readClassFieldRecord(DataInputInterface in, MemoryDumpClassFieldRecord buffer) throws IOException {		
		int classID = 0;
		long classIDLong = 0;
		if(longIdConversion){
			classIDLong = in.readLong();
		}else{
			classID = in.readInt();
		}
		int fieldIdx = in.readInt();
		String fieldName = stringResolver.resolveString(in); 
		String fieldSignature = stringResolver.resolveString(in);
		String genericSignature = stringResolver.resolveString(in);
		int fieldModifier = in.readInt();

		if(longIdConversion){	
			assert(rawFormatConverter != null) : "RawFormatConverter is null!";
			if (classIDLong <= 0) {
				return false;
			}
			rawFormatConverter.writeLongIdClassFieldRecord(classIDLong+idShift, fieldIdx, fieldName, fieldSignature,genericSignature, fieldModifier);		
			return false;
		}else{
			if (classID <= 0) return false;				
			buffer.setClassId(classID+idShift);	
			buffer.setFieldIdx(fieldIdx);
			buffer.setFieldName(fieldName);
			buffer.setFieldSignature(fieldSignature);
			buffer.setGenericSignature(genericSignature);
			buffer.setFieldModifier(fieldModifier);
		}
		
		return true;
	}	    
	
	/**
	 * Serves both plain objects and object arrays. A non-positive class or object id drops the
	 * record and counts it once; shallowSize is passed on unshifted.
	 */
	private boolean readObjectRecord(DataInputInterface in, MemoryDumpObjectRecord buffer) throws IOException {		
		int classID =0,objectID=0;
		long classIDLong =0,objectIDLong=0;
		if(longIdConversion){
			classIDLong = in.readLong();			
			objectIDLong = in.readLong();
		}else{
			classID = in.readInt();			
			objectID = in.readInt();
		}
		int shallowSize = in.readInt();
						
		if (longIdConversion) {
			assert(rawFormatConverter != null) : "RawFormatConverter is null!";
			if((classIDLong<=0)||(objectIDLong<=0)){
				invalidObjectCount++;
				return false;
			}
			rawFormatConverter.writeLongIdObjectRecord(classIDLong+idShift, objectIDLong+idShift, shallowSize);			
			return false;
		}else{ 
			if ((classID <= 0) || (objectID <= 0)) {
				invalidObjectCount++;
				return false;
			}
			buffer.setObjectID(objectID+idShift);
			buffer.setClassID(classID+idShift);		
			buffer.setShallowSize(shallowSize);
		}
		return true;
	}	    
	
	/**
	 * The kind byte and referrer field index are present only from Version.version_3_5_0_release
	 * on; earlier streams get kind 0 and index -1. Wire order is kind, object id, referrer id,
	 * then field index.
	 */
	private boolean readReferrerRecord(DataInputInterface in, MemoryDumpReferrerRecord buffer) throws IOException {
		int objectID = 0, referrerID = 0;
		long objectIDLong = 0, referrerIDLong = 0;
		
		byte kind = 0;
		if(collectorVersion.isVersionGreaterOrEqual(Version.version_3_5_0_release)){
			kind	= in.readByte();
		}
		
		if (longIdConversion) {
			objectIDLong = in.readLong();
			referrerIDLong = in.readLong();
		} else {
			objectID = in.readInt();
			referrerID = in.readInt();
		}
		short referrerFieldIdx = -1;
		if(collectorVersion.isVersionGreaterOrEqual(Version.version_3_5_0_release)){
			referrerFieldIdx = in.readShort();
		}

		if (longIdConversion) {
			assert(rawFormatConverter != null) : "RawFormatConverter is null!";
			if ((objectIDLong <= 0) || (referrerIDLong <= 0)) {
				invalidReferenceCount++;
				return false;
			}
			rawFormatConverter.writeLongIdReferrer(kind, objectIDLong+idShift, referrerIDLong+idShift, referrerFieldIdx);
			return false;
		} else {

			if ((objectID <= 0) || (referrerID <= 0)) {
				invalidReferenceCount++;
				return false;
			}
			buffer.setKind(kind);
			buffer.setObjectID(objectID+idShift);
			buffer.setReferrerID(referrerID+idShift);
			buffer.setReferrerFieldIdx(referrerFieldIdx);
		}
		return true;

	}

	/**
	 * The signature is interned, so arrays with equal signatures share one string instance.
	 */
	private boolean readPrimitiveArrayRecord(DataInputInterface in, MemoryDumpPrimitiveArrayRecord buffer) throws IOException {		
		int objectID = 0;
		long objectIDLong = 0;
		if(longIdConversion){
			objectIDLong = in.readLong();
		}else{
			objectID = in.readInt();
		}
		int shallowSize = in.readInt();
		String signature = stringResolver.resolveString(in).intern();
		
		if (longIdConversion) {
			assert(rawFormatConverter != null) : "RawFormatConverter is null!";
			if(objectIDLong <=0){
				invalidPrimitiveArrayCount++;
				return false;
			}			
			rawFormatConverter.writeLongIdPrimitiveArray(objectIDLong+idShift, signature, shallowSize); 
			return false;
		}else{
			if ( objectID<=0) {
				invalidPrimitiveArrayCount++;
				return false;
			}
			buffer.setObjectID(objectID+idShift);
			buffer.setSignature(signature);
			buffer.setShallowSize(shallowSize);

			return true;
		}
	}	    
	
	
	/**
	 * Always returns true because no id is read, so nothing can be rejected. The payload is four
	 * strings, three ints and a long that is read and discarded. For collectors at or above
	 * versionWithAllocThread, a thread name and allocation time follow.
	 */
	private boolean readWeakRefRecord(DataInputInterface in, MemoryDumpWeakRefRecord buffer) throws IOException {
		buffer.setAppDomain(appDomain);

		buffer.setClassName(stringResolver.resolveString(in));
		buffer.setAllocClassName(stringResolver.resolveString(in));
		buffer.setAllocMethodName(stringResolver.resolveString(in));
		buffer.setFileName(stringResolver.resolveString(in));
		buffer.setLineNumber(in.readInt());
		buffer.setCollectionSize(in.readInt());
		buffer.setTagId(in.readInt());
		in.readLong();
		
		if (collectorVersion.isVersionGreaterOrEqual(versionWithAllocThread)) {
			buffer.setAllocThread(stringResolver.resolveString(in));
			buffer.setAllocTime(this.in.readLong());
		}
		
		return true;
	}

	/**
	 * The string is resolved before the id check so the stream stays aligned. A non-positive id
	 * discards it without counting.
	 */
	private void readStringValue(DataInputInterface in, MemoryDumpWriterInterface writer) throws IOException {
		int objID = 0;
		long objIDLong = 0;
		
		if (longIdConversion) {
			// The id is shifted only when written, so the <= 0 checks below test the raw value.
			objIDLong = in.readLong();
		} else {
			objID = in.readInt();
		}
		String value = stringResolver.resolveString(in);

		if (longIdConversion) {
			assert(rawFormatConverter != null) : "RawFormatConverter is null!";
			if (objIDLong <= 0) return;
			rawFormatConverter.writeLongIdStringValue(objIDLong+idShift, value);
		} else {
			if (objID <= 0) return;
			writer.writeStringValue(objID+idShift, value);
		}
	}

	/**
	 * Layout is reference kind, object id, field index and type byte, then a value whose width
	 * depends on the type. An unknown type yields a null value and consumes no value bytes, yet
	 * the record is still passed on if its id is valid.
	 */
	private boolean readPrimitiveValueRecord(DataInputInterface in, MemoryDumpFieldValueRecord buffer) throws IOException {
		int objId = 0;
		long objIdLong = 0;
		byte refKind = in.readByte();
		if (longIdConversion) {
			objIdLong = in.readLong();
		} else {
			objId = in.readInt();
		}
		short fieldIdx = in.readShort();
		byte type = in.readByte();
		Object value = readPrimitiveValue(type, in);

		if (longIdConversion) {
			assert(rawFormatConverter != null) : "RawFormatConverter is null!";		
			if (objIdLong <= 0) return false;
			rawFormatConverter.writeLongIdPrimitiveFieldValue(refKind, objIdLong+idShift, fieldIdx, type, value);
			return false;
		} else {
			if (objId <= 0) return false;
			buffer.setRefKind(refKind);
			buffer.setObjId(objId+idShift);
			buffer.setFieldIdx(fieldIdx);
			buffer.setType(type);
			buffer.setValue(value);
		}

		return true;
	}		
	
	/**
	 * Maps type codes 1 to 8 to the matching typed read and boxes the result; type 5 calls readInt
	 * and returns an Integer. Any other code reads nothing and returns null after the warning.
	 */
	private Object readPrimitiveValue(byte valueType, DataInputInterface in) throws IOException {
		switch (valueType) {
			case 1: { // boolean
				return in.readBoolean();						
			}
	
			case 2: { // byte
				return in.readByte();						
			}
	
			case 3: { // char
				return in.readChar();					
			}
	
			case 4: { // short
				return in.readShort();					
			}
	
			case 5: { // int
				return in.readInt();					
			}
	
			case 6: { // long
				return in.readLong();					
			}
	
			case 7: { // float
				return in.readFloat();						
			}
	
			case 8: { // double
				return in.readDouble();					
			}
		}
	
		logger.warning("invalid valueType while reading primitive value, protocol error: " + valueType);
		return null;
	}

	/**
	 * Stack roots are neither deduplicated nor counted when invalid. Their kind byte is read with
	 * no version check, unlike referrer records.
	 */
	private boolean readStackRootReference(DataInputInterface in, MemoryDumpReferrerRecord buffer) throws IOException {
		int objectID = 0, referrerID = 0;
		long objectIDLong = 0, referrerIDLong = 0;
		byte kind = in.readByte();
		if (longIdConversion) {
			objectIDLong = in.readLong();
			referrerIDLong = in.readLong();
		} else {
			objectID = in.readInt();
			referrerID = in.readInt();
		}

		if (longIdConversion) {
			assert(rawFormatConverter != null) : "RawFormatConverter is null!";
			if ((objectIDLong <= 0) || (referrerIDLong <= 0)) return false;
			rawFormatConverter.writeLongIdStackRootReference(kind, objectIDLong+idShift, referrerIDLong+idShift);
			return false;
		} else {

			if ((objectID <= 0) || (referrerID <= 0)) return false;
			
			buffer.setObjectID(objectID+idShift);
			buffer.setReferrerID(referrerID+idShift);
			buffer.setKind(kind);
		}
		return true;

	}

	/**
	 * Writes each shifted (id, kind) pair once per dump, so the same object under a second kind is
	 * written again. The probe key is filled and looked up, and only on a miss is a new pair
	 * stored. Kind 32 is counted even if the record is then dropped for a bad id.
	 */
	private boolean readHeapRootReference(DataInputInterface in, MemoryDumpReferrerRecord buffer) throws IOException {
		int objectID = 0;
		long objectIDLong = 0;
		byte kind = in.readByte();
		if(kind == 32){ // unknown root kind
			unknownRootKindCount++;
		}
		if (longIdConversion) {
			objectIDLong = in.readLong();
		} else {
			objectID = in.readInt();
		}

		if (longIdConversion) {
			assert(rawFormatConverter != null) : "RawFormatConverter is null!";
			if (objectIDLong <= 0) {
				return false;
			}
			long adjustedObjectID = objectIDLong+idShift;
			longRootKey.objectId = adjustedObjectID;
			longRootKey.kind = kind;
			if(seenLongRootKeys.contains(longRootKey)){
				return false;
			}
			seenLongRootKeys.add(new LongBytePair(adjustedObjectID, kind));
			rawFormatConverter.writeLongHeapRootReference(kind, adjustedObjectID);
			return false;
		} else {
			if (objectID <= 0) {
				return false;
			}
			
			int adjustedObjectID = objectID+idShift;
			//check if the intRootKey already exists
			intRootKey.objectId = adjustedObjectID;
			intRootKey.kind = kind;
			if(seenIntRootKeys.contains(intRootKey)){
				return false;
			}			
			seenIntRootKeys.add(new IntBytePair(adjustedObjectID, kind));
			buffer.setKind(kind);
			buffer.setObjectID(adjustedObjectID);
		}
		
		return true;

	}	 
	
	/**
	 * Set key for long-id heap roots. The owning protocol takes part in hash and equality, so keys
	 * from two protocol instances never match. For the hash, the id's high and low 32 bits are
	 * folded together with XOR.
	 */
	private class LongBytePair{
		long objectId;
		byte kind;
		
		public LongBytePair(long objectId, byte kind){
			this.objectId=objectId;
			this.kind=kind;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOwningProtocol().hashCode();
			result = prime * result + kind;
			result = prime * result + (int) (objectId ^ (objectId >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LongBytePair other = (LongBytePair) obj;
			if (!getOwningProtocol().equals(other.getOwningProtocol()))
				return false;
			if (kind != other.kind)
				return false;
			if (objectId != other.objectId)
				return false;
			return true;
		}

		private HeapDumpCollectorProtocol30 getOwningProtocol() {
			return HeapDumpCollectorProtocol30.this;
		}
	}
	
	/**
	 * Int-id counterpart of LongBytePair with the same equality rules; here the id enters the hash
	 * directly.
	 */
	private class IntBytePair{
		int objectId;
		byte kind;
		
		public IntBytePair(int objectId, byte kind){
			this.objectId=objectId;
			this.kind=kind;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOwningProtocol().hashCode();
			result = prime * result + kind;
			result = prime * result + objectId;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			IntBytePair other = (IntBytePair) obj;
			if (!getOwningProtocol().equals(other.getOwningProtocol()))
				return false;
			if (kind != other.kind)
				return false;
			if (objectId != other.objectId)
				return false;
			return true;
		}

		private HeapDumpCollectorProtocol30 getOwningProtocol() {
			return HeapDumpCollectorProtocol30.this;
		}
	}
}
