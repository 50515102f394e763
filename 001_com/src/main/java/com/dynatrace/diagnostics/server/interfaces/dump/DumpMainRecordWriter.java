/*
 * Persists a dump's main record in the format of the given version.
 */
package com.dynatrace.diagnostics.server.interfaces.dump;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public interface DumpMainRecordWriter {

	void writeMainRecord(DumpMainRecord record, Version version) throws IOException;

}
