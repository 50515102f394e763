package com.dynatrace.diagnostics.server.interfaces.thread.io;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.DecloakFactory;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpMainRecord;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;

/**
 * @see ResourceDumpIOFactoryInterface
 */
public class ThreadDumpIOFactory implements ResourceDumpIOFactoryInterface {
	/**
	 * @param location
	 * @return ThreadDumpReader
	 * It's responsibility of the caller to close the ThreadDumpReader
	 */
	public static ThreadDumpReader getReader(File location, DecloakFactory decloakFactory) {
		// The caller owns the returned reader and must close it, for example through
		// close(ResourceDumpReaderInterface).
		return new ThreadDumpReader(location, decloakFactory);
	}
	
	/**
	 * Creates a writer and registers its processing session.
	 * 
	 * @param version
	 * @param mainRecord
	 * @return the registered writer
	 * @throws IOException 
	 */
	public static ThreadDumpWriter getInitializedWriter(Version version, ThreadDumpMainRecord mainRecord, StoredSessionManagerInterface ssmi) throws IOException {

		ThreadDumpWriter writer = new ThreadDumpWriter(version, mainRecord, ssmi);
		// Registration happens before the writer is returned. If it throws IOException, no writer
		// reaches the caller.
		writer.registerProcessingSession();
		return writer;
	}
	
	/**
	 * @return a ready-to-use ThreadDumpMainRecordReader
	 */
	@Override
	public ThreadDumpMainRecordReader createResourceDumpMainReader() {
		// A new reader is returned on each call because the reader keeps the write version of the
		// last file it read.
		return new ThreadDumpMainRecordReader();
	}

	@Override
	public void close(ResourceDumpReaderInterface rdri) {
		// Null is accepted, so a caller can pass a reader whose creation failed.
		if (rdri != null) {
			rdri.close();
		}
	}

	@Override
	public ThreadDumpMainRecordWriter createResourceDumpMainWriter() {
		return new ThreadDumpMainRecordWriter();
	}
}
