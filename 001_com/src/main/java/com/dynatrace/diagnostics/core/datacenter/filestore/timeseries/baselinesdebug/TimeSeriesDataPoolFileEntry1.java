/*
 * Serializes a list of time-series samples into a pool file and reads it back, as major version 1,
 * minor 0, of the entry format. Each list is a 4-byte count followed by one 16-byte record per
 * sample: a 4-byte measure offset, a 4-byte float value and an 8-byte timestamp. Measures are not
 * stored inline. serialize hands each measure reference to the emitter to get an offset, and
 * deserialize turns that offset back into a measure through the resolver, so both sides must read
 * and write the fields in the same order.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug;

import com.dynatrace.diagnostics.core.analytics.debugbaselines.UMITimeSeriesInstance;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.List;

/**
 * PoolEntry for TimeSeries Data
 *
 */
public class TimeSeriesDataPoolFileEntry1 extends PoolFileEntry<List<UMITimeSeriesInstance>, Long> {

	/**
	 * Both bounds of the minor version range are zero, so this entry reads only minor version 0.
	 */
	private final static int minMinorVersion = 0x0, maxMinorVersion = 0x0;

	protected TimeSeriesDataPoolFileEntry1(int minorFileVersion) throws UnsupportedVersionException {
		// The accepted minor range is 0 to 0, and the base class gets it together with the file's
		// actual minor version.
		super(new Range(minMinorVersion, maxMinorVersion), minorFileVersion);
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public List<UMITimeSeriesInstance> deserialize(BufferDispenserInterface<ReadableBufferInterface> pBuffer,
			PrimitiveResolverInterface pResolver, DeserializationOptions pDeserializationOptions) throws IOException {
		int size = pBuffer.nextBuffer(4).getInt();

		List<UMITimeSeriesInstance> currentInstances = New.ArrayList(size);
		// 4 * 4 * size is 16 bytes per sample, matching the int, float and long read below; for 3
		// samples this requests 48 bytes after the 4-byte count.
		ReadableBufferInterface infoBuffer = pBuffer.nextBuffer(4 * 4 * size);
		for (int i = 0; i < size; i++) {
			// The stored int is first mapped to a measure offset and only then resolved to a
			// MeasureReference, mirroring the two emitter calls in serialize.
			long measureOffset = pResolver.resolveMeasureOffset(infoBuffer.getInt());
			MeasureReference measureReference = pResolver.resolveMeasure(MeasureReference.class, measureOffset);
			// Only the measure reference survives storage, so the identifier is rebuilt around it
			// with an empty first argument.
			UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier("", measureReference);
			float value = infoBuffer.getFloat();
			long timestamp = infoBuffer.getLong();
			currentInstances.add(new UMITimeSeriesInstance(umi, value, timestamp));
		}
		return currentInstances;
	}

	@Override
	public void serialize(List<UMITimeSeriesInstance> pObject, BufferDispenserInterface<WriteableBufferInterface> pBuffer,
			PrimitiveEmitterInterface pEmitter) throws IOException {
		pBuffer.nextBuffer(4).putInt(pObject.size());
		WriteableBufferInterface infoBuffer = pBuffer.nextBuffer(4 * 4 * pObject.size());
		for (UMITimeSeriesInstance currentInstance : pObject) {
			infoBuffer.putInt(pEmitter.emitMeasureOffset(pEmitter.emitMeasure(currentInstance.getUmi().getMeasureReference())));
			// The value is narrowed to a 32-bit float, so what is read back is the float-rounded
			// value.
			infoBuffer.putFloat((float) currentInstance.getValue());
			infoBuffer.putLong(currentInstance.getTimestamp());
		}
	}

	@Override
	public long logicalToPhysicalOffset(Long pOffset) {
		// Only minor version 0 exists, and any other minor falls through the default label to the
		// same mapping.
		int minor = getEffectiveMinorVersion();
		switch (minor) {
		case 0:
		default:
			return NullEntries.correctLogicalToPhysical(pOffset);
		}
	}

	@Override
	public Long physicalToLogicalOffset(long pPhysical) {
		int minor = getEffectiveMinorVersion();
		switch (minor) {
		case 0:
		default:
			return NullEntries.correctPhysicalToLogical(pPhysical);
		}
	}

	@Override
	public Long nullOffset() {
		// Logical offset 0 stands for the null entry.
		return 0L;
	}

	public String defaultFileName() {
		return TimeSeriesDataPoolEntryFactory.getInstance().defaultFileName();
	}

	public static PoolFileEntryInterface<List<UMITimeSeriesInstance>, Long> forMinorVersion(int pMinorVersion)
			throws UnsupportedVersionException {
		return new TimeSeriesDataPoolFileEntry1(pMinorVersion);
	}

}
