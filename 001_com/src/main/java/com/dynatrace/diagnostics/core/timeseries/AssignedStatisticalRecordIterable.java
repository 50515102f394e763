/*
 * Splits an export over a list of measure identifiers and a time range into batches. Each batch is
 * fetched from the record provider for one group of identifiers and one time frame. Frames advance
 * through the range for the current group; when the range end is reached, the frame restarts at
 * the range start and the next group begins. The cursor lives in fields of this Iterable, so every
 * iterator returned by iterator() shares it, and the batches can be walked only once.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

public class AssignedStatisticalRecordIterable implements Iterable<Iterable<AssignedStatisticalRecord>> {

	Logger logger = LoggerFactory.make();
	
	List<UniqueMeasureIdentifierInterface> measureIdentifiers;
	long rangeStart;
	long rangeEnd;
	TimeSeriesRecordProvider recordProvider;

	IntegerDebugProperty umiGroupSizeProperty = 
		DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.server.umiGroupsizeForSessionExport", 100000);

	IntegerDebugProperty batchSizeProperty = 
		DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.server.sessionExportTimeFrameBatchSize", 7 * 24);
	
	int umiGroupSize = umiGroupSizeProperty.getValue();
	/**
	 * The batch property is in hours: the default of 7*24 gives 168 h, which is 604,800,000 ms per
	 * frame.
	 */
	long timeFrameMillis = batchSizeProperty.getValue() * 60L * 60L * 1000L;
	int umiIndex = 0;
	long currentFrameStart = 0;
	long initialFrameStart = 0;
	int umiCount = 0;
	long frameEndLimit = 0;
	boolean hasMoreBatches = true;
		
	public AssignedStatisticalRecordIterable(TimeSeriesRecordProvider recordProvider, List<UniqueMeasureIdentifierInterface> measureIdentifiers, long rangeStart, long rangeEnd) {
		this.recordProvider = recordProvider;
		this.measureIdentifiers = measureIdentifiers;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		currentFrameStart = rangeStart;
		umiCount = measureIdentifiers.size();
		frameEndLimit = rangeEnd;
		initialFrameStart = rangeStart;
	}
	
	private boolean hasMoreBatches() {
		return hasMoreBatches;
	}
	
	private Iterable<AssignedStatisticalRecord> nextBatch() {
		// For example, 250,000 identifiers with a group size of 100,000 give the groups
		// [0,100000), [100000,200000) and [200000,250000).
		int nextUmi = Math.min(umiIndex + umiGroupSize, umiCount);
		long currentFrameEnd = Math.min(currentFrameStart + timeFrameMillis, frameEndLimit);
		logger.info("getting umis " + umiIndex + " - " + nextUmi + " of " + umiCount + " and time frame " + currentFrameStart + " - " + currentFrameEnd);
		// subList returns a view backed by measureIdentifiers, so that list must not change
		// structurally while batches are taken.
		Iterable<AssignedStatisticalRecord> result = recordProvider.getIterable(measureIdentifiers.subList(umiIndex, nextUmi), currentFrameStart, currentFrameEnd);
		// Trace with a 10-day range and 7-day frames: a group gets [0,7d) and then [7d,10d). The
		// second frame reaches the limit, so the frame resets and the next group starts, or
		// iteration ends after the last group. An empty identifier list still yields one batch per
		// frame, each with an empty sublist.
		if (currentFrameEnd >= frameEndLimit) {
			currentFrameStart = initialFrameStart;
			if (nextUmi >= umiCount) {
				hasMoreBatches = false;
			} else {
				umiIndex = nextUmi;
			}
		} else {
			currentFrameStart = currentFrameEnd;
		}
		return result;
	}
	
	@Override
	public Iterator<Iterable<AssignedStatisticalRecord>> iterator() {
		return new Iterator<Iterable<AssignedStatisticalRecord>>() {
	
			@Override
			public boolean hasNext() {
				return hasMoreBatches();
			}
	
			@Override
			public Iterable<AssignedStatisticalRecord> next() {
				if (!hasNext())
					throw new NoSuchElementException("Tried to iterate past the end...");
				return nextBatch();
			}
	
			// Does nothing rather than throwing, so calling it leaves the batches unchanged.
			@Override
			public void remove() {
				// no implementation
			}
			
		};
	}

}
