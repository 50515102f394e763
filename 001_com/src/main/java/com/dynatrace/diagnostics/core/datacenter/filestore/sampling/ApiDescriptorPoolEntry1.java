/*
 * Converts APIDescriptor objects to and from 11-byte pool records. Each record holds an 8-byte
 * string reference to the API name followed by three boolean flags. On read, the name is resolved
 * through the primitive resolver, and the descriptor built from it is looked up in APICenter so
 * the registered instance is returned. Logical and physical offsets are converted through
 * NullEntries. Logical offset 0 stands for the null entry.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.sampling;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.global.transactionsampling.api.APICenter;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class ApiDescriptorPoolEntry1 extends PoolFileEntry<APIDescriptor, Integer> {

	final static int majorVersion = 1;

	final static int minorVersion = 1;

	static ApiDescriptorPoolEntry1 create(int effectiveMinorVersion) throws UnsupportedVersionException {
		return new ApiDescriptorPoolEntry1(effectiveMinorVersion);
	}

	ApiDescriptorPoolEntry1(int effectiveMinorVersion) throws UnsupportedVersionException {
		// The declared minor-version range is 0..1. deserialize still reads only minor version 1.
		super(new Range(0, 1), effectiveMinorVersion);
	}

	@Override
	public int getMajorVersion() {
		return ApiDescriptorPoolEntry1.majorVersion;
	}

	@Override
	public int getMinorVersion() {
		return ApiDescriptorPoolEntry1.minorVersion;
	}

	@Override
	public APIDescriptor deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver, DeserializationOptions options)
        throws IOException {
        // Minor version 0 passes the range check in the constructor but still fails here with
        // UnsupportedVersionException.
        switch (getEffectiveMinorVersion()) {
             case 1:
                 return deserializeDescriptor(bufferDispenser, primitiveResolver);
             default:
                 throw new UnsupportedVersionException("unknown method api map file version: " + getEffectiveMinorVersion());
         }
    }

	/**
	 * Reads an {@link APIDescriptor} from the buffer and returns the instance registered at the {@link APICenter}.
	 */
	private APIDescriptor deserializeDescriptor(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver)
			throws IOException {

		// 11 bytes = 8 for the long string reference + 3 × 1 for the flags, matching what
		// serialize writes.
		ReadableBufferInterface bi = bufferDispenser.nextBuffer(11);
		// Java evaluates arguments left to right, so the reads happen in the written order: name
		// reference, suppression flag, generated flag, custom flag. Reordering these arguments
		// would misread the record.
		return APICenter.getAPI(APICenter.createAPIDescriptor(primitiveResolver.resolveString(bi.getLong()), bi.getBoolean(), bi.getBoolean(), bi.getBoolean()));

	}

	@Override
	public void serialize(APIDescriptor itemToWrite, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
		throws IOException {
		WriteableBufferInterface bi = bufferDispenser.nextBuffer(11);
		// The API name is stored indirectly as the long reference returned by the emitter, not as
		// inline text.
		bi.putLong(primitiveEmitter.emitString(itemToWrite.getApi()));
		bi.putBoolean(itemToWrite.allowsAPISuppression());
		bi.putBoolean(itemToWrite.isGeneratedApi());
		bi.putBoolean(itemToWrite.isCustomApi());
	}

	@Override
	public long logicalToPhysicalOffset(Integer logicalOffset) {
		switch (getEffectiveMinorVersion()) {
			default:
				// Every minor version uses the same NullEntries correction when turning a logical
				// index into a byte position.
				return NullEntries.correctLogicalToPhysical(logicalOffset);
		}
	}

	@Override
	public Integer physicalToLogicalOffset(long physicalOffset) {
		switch (getEffectiveMinorVersion()) {
			default:
				// The physical offset is narrowed to int before correction, so only offsets that
				// fit in an int map back correctly.
				return NullEntries.correctPhysicalToLogical((int) physicalOffset);
		}
	}

	public String defaultFileName() {
		return "methodApiMaps" + fileSuffix();
	}

	@Override
	public Integer nullOffset() {
		return 0;
	}

}
