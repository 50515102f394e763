/*
 * Converts MethodApiMapEntry objects to and from variable-length pool records. Each record has a
 * 10-byte header (map id, method record reference, count n) followed by n int references into the
 * API descriptor pool. On read, the header and the reference block are taken as two separate
 * buffers, and each reference is resolved to its descriptor's API index. On write, each API index
 * is looked up in APICenter, and an unregistered index is written as the default API. Only minor
 * version 1 can be read, and offsets go through the NullEntries correction, with 0 as the null
 * offset.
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
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.api.APICenter;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMapEntry;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Serializes and deserializes a {@link MethodApiMapEntry} into/from a methodApiMapEntries file.<br>
 * Uses major version 1 and minor version 1.<br>
 * <br><code>
 * MethodApiMap entry:<br>
 * Size: 10 + n * 4 bytes<br>
 * Content: map id (4byte, int), record (4byte, int), number of api descriptors n (2byte, short), api descriptors (n * 4 byte ints, referencing pool of api descriptors)</code>
 * 
 */

public final class MethodApiMapEntryPoolEntry1 extends PoolFileEntry<MethodApiMapEntry, Integer> {

	private static final int majorVersion = 1;
	
	private static final int minorVersion = 1;

    private static final String fileNamePrefix = "methodApiMapEntries";
	
	static MethodApiMapEntryPoolEntry1 create(int effectiveMinorVersion) throws UnsupportedVersionException {
		return new MethodApiMapEntryPoolEntry1(effectiveMinorVersion);
	}
	
	MethodApiMapEntryPoolEntry1(int effectiveMinorVersion) throws UnsupportedVersionException {
		super(new Range(0, 1), effectiveMinorVersion);
	}

	@Override
	public int getMajorVersion() {
		return MethodApiMapEntryPoolEntry1.majorVersion;
	}

	@Override
	public int getMinorVersion() {
		return MethodApiMapEntryPoolEntry1.minorVersion;
	}

	@Override
	public MethodApiMapEntry deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver, DeserializationOptions options)
        throws IOException {
        switch (getEffectiveMinorVersion()) {
             case 1:
                 return deserializeEntry(bufferDispenser, primitiveResolver);
             default:
                 throw new UnsupportedVersionException("unknown method api map file version: " + getEffectiveMinorVersion());
         }
    }
	
	private MethodApiMapEntry deserializeEntry(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver)
            throws IOException {
    	
    	// The header is 4 (map id) + 4 (method record reference) + 2 (count) = 10 bytes.
    	ReadableBufferInterface bi = bufferDispenser.nextBuffer(10);
    	int mapId = bi.getInt();
    	MethodRecord record = primitiveResolver.resolveMethodRecord(bi.getInt());
    	// The count is stored as a short, the same width serialize writes.
    	short numAPIIds = bi.getShort();
    	
    	int[] apiIds = new int[numAPIIds];
    	
    	// The second buffer covers exactly the references. For example, n = 3 needs 12 bytes,
    	// giving a record of 10 + 12 = 22 bytes.
    	ReadableBufferInterface intsBI = bufferDispenser.nextBuffer(numAPIIds * 4);
    	
    	for (short i = 0; i < numAPIIds; ++i) {
    		// Each stored int is a pool reference, not an API index. The index is taken from the
    		// resolved descriptor, so an index in memory may differ from the number on disk.
    		APIDescriptor descriptor = primitiveResolver.resolveApiDescriptor(intsBI.getInt());
    		apiIds[i] = descriptor.getApiIndex();
    	}
    	
    	return new MethodApiMapEntry(mapId, record, apiIds);
	}

	@Override
	public void serialize(MethodApiMapEntry itemToWrite, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
		throws IOException {
		int[] apiIds = itemToWrite.getApiIds();
		// The length is narrowed to short to fit the 2-byte count field read back by deserialize.
		short numberOfApis = (short)apiIds.length;
		// Header and references are written into one buffer sized 10 + 4 × n. For example, 2 APIs
		// give 18 bytes.
		WriteableBufferInterface bi = bufferDispenser.nextBuffer(10 + numberOfApis * 4);
		bi.putInt(itemToWrite.getMapId());
		bi.putInt(primitiveEmitter.emitMethodRecord(itemToWrite.getRecord()));
		bi.putShort(numberOfApis);
		
		for (short i = 0; i < numberOfApis; ++i) {
			// The in-memory value is an API index. It is turned back into a descriptor so the
			// emitter can return that descriptor's pool reference.
			APIDescriptor apiDescriptor = APICenter.getAPI(apiIds[i]);
			if (apiDescriptor != null) {
				bi.putInt(primitiveEmitter.emitApiDescriptor(apiDescriptor));
			} else {
				// no descriptor registered for this api id, fall back to the default api
				bi.putInt(primitiveEmitter.emitApiDescriptor(APICenter.DEFAULT_API));
			}
		}
		
	}

	@Override
	public long logicalToPhysicalOffset(Integer logicalOffset) {
		switch(getEffectiveMinorVersion()) {
		default:
			// Each minor version applies the same NullEntries logical-to-physical correction.
			return NullEntries.correctLogicalToPhysical(logicalOffset);
		}
	}

	@Override
	public Integer physicalToLogicalOffset(long physicalOffset) {
		switch(getEffectiveMinorVersion()) {
		default:
			// The physical offset is narrowed to int before the correction is reversed.
			return NullEntries.correctPhysicalToLogical((int)physicalOffset);
		}
	}

	public String defaultFileName() {
	    return fileNamePrefix + fileSuffix();
	}

    @Override
    public Integer nullOffset() {
        return 0;
    }
}
