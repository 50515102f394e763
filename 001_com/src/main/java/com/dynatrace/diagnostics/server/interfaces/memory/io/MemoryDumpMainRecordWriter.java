/*
 * Supplies the memory dump specifics to the shared main-record writer base: the main-file
 * signature, the MemoryDumpMainRecord type and the memory dump serialization factory. These match
 * what MemoryDumpMainRecordReader checks and uses when it reads the main file back.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory;

public class MemoryDumpMainRecordWriter extends AbstractDumpMainRecordWriter {

	@Override
	protected FileHeader.FileSignature getFileSignature() {
		return FileHeader.FileSignature.MemoryDump_Main;
	}

	@Override
	protected Class<? extends DumpMainRecord> getMainRecordType() {
		return MemoryDumpMainRecord.class;
	}

	/**
	 * Returns the factory from MemoryDumpSerializationFactory.getInstance, the same call the
	 * reader uses to pick serializers by file version.
	 */
	@Override
	public CommonSerializationFactory <? extends DumpEmitterInterface, ? extends DumpResolverInterface> getFactory() {
		return MemoryDumpSerializationFactory.getInstance();
	}

}
