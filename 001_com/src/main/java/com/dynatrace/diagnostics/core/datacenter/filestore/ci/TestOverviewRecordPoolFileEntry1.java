/*
 * Pool-file codec for test overview records. All of the byte layout lives in the inherited
 * CIBasePoolFileEntry helpers, and this class only routes to them. Instances come from
 * forMinorVersion, which the overview record factory calls for major version 1, and the file name
 * is taken from that factory's singleton so both report the same name.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci;

import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class TestOverviewRecordPoolFileEntry1 extends
		CIBasePoolFileEntry<TestOverviewRecord> {
	
	public TestOverviewRecordPoolFileEntry1(int majorVersion) throws UnsupportedVersionException {
		super(majorVersion);
	}

	@Override
	public void serialize(TestOverviewRecord object,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// Writing is done entirely by the base class overload for TestOverviewRecord, using the
		// same dispenser and emitter.
		super.serialize(object, bufferDispenser, primitiveEmitter);
	}

	@Override
	public TestOverviewRecord deserialize(
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		// The deserialization options are ignored; reading depends only on the dispenser, the
		// resolver and the base class version.
		return super.deserializeTestOverviewRecord(bufferDispenser, primitiveResolver);
	}
	
	public static PoolFileEntryInterface<TestOverviewRecord, Long> forMinorVersion(
			int minorVersion) throws UnsupportedVersionException {
		return new TestOverviewRecordPoolFileEntry1(minorVersion);
	}
	
	public String defaultFileName() {
		return TestOverviewRecordPoolEntryFactory.getInstance().defaultFileName();
	}

}
