/*
 * Extends the reader contract with in-place updates of stored records, either object records,
 * class records or any base record, each paired with a FixupType that names which group of fields
 * to patch.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord.FixupType;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;

import java.io.IOException;

public interface MemoryDumpUpdaterInterface extends MemoryDumpReaderInterface {
	
	void updateObjectRecord(MemoryDumpObjectRecord dumpRec, FixupType fixupType) throws IOException;
	void updateClassRecord(MemoryDumpClassRecord dumpRec, FixupType fixupType) throws IOException;

	void updateRecord(MemoryDumpBaseRecord dumpRec, FixupType fixupType) throws IOException ;
}
