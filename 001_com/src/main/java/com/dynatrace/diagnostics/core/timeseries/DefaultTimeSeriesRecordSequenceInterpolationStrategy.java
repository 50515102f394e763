package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.TimeSeriesUtils;
import com.dynatrace.diagnostics.core.realtime.measures.ValueType;

import java.util.Iterator;
import java.util.List;

/**
 * Default Implementation for interpolating between Samples in a TimeSeries
 */
class DefaultTimeSeriesRecordSequenceInterpolationStrategy implements
		TimeSeriesRecordSequenceInterpolationStrategy
{
	@Override
	public double getInterpolatedValueAt( StatisticalRecordSequence statisticalRecordSequence, long timestamp, ValueType valueType )
	{
		// NaN is returned whenever there are fewer than two records, the timestamp is outside the
		// first and last timestamps, or neither a bracketing pair nor an exact match is found.
		double interpolation = Double.NaN;
		
		List<StatisticalRecord> records = statisticalRecordSequence.getRecordsAsShallowCopy();
		if (records.size() >= 2)	// at least two elements are needed to interpolate
		{
			if (records.get(0).getTimestamp() <= timestamp &&
					records.get(records.size()-1).getTimestamp() >= timestamp)	// timestamp must be inside samples boundaries
			{
				StatisticalRecord before = null;
				StatisticalRecord after = null;
				
				Iterator<StatisticalRecord> iterator = records.iterator();
				StatisticalRecord currentStatisticalRecord = null;
                // before is the last record at or before the timestamp and after is the first one
                // strictly later. Stopping at the first later record assumes the records are
                // ordered by timestamp.
                while(iterator.hasNext())
                {
                    currentStatisticalRecord = iterator.next();
                    if (currentStatisticalRecord.getTimestamp() <= timestamp)
                    {
                        before = currentStatisticalRecord;
                    }
                    
                    if (currentStatisticalRecord.getTimestamp() > timestamp)
                    {
                        after = currentStatisticalRecord;
                        break;
                    }
                }

				if(before != null && after != null)
				{
					interpolation = TimeSeriesUtils.getYFromStraightLineAtX(
							before.getTimestamp(),
							before.getByValueType(valueType),
							after.getTimestamp(),
							after.getByValueType(valueType),
							timestamp);
				}
				else if(before != null && before.getTimestamp() == timestamp)
				{
					interpolation = before.getByValueType(valueType);
				}
			}
		}
		return interpolation;
	}
}
