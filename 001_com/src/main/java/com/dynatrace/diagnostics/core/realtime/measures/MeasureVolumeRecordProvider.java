package com.dynatrace.diagnostics.core.realtime.measures;

import java.util.List;
import java.util.Map;

/**
 * Source of per-measure volume data and of the records that went over a limit.
 */
public interface MeasureVolumeRecordProvider {

	/** 
	 * @return a current list of measure volume records
	 */
	public List<MeasureVolumeRecord> getCurrentMeasureVolumeRecords();
	
	/** 
	 * @return the measure volume records which exceeded a limit
	 */
	public Map<String, Map<String, Integer>> getLimitExceededMeasureVolumeRecords();
}
