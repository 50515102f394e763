/*
 * Supplies the sampling-specific parts the shared main record writer needs: the Sampling_Main
 * signature, which SamplingMainRecordReader also reads with, and SamplingDumpMainRecord as the
 * record type.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io;

import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.io.AbstractDumpMainRecordWriter;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpMainRecord;

public class SamplingMainRecordWriter extends AbstractDumpMainRecordWriter {

	@Override
	protected FileHeader.FileSignature getFileSignature() {
		return FileHeader.FileSignature.Sampling_Main;
	}

	@Override
	protected Class<? extends DumpMainRecord> getMainRecordType() {
		return SamplingDumpMainRecord.class;
	}
}
