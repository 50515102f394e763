package com.dynatrace.diagnostics.server.interfaces.dump;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;

/**
 * Reads the main record stored in the given file and returns it typed as T.
 */
public interface DumpMainRecordReader<T extends DumpMainRecord> {

	/**
	 * Unserialize the main information of Dump from storage.
	 * 
	 * @param records The Main Record file
	 * @return The record
	 * @throws IOException Exception during unserializing
	 */
	T readMainRecord(File records) throws IOException;

	/**
	 * Returns the most recent Version this is able to write.
	 * @return
	 */
	Version getWriteVersion();

}
