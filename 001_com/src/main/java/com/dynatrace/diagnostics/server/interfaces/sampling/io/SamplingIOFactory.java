/*
 * Creates the readers and writers for sampling dumps. The static helpers open a SamplingReader
 * over a session directory or build a writer for a new main record. The instance methods serve the
 * shared resource dump interface: they supply main record readers and writers and close readers.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.DecloakFactory;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpIOFactoryInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.ResourceDumpReaderInterface;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpMainRecord;

import java.io.File;
import java.io.IOException;

public class SamplingIOFactory implements ResourceDumpIOFactoryInterface {

	public static SamplingReader getReader(File sessionPath, DecloakFactory decloaker) {
		return new SamplingReader(sessionPath, decloaker);
	}

	public static SamplingWriter createInitializedWriter(SamplingDumpMainRecord mainRecord
			, StoredSessionManagerInterface sessionManager)
			throws IOException {
		SamplingWriter writer = new SamplingWriter(mainRecord, sessionManager);
		// The writer is registered as a processing session before it is handed out. If
		// registration throws an IOException, no writer is returned.
		writer.registerProcessingSession();
		return writer;
	}

	@Override
	public SamplingMainRecordReader createResourceDumpMainReader() {
		return new SamplingMainRecordReader();
	}

	@Override
	public void close(ResourceDumpReaderInterface reader) {
		// A null reader is ignored, so callers can close without checking first.
		if (reader != null) {
			reader.close();
		}
	}

	@Override
	public SamplingMainRecordWriter createResourceDumpMainWriter() {
		return new SamplingMainRecordWriter();
	}

}
