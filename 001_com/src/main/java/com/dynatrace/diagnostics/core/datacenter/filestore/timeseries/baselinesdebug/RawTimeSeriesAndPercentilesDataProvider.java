/*
 * Interface for a source that supplies the raw per-measure time series instances and the
 * percentiles sequences keyed by measure identifier. The percentiles map has the same type that
 * the percentiles sequences pool entry reads and writes.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug;

import com.dynatrace.diagnostics.core.analytics.debugbaselines.UMITimeSeriesInstance;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;

public interface RawTimeSeriesAndPercentilesDataProvider {
	
	public List<UMITimeSeriesInstance> getRawTimeSeriesData();
	
	public Map<UniqueMeasureIdentifierInterface, PercentilesSequence> getPercentilesSequences();

}
