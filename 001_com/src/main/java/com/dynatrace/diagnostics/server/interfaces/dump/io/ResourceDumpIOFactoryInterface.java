package com.dynatrace.diagnostics.server.interfaces.dump.io;

import com.dynatrace.diagnostics.server.interfaces.dump.DumpMainRecordReader;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpMainRecordWriter;

/**
 * Create input-output classes for dump handling.
 */
public interface ResourceDumpIOFactoryInterface {

	/**
	 * Gives the main-record reader and writer for the resource-based dump format.
	 */
	public DumpMainRecordReader createResourceDumpMainReader();

	public DumpMainRecordWriter createResourceDumpMainWriter();

	/**
	 * close the resources of the given reader
	 */
	public void close(ResourceDumpReaderInterface dumpAccess);

}
