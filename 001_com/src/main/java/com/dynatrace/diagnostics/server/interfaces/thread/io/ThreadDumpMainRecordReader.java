package com.dynatrace.diagnostics.server.interfaces.thread.io;

import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpMainRecord;

import java.io.File;
import java.io.IOException;

/**
 * Reader implementation for the main record of a thread dump resource.
 */
public class ThreadDumpMainRecordReader extends AbstractDumpMainRecordReader<ThreadDumpMainRecord> {
	
	/** @see AbstractDumpMainRecordReader#readMainRecord(File, FileHeader.FileSignature)*/
	@Override
	public ThreadDumpMainRecord readMainRecord(File sessionLocation) throws IOException {
		// This must be the same signature ThreadDumpMainRecordWriter writes. Change the reader and
		// the writer together.
		return this.readMainRecord(sessionLocation, FileHeader.FileSignature.ThreadDump_Main);
	}
	
}
