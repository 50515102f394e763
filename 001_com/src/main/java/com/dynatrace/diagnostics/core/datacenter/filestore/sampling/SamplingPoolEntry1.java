/*
 * Writes and reads one sampling-pool entry, a list of stack slices. serialize emits each frame's
 * method record through the primitive emitter and stores the int reference it returns; deserialize
 * resolves those references back through the primitive resolver and rebuilds the
 * instrumented-frame flags as a bit set. The field order in both methods must match. References to
 * entries go through NullEntries, with 0 as the null reference.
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
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the sampling pool: the number of slices as an int (-1 for null), then per slice its
 * thread state, tick count, offset of the first differing frame and number of frames, and per
 * frame the reference of its method record and whether the method is instrumented.
 */
public class SamplingPoolEntry1 extends PoolFileEntry<List<ResolvedSlice>, Long> {

	/**
	 * Package-visible so SamplingPoolEntryFactory can use it as its default and only accepted
	 * major version.
	 */
	static final int MAJOR_VERSION = 1;

	private static final int MINOR_VERSION = 0;

	public SamplingPoolEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range<Integer>(MINOR_VERSION, MINOR_VERSION), minorVersion);
	}

	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	@Override
	public List<ResolvedSlice> deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		// -1 was written for a null list, so any negative count gives null; 0 gives an empty list.
		int count = bufferDispenser.nextBuffer(4).getInt();
		if (count < 0) {
			return null;
		}
		List<ResolvedSlice> slices = new ArrayList<ResolvedSlice>(count);
		for (int i = 0; i < count; i++) {
			// Slice header of 13 bytes: thread state 1, tick count 8, first differing frame offset
			// 2, frame count 2.
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8 + 2 + 2);
			byte threadState = buffer.get();
			long tickCount = buffer.getLong();
			short previousSliceDiff = buffer.getShort();
			short frames = buffer.getShort();
			MethodRecord[] stack = new MethodRecord[frames];
			// The bit set is created only once a frame is flagged, sized by the frame count, so a
			// slice without instrumented frames gets null.
			OpenBitSet instrumented = null;
			for (int j = 0; j < frames; j++) {
				// Each frame is 5 bytes: method record reference 4 and instrumented flag 1. A
				// slice with 3 frames takes 13 + 15 = 28 bytes, and a list holding just that slice
				// 32 with its count.
				buffer = bufferDispenser.nextBuffer(4 + 1);
				stack[j] = primitiveResolver.resolveMethodRecord(Integer.valueOf(buffer.getInt()));
				if (buffer.get() != 0) {
					if (instrumented == null) {
						instrumented = new OpenBitSet(frames);
					}
					instrumented.set(j);
				}
			}
			slices.add(new ResolvedSlice(threadState, tickCount, previousSliceDiff, stack, instrumented));
		}
		return slices;
	}

	@Override
	public void serialize(List<ResolvedSlice> slices, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		bufferDispenser.nextBuffer(4).putInt(slices == null ? -1 : slices.size());
		if (slices == null) {
			return;
		}
		for (ResolvedSlice slice : slices) {
			// The frame count is a short both in the slice and on disk.
			short frames = slice.getStackElementCount();
			WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8 + 2 + 2);
			buffer.put(slice.threadState);
			buffer.putLong(slice.tickCount);
			buffer.putShort(slice.previousSliceDiff);
			buffer.putShort(frames);
			for (int j = 0; j < frames; j++) {
				Integer methodRecord = primitiveEmitter.emitMethodRecord(slice.stack[j]);
				buffer = bufferDispenser.nextBuffer(4 + 1);
				buffer.putInt(methodRecord.intValue());
				// Instrumented frames are stored as 1, others as 0; the reader treats any nonzero
				// byte as set.
				buffer.put((byte) (slice.isInstrumented(j) ? 1 : 0));
			}
		}
	}

	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		return NullEntries.correctLogicalToPhysical(logicalOffset.longValue());
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		return NullEntries.correctPhysicalToLogical(physicalOffset);
	}

	@Override
	public Long nullOffset() {
		return Long.valueOf(0L);
	}
}
