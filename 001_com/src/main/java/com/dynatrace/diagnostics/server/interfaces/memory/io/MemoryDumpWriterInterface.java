/*
 * Contract for producing a memory dump: a main record, class, field, object, array, referrer and
 * weak-reference records, primitive and string values, and stack and heap root references,
 * followed by closing the main record and the writer. Each write method reports its outcome as a
 * boolean. All except writeMainRecord may also throw IOException. Buffer getters hand out record
 * instances of each kind, and further methods expose statistics, the class ID map, the inheritance
 * map and referee start positions.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.memory.MemoryDumpEndRecord;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpPrimitiveArrayRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpReferrerRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public interface MemoryDumpWriterInterface {
	public static final int CACHE_ELEMENT_COUNT = 1024;
	
	public boolean writeMainRecord(MemoryDumpMainRecord record);

	public boolean writeClassRecord(MemoryDumpClassRecord record) throws IOException;

	public boolean writeClassFieldRecord(MemoryDumpClassFieldRecord record) throws IOException;

	public boolean writeObjectRecord(MemoryDumpObjectRecord record) throws IOException;

	public boolean writeObjectArrayRecord(MemoryDumpObjectRecord record) throws IOException;

	public boolean writePrimitiveArrayRecord(MemoryDumpPrimitiveArrayRecord record) throws IOException;

	public boolean writeReferrerRecord(MemoryDumpReferrerRecord record) throws IOException;

	public boolean writeWeakRefRecord(MemoryDumpWeakRefRecord record)  throws IOException ;

	public boolean writePrimitiveValue(MemoryDumpFieldValueRecord buffer) throws IOException;

	/**
	 * Takes a count alongside the string, unlike the record-based writers.
	 */
	public boolean writeStringValue(int numStrings, String string) throws IOException;
	
	public boolean writeStackRootReference(MemoryDumpReferrerRecord record) throws IOException;

	public boolean writeHeapRootReference(MemoryDumpReferrerRecord record) throws IOException;

	public File getDirectory();
	
	/**
	 * Finishes the main record with a status byte, a dump type byte and whether object strings
	 * were written; it declares no IOException.
	 */
	public boolean closeMainRecord(byte mainStatus, byte type, boolean hasObjectStrings);

	public void close() throws IOException;
	
	public void flush();

	public void printClassesAndObjectsToFile() throws IOException;

	
	public MemoryDumpWriterStatisticsInterface getStatistics();
	
	// return bufferRecords
	public MemoryDumpClassRecord getClassRecordBuffer();
	public MemoryDumpObjectRecord getObjectRecordBuffer();
	public MemoryDumpReferrerRecord getReferrerRecordBuffer();
	public MemoryDumpPrimitiveArrayRecord getPrimitiveArrayRecordBuffer();
	public MemoryDumpWeakRefRecord getWeakRefRecordBuffer();
	public MemoryDumpClassFieldRecord getClassFieldRecordBuffer();
	public MemoryDumpFieldValueRecord getPrimitiveValueRecordBuffer();	
	
	public void setMemoryDumpEndRecord(MemoryDumpEndRecord rec);

	public void writeInheritanceMap(InheritanceMap transformerInheritanceMap) throws SerializationException, IOException;

	public Map<String, Integer> getClassIdMap();
	public void clearClassIdMap();

	 public void setInheritanceMap(InheritanceMap inheritanceMap);

	 public void setProgressInfoInterface(ProgressInfoInterface progressInfoInterface);
	 
	 /**
	  * Referee start positions come as a low int array plus a high byte array, the same split used
	  * by the object records' start fields.
	  */
	 public int[] getRefereeStartsLowIntForDFS();
	 public byte[] getRefereeStartsHighByteForDFS();
	 /**
	  * Registers another Abortable that this writer depends on.
	  */
	 public void addAbortDependency(Abortable abortableDependency);
}
