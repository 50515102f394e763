/*
 * Writes a whole map from measure identifiers to percentiles sequences as one variable-length pool
 * entry, and reads it back. The layout is: an int map size; then for each key, an int measure
 * offset and an int percentiles count; then for each percentiles value, its marker heights and
 * marker positions, each with a length prefix, followed by fixed fields. Because lengths come
 * before the data they describe, deserialize asks the buffer dispenser for one piece at a time.
 * Serialize can size a single buffer per percentiles value from the arrays it already holds.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug;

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
import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.EnumUtils;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class PercentilesSequencesDataPoolFileEntry1 extends PoolFileEntry<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> {

	private static final int minVersion = 0;
	/**
	 * Both bounds are 0, so minor version 0 is the only layout this class accepts.
	 */
	private static final int maxVersion = 0;

	protected PercentilesSequencesDataPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(minVersion, maxVersion), minorVersion);
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	/**
	 * Minor version history:
	 * 0: initial version
	 */
	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver, DeserializationOptions options) throws IOException {

		// The first 4 bytes hold the number of map entries. A value of 0 leaves the loop unrun and
		// returns an empty map.
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(4);
		final int numPerc = buffer.getInt();
		Map<UniqueMeasureIdentifierInterface, PercentilesSequence> result = New.HashMap(numPerc);
		for (int iPerc=0; iPerc<numPerc; iPerc++) {

			// measure
			buffer = bufferDispenser.nextBuffer(8);
			final long measureReferenceId = primitiveResolver.resolveMeasureOffset(buffer.getInt());
			final MeasureReference measureReference = primitiveResolver.resolveMeasure(MeasureReference.class, measureReferenceId);
			final UniqueMeasureIdentifier key = new UniqueMeasureIdentifier("", measureReference);

			// percentilessequences
			final int numPercentiles = buffer.getInt();
			PercentilesSequence preferenceSequence = new PercentilesSequence();
			for (int iPercentiles=0; iPercentiles<numPercentiles; iPercentiles++) {

				// number of markerheights
				buffer = bufferDispenser.nextBuffer(4);
				final int numMarkerHeights = buffer.getInt();
				double[] markerHeights = new double[numMarkerHeights];
				
				// markerheights
				buffer = bufferDispenser.nextBuffer(4 * numMarkerHeights + 4);
				for (int iMarkerHeight=0; iMarkerHeight<numMarkerHeights; iMarkerHeight++) {
					markerHeights[iMarkerHeight] = buffer.getFloat();
				}
				
	            // number of markerpos
				final int numMarkerPos = buffer.getInt();
				int[] markerPos = new int[numMarkerPos];
				
				// markerpos
				buffer = bufferDispenser.nextBuffer(4*numMarkerPos + 4 + 4 + 4 + 8 + 4 + 4);
				for (int iMarkerPos=0; iMarkerPos<numMarkerPos; iMarkerPos++) {
					markerPos[iMarkerPos] = buffer.getInt();
				}
	            final int observCount = buffer.getInt();
				// min and max are stored as floats and widened back to double, so values keep only
				// float precision after a round trip.
				final double min = buffer.getFloat();
				final double max = buffer.getFloat();
				final long timestamp = buffer.getLong();
				final int granularityIndex = buffer.getInt();
				// Granularity is stored by ordinal, so reordering the GRANULARITY constants would
				// change what existing files decode to.
				final Percentiles.GRANULARITY granularity = EnumUtils.fromOrdinal(Percentiles.GRANULARITY.class, granularityIndex);
				final int measureid = buffer.getInt();

				// create object
				Percentiles percentiles = new Percentiles(false, markerHeights, markerPos, observCount, max, min);
				percentiles.setTimestamp(timestamp);
				percentiles.setMeasureid(measureid);
				percentiles.setGranularity(granularity);
				preferenceSequence.add(percentiles);
			}
			// The key is built from the resolved measure reference only, so the other key fields
			// are not taken from the file.
			result.put(key, preferenceSequence);
		}

		return result;
	}

	@Override
	public void serialize(Map<UniqueMeasureIdentifierInterface, PercentilesSequence> obj, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {

		// The map size is written first so deserialize knows how many key blocks follow.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(4); // size of map
		buffer.putInt(obj.size());

		for (Map.Entry<UniqueMeasureIdentifierInterface, PercentilesSequence> entry : obj.entrySet()) {

			final UniqueMeasureIdentifierInterface key = entry.getKey();

			// measure
			final MeasureReferenceInterface measureReference = key.getMeasureReference();
			final int measureReferenceId = primitiveEmitter.emitMeasureOffset(primitiveEmitter.emitMeasure(measureReference));
			// Each key gets 8 bytes: the measure offset, then the percentiles count written just
			// below.
			buffer = bufferDispenser.nextBuffer(8);
			buffer.putInt(measureReferenceId);

			// Percentilessequence
			final PercentilesSequence percentilesSequence = entry.getValue();
			// Sequences are written in sorted-list order, so deserialize adds them back in that
			// order.
			final List<Percentiles> list = percentilesSequence.getAsSortedList();
			final int numPercentiles = list.size();
			buffer.putInt(numPercentiles); // size of list
			
			for (Percentiles percentiles : list) {

				final double[] markerHeights = percentiles.getMarkerHeights();
				final int[] markerPos = percentiles.getMarkerPos();
				final int observCount = percentiles.getObservCount();
				final double min = percentiles.getMin(); 
				final double max = percentiles.getMax(); 

		            
				// length of markerheights
				buffer = bufferDispenser.nextBuffer(4 + 4 * markerHeights.length + 4 + 4*markerPos.length + 4 + 4 + 4 + 8 + 4 + 4);
				buffer.putInt(markerHeights.length);

				// markerheights
				for (double markerHeight : markerHeights) {
					// Heights are narrowed from double to float on write.
					buffer.putFloat((float) markerHeight);
				}
								
				// length of markerpos
				buffer.putInt(markerPos.length);


				// markerpos
				for (int pos : markerPos) {
					buffer.putInt(pos);
				}

	            // observcount
	            buffer.putInt(observCount);

				// min
				buffer.putFloat((float) min);

				// max
				buffer.putFloat((float) max);

				// timestamp
				buffer.putLong(percentiles.getTimestamp());

				// granularity
				Percentiles.GRANULARITY granularity = percentiles.getGranularity();
				// The enum ordinal is written; deserialize turns it back with
				// EnumUtils.fromOrdinal.
				buffer.putInt(granularity.ordinal());
				
	            // measureid
				buffer.putInt(percentiles.getMeasureid());
				
			}
		}
	}

	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		switch (getEffectiveMinorVersion()) {
			default:
				// Offset mapping is left entirely to NullEntries, the same for every minor
				// version.
				return NullEntries.correctLogicalToPhysical(logicalOffset);
		}
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		switch (getEffectiveMinorVersion()) {
			default:
				return NullEntries.correctPhysicalToLogical(physicalOffset);
		}
	}

	@Override
	public Long nullOffset() {
		// 0L is the offset this pool uses for the null entry.
		return 0L;
	}

	public String defaultFileName() {
		// Delegating to the factory keeps the entry's file name and the factory's file name the
		// same.
		return PercentilesSequencesDataPoolEntryFactory.getInstance().defaultFileName();
	}

	public static PoolFileEntryInterface<Map<UniqueMeasureIdentifierInterface, PercentilesSequence>, Long> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		// The constructor receives the requested minor version along with the accepted range 0..0.
		return new PercentilesSequencesDataPoolFileEntry1(minorVersion);
	}

}
