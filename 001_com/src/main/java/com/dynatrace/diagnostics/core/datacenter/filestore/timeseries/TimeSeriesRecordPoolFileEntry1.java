/*
 * Reads and writes one statistical record per fixed-size slot in a pool file, in three layouts
 * picked by the effective minor version (0, 1, or anything else). Each layout first stores the
 * measure as an int offset, obtained on write through the primitive emitter and turned back into a
 * measure reference on read through the primitive resolver. Then come min, max, sum, count and
 * timestamp. Because every slot in one layout has the same size, logical slot numbers convert to
 * byte offsets by plain multiplication, with slot 0 kept as the null entry.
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
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.logging.Logger;

public class TimeSeriesRecordPoolFileEntry1 extends PoolFileEntry<AssignedStatisticalRecord, Integer> {

	private static Logger logger = Logger.getLogger(TimeSeriesRecordPoolFileEntry1.class.getName());

	/**
	 * The accepted minor versions run from minVersion to maxVersion inclusive; both bounds go to
	 * the base class in the constructor.
	 */
	static final int minVersion = 0;
	static final int maxVersion = 2;

	/**
	 * 4 + 8 + 8 + 8 + 8 + 8 + 4 = 48 bytes.
	 */
	final static int entrySizeMinor0 = 4 /*measureId*/ + 8/*min*/ + 8/*max*/ + 8/*sum*/ + 8/*count*/ + 8/*timestamp*/ + 4/*granularity*/;

	/**
	 * same as minor version 0 but 8 byte smaller - no more granularity inside, count as int
	 */
	final static int entrySizeMinor1 = 4 /*measureId*/ + 8/*min*/ + 8/*max*/ + 8/*sum*/ + 4/*count*/ + 8/*timestamp*/;

	/**
	 * same as minor version 1 but float instead of double - therefore 12 byte smaller
	 */
	final static int entrySizeDefault = 4 /*measureId*/ + 4/*min*/ + 4/*max*/ + 4/*sum*/ + 4/*count*/ + 8/*timestamp*/;


	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 2;
	}

    public TimeSeriesRecordPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
        // The range 0..2 and the requested minor version go to the base class, which is where the
        // declared UnsupportedVersionException comes from.
        super(new Range(minVersion, maxVersion), minorVersion);
    }

	@Override
	public int entrySize() {
		// Minor 0 gives 48 bytes and minor 1 gives 40. Every other effective version, including 2,
		// gives 28. Deserialize, serialize and both offset conversions rely on this value, so it
		// must match the bytes each layout reads and writes.
		switch (getEffectiveMinorVersion()) {
			case 0:
				return entrySizeMinor0;
			case 1:
				return entrySizeMinor1;
		}
		return entrySizeDefault;
	}

	@Override
	public AssignedStatisticalRecord deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver, DeserializationOptions options) throws IOException {
		switch (getEffectiveMinorVersion()) {
			case 0:
				// The field reads below must keep the order of serialize's minor 0 case: id, min,
				// max, sum, count (stored as double), timestamp, and a trailing int. Any change
				// shifts every later field.
				ReadableBufferInterface buffer0 = bufferDispenser.nextBuffer(entrySizeMinor0);
				final int measureReferenceId0 = buffer0.getInt();
				final MeasureReference measureReference0 = primitiveResolver.resolveMeasure(MeasureReference.class, primitiveResolver.resolveMeasureOffset(measureReferenceId0));
				final double min0 = buffer0.getDouble();
				final double max0 = buffer0.getDouble();
				final double sum0 = buffer0.getDouble();
				final double countDouble0 = buffer0.getDouble();
				final long timestamp0 = buffer0.getLong();
				buffer0.getInt(); // old granularity, not used anymore
				// Minor 0 stores the count as a double; the cast truncates it, so 3.0 becomes 3.
				int count0 = (int) countDouble0;

				// count above 0 means valid TimeSeriesRecord
				DefaultTimeSeriesRecord record0 = null;
				// A count of 0 or less yields an AssignedStatisticalRecord with a null record. The
				// minor 1 and default layouts always build a record.
				if (count0 > 0) {
					// Values stored as doubles are narrowed to float here, so precision beyond
					// float is lost on read.
					record0 = new DefaultTimeSeriesRecord((float) min0, (float) max0, (float) sum0, count0, timestamp0);
				}
				return new AssignedStatisticalRecord(new UniqueMeasureIdentifier("", measureReference0), record0);
			case 1:
				ReadableBufferInterface buffer1 = bufferDispenser.nextBuffer(entrySizeMinor1);
				final long measureReferenceId1 = primitiveResolver.resolveMeasureOffset(buffer1.getInt());
				final MeasureReference measureReference1 = primitiveResolver.resolveMeasure(MeasureReference.class, measureReferenceId1);
				final double min1 = buffer1.getDouble();
				final double max1 = buffer1.getDouble();
				final double sum1 = buffer1.getDouble();
				final int count1 = buffer1.getInt();
				final long timestamp1 = buffer1.getLong();

				// Unlike minor 0, there is no count check, so a record is built even when the
				// count is 0.
				DefaultTimeSeriesRecord record1 = new DefaultTimeSeriesRecord((float) min1, (float) max1, (float) sum1, count1, timestamp1);
				return new AssignedStatisticalRecord(new UniqueMeasureIdentifier("", measureReference1), record1);
			default:
				ReadableBufferInterface buffer2 = bufferDispenser.nextBuffer(entrySizeDefault);
				final long measureReferenceId2 = primitiveResolver.resolveMeasureOffset(buffer2.getInt());
				final MeasureReference measureReference2 = primitiveResolver.resolveMeasure(MeasureReference.class, measureReferenceId2);
				final float minf2 = buffer2.getFloat();
				final float maxf2 = buffer2.getFloat();
				final float sumf2 = buffer2.getFloat();
				final int count2 = buffer2.getInt();
				final long timestamp2 = buffer2.getLong();

				DefaultTimeSeriesRecord record2 = new DefaultTimeSeriesRecord(minf2, maxf2, sumf2, count2, timestamp2);
				return new AssignedStatisticalRecord(new UniqueMeasureIdentifier("", measureReference2), record2);
		}
	}

	@Override
	public void serialize(AssignedStatisticalRecord obj, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// The measure is looked up before the switch because every layout writes its offset first.
		MeasureReferenceInterface measureReference = (obj).getUniqueMeasureIdentifier().getMeasureReference();
		switch (getEffectiveMinorVersion()) {
			case 0:
				WriteableBufferInterface bufferMinor0 = bufferDispenser.nextBuffer(entrySizeMinor0);
				// emitMeasure registers the measure, and emitMeasureOffset turns the result into
				// the int that deserialize hands back to resolveMeasureOffset.
				bufferMinor0.putInt(primitiveEmitter.emitMeasureOffset(primitiveEmitter.emitMeasure(measureReference)));
				StatisticalRecord recordMinor0 = obj.getStatisticalRecord();
				bufferMinor0.putDouble(recordMinor0.getMin());
				bufferMinor0.putDouble(recordMinor0.getMax());
				bufferMinor0.putDouble(recordMinor0.getSum());
				bufferMinor0.putDouble(recordMinor0.getCount());
				bufferMinor0.putLong(recordMinor0.getTimestamp());
				// The trailing int is written as 0 only to fill the 48-byte minor 0 slot, so
				// deserialize can skip it.
				bufferMinor0.putInt(0); // old granularity, not used anymore
				break;
			case 1:
				WriteableBufferInterface buffer0 = bufferDispenser.nextBuffer(entrySizeMinor1);
				buffer0.putInt(primitiveEmitter.emitMeasureOffset(primitiveEmitter.emitMeasure(measureReference)));
				StatisticalRecord statisticalRecord0 = obj.getStatisticalRecord();
				buffer0.putDouble(statisticalRecord0.getMin());
				buffer0.putDouble(statisticalRecord0.getMax());
				buffer0.putDouble(statisticalRecord0.getSum());
				buffer0.putInt(statisticalRecord0.getCount());
				buffer0.putLong(statisticalRecord0.getTimestamp());
				break;
			default:
				// This default layout covers minor 2 and writes min, max and sum as floats,
				// matching the 28-byte entry size.
				WriteableBufferInterface buffer2 = bufferDispenser.nextBuffer(entrySizeDefault);
				buffer2.putInt(primitiveEmitter.emitMeasureOffset(primitiveEmitter.emitMeasure(measureReference)));
				StatisticalRecord statisticalRecord2 = obj.getStatisticalRecord();
				buffer2.putFloat(statisticalRecord2.getMin());
				buffer2.putFloat(statisticalRecord2.getMax());
				buffer2.putFloat(statisticalRecord2.getSum());
				buffer2.putInt(statisticalRecord2.getCount());
				buffer2.putLong(statisticalRecord2.getTimestamp());
				break;
		}

	}



	@Override
	public long logicalToPhysicalOffset(final Integer logicalOffset) {
		switch (getEffectiveMinorVersion()) {
			default:
				// Logical slots start at 1 because slot 0 is the null entry. The cast to long
				// happens before the multiplication, so large slot numbers do not overflow int.
				// Example with 28-byte entries: logical 3 maps to (3 - 1) * 28 = 56.
				return (long) (logicalOffset - 1/*because entry 0 is the null entry*/) * entrySize();
		}
	}

	@Override
	public Integer physicalToLogicalOffset(final long physicalOffset) {
		switch (getEffectiveMinorVersion()) {
			default:
				// The assert checks that the offset lands on a slot boundary, and it only runs
				// when assertions are enabled. Example: 56 / 28 + 1 = 3, the inverse of
				// logicalToPhysicalOffset.
				assert physicalOffset % entrySize() == 0;
				return (int)(physicalOffset / entrySize()) + 1/*because entry 0 is the null entry*/;
		}
	}

	public static PoolFileEntryInterface<AssignedStatisticalRecord, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		// A new entry is created per call, bound to the given minor version.
		return new TimeSeriesRecordPoolFileEntry1(minorVersion);
	}

    public String defaultFileName() {
        // The name comes from the factory, so the entry and its factory always report the same
        // file name.
        return TimeSeriesRecordPoolEntryFactory.getInstance().defaultFileName();
    }

	@Override
    public Integer nullOffset() {
        // 0 is the null slot that the -1/+1 shift in the offset conversions skips over.
        return 0;
    }
}
