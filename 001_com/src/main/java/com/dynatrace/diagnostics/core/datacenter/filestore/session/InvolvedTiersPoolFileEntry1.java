/*
 * Stores each InvolvedTiers value as a count followed by pairs of tier key references, one pair
 * per edge. The tier keys themselves are written to their own pool through the session emitter. On
 * reading, each pair is resolved back into a TierEdge and the list is turned into an InvolvedTiers
 * value.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierEdge;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class InvolvedTiersPoolFileEntry1 extends PoolFileEntry<InvolvedTiers, Long> {

	private static final int version = 1;


	public InvolvedTiersPoolFileEntry1(int effectiveMinorVersion) throws UnsupportedVersionException {
		// The range and the effective minor version go to the base entry. The minor version is
		// what deserialize switches on.
		super(new Range(0, 1), effectiveMinorVersion);
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return version;
	}

	@Override
	public InvolvedTiers deserialize(
			BufferDispenserInterface<ReadableBufferInterface> ridb,
			PrimitiveResolverInterface primitiveResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		// Every minor version falls to the default branch, so all of them are read with the same
		// layout.
		switch(getEffectiveMinorVersion()){
			default :
				return readTiers(ridb, (FileSessionPrimitiveResolverInterface) primitiveResolver);
		}

	}

	private InvolvedTiers readTiers(BufferDispenserInterface<ReadableBufferInterface> ridb, FileSessionPrimitiveResolverInterface primitiveResolver) throws IOException {
		// Each edge takes two 4-byte ints, so the pair block is size × 8 bytes: 3 edges mean
		// reading 24 bytes after the count.
		int size = ridb.nextBuffer(4).getInt();
		ReadableBufferInterface buffer = ridb.nextBuffer(size * 4 * 2);
		ArrayList<TierEdge> result = new ArrayList<TierEdge>();
		for(int i =0; i<size; i++){
			result.add(new TierEdge(primitiveResolver.resolveTierKey(buffer.getInt()), primitiveResolver.resolveTierKey(buffer.getInt())));
		}
		return InvolvedTiers.create(result);
	}

	@Override
	public void serialize(InvolvedTiers serializeMe,
			BufferDispenserInterface<WriteableBufferInterface> wbb,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		FileSessionPrimitiveEmitterInterface emitter = (FileSessionPrimitiveEmitterInterface) primitiveEmitter;
		Collection<TierEdge> edges = serializeMe.getEdges();
		// The buffer is sized up front as 4 bytes for the count plus 8 per edge; 3 edges take 28
		// bytes. Each edge's two tier keys are pooled as they are written.
		WriteableBufferInterface buffer = wbb.nextBuffer(4 + edges.size()*4*2);
		buffer.putInt(edges.size());
		for(TierEdge e : edges){
			buffer.putInt(emitter.emitTierKey(e.getValue1()));
			buffer.putInt(emitter.emitTierKey(e.getValue2()));
		}
	}

	@Override
	public long logicalToPhysicalOffset(Long offset) {
		return NullEntries.correctLogicalToPhysical(offset);
	}

	@Override
	public Long physicalToLogicalOffset(long offset) {
		return NullEntries.correctPhysicalToLogical(offset);
	}

	@Override
	public Long nullOffset() {
		// Zero is the null reference for this pool, matching the value checkReference accepts for
		// a null object.
		return 0L;
	}

	public String defaultFileName() {
		return InvolvedTiersPoolEntryFactory.instance().defaultFileName();
	}

}
