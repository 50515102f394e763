/*
 * Encodes one time series index entry as a 12-byte record of three ints: the pool offset of its
 * measure, an offset and a count. Writing turns the entry's measure reference into an int offset
 * through the emitter. Reading maps the stored int back through resolveMeasureOffset and
 * resolveMeasure. Only minor version 0 of major version 1 exists, and records use 1-based logical
 * offsets with 0 as null.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesIndexEntry;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class TimeSeriesIndexPoolFileEntry1 extends PoolFileEntry<TimeSeriesIndexEntry, Integer>{

	static final int MIN_MINOR_VERSION = 0;
	static final int MAX_MINOR_VERSION = 0;
	/**
	 * Three 4-byte ints: measure offset, offset and count.
	 */
	static final int ENTRY_SIZE = 12;

	public TimeSeriesIndexPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(MIN_MINOR_VERSION, MAX_MINOR_VERSION), minorVersion);
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}
	@Override
	public int getMinorVersion() {
		return 0;
	}

	/**
	 * Field order must match serialize. The resolved measure is wrapped in a
	 * UniqueMeasureIdentifier, and the stored offset and count are returned unchanged.
	 */
	@Override
	public TimeSeriesIndexEntry deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, @SuppressWarnings("unused") DeserializationOptions options) throws IOException {
		final ReadableBufferInterface rbi = bdi.nextBuffer(ENTRY_SIZE);
		
		final MeasureReference measureReference = pri.resolveMeasure(MeasureReference.class,pri.resolveMeasureOffset(rbi.getInt()));
		final int offset = rbi.getInt();
		final int count = rbi.getInt();
		
		return new TimeSeriesIndexEntry(new UniqueMeasureIdentifier("",measureReference), offset, count);
	} 
	
	@Override
	public void serialize(TimeSeriesIndexEntry entry,
			BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei)
			throws IOException {
		// The measure is emitted and converted to its int offset before the 12-byte buffer is
		// requested and filled.
		final Integer measureOffset = pei.emitMeasureOffset(pei.emitMeasure(entry.getUmi().getMeasureReference()));
		
		final WriteableBufferInterface wbi = bdi.nextBuffer(ENTRY_SIZE);
		wbi.putInt(measureOffset);
		wbi.putInt(entry.getOffset());
		wbi.putInt(entry.getCount());
	}

	@Override
	public int entrySize() {
		return ENTRY_SIZE;
	}

	/**
	 * Entry 5 starts at (5 - 1) * 12 = 48. The long cast is applied before subtracting, so the
	 * product is computed in long.
	 */
	@Override
	public long logicalToPhysicalOffset(Integer offset) {
		return ((long)offset-1)*entrySize();
	}

	/**
	 * Byte 48 gives 48 / 12 + 1 = 5. With integer division, a position inside an entry, such as
	 * 50, also maps to 5.
	 */
	@Override
	public Integer physicalToLogicalOffset(long physicalOffset) {
		return ((int)(physicalOffset/entrySize()))+1;
	}

	@Override
	public Integer nullOffset() {
		return 0;
	}

	public String defaultFileName() {
		return TimeSeriesIndexPoolEntryFactory.getInstance().defaultFileName();
	}

	public static PoolFileEntryInterface<TimeSeriesIndexEntry, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new TimeSeriesIndexPoolFileEntry1(minorVersion);
	}
}
