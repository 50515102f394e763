package com.dynatrace.diagnostics.core.timeseries;

import java.util.ArrayList;
import java.util.List;

/**
 * Default Interpolation strategy for TimeSeriesRecords
 */
class DefaultTimeSeriesRecordInterpolationStrategy implements
		TimeSeriesRecordInterpolationStrategy {

	@Override
	public List<StatisticalRecord> interpolate(List<StatisticalRecord> records, int maxNrOfRecords) {
		List<StatisticalRecord> result;
		
		int recordsSize = records.size();
		// When the input already fits, the input list itself is returned, so changes to the result
		// also change the input.
		if (recordsSize > maxNrOfRecords) {
			// merge records to fit maxNrOfRecords
			
			result = new ArrayList<>();
			// Division rounded up. For example, 30 records with a maximum of 10 give windows of 3
			// records, which is 10 windows.
			int mergeWindowSize = ((recordsSize + maxNrOfRecords - 1) / maxNrOfRecords);
			
			int nrOfMergeWindows = recordsSize / mergeWindowSize;
			int index = 0;
			List<StatisticalRecord> mergeWindow = new ArrayList<>();
			for (int i=0; i<nrOfMergeWindows; i++) {
				for (int j=0; j<mergeWindowSize; j++) {
					mergeWindow.add(records.get(index));
					index++;
				}
				StatisticalRecord merged = merge(mergeWindow);
				mergeWindow.clear();
				if (merged != null) {
					result.add(merged);
				}
			}
			
			// Records left over after the last full window are fewer than a window's size and are
			// merged into one extra record.
			while (index < recordsSize) {
				mergeWindow.add(records.get(index));
				index++;
			}
			if (!mergeWindow.isEmpty()) {
				StatisticalRecord merged = merge(mergeWindow);
				if (merged != null) {
					result.add(merged);
				}
			}
		} else {
			// don't change input
			result = records;
		}
		return result;
	}

	// merge all records into one aggregated record with the average timestamp
	private StatisticalRecord merge(List<StatisticalRecord> records) {
		double timestampSum = 0;
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		double sum = 0;
		int count = 0;
		
		for (StatisticalRecord record : records) {
			timestampSum += record.getTimestamp();
			min = Math.min(min,record.getMin());
			max = Math.max(max,record.getMax());
			sum += record.getSum();
			count += record.getCount();
		}
		
		// A window whose counts add up to zero yields no record and is dropped from the result.
		if (count > 0) {
			// replace remaining MAX and MIN value as they indicate no correctly filled min/max value
			if (min == Double.MAX_VALUE) {
				min =0;
			}
			if (max == -Double.MAX_VALUE) {
				max = 0;
			}
			
			// The average of the record timestamps, truncated to a long.
			long timestamp = (long) (timestampSum/records.size());
			return new DefaultTimeSeriesRecord((float) min, (float) max, (float) sum, count, timestamp);
		}
		return null;
	}
	
}
