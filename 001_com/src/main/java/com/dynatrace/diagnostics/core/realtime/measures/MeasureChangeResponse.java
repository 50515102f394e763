/*
 * Immutable pair of the sequence number of the latest change examined and the changes found per
 * measure.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class MeasureChangeResponse {
	
	// sequence number of the latest change checked for this response
	private final long sequenceNo;
	private final Map<UniqueMeasureIdentifierInterface, Collection<MeasureChange>> resultMap;
	
	public MeasureChangeResponse(long sequenceNo, Map<UniqueMeasureIdentifierInterface, Collection<MeasureChange>> resultMap) {
		this.sequenceNo = sequenceNo;
		// A null map fails at once; the map is stored and returned as given, without a copy.
		this.resultMap = Objects.requireNonNull(resultMap);
	}
	
	public long getSequenceNoOfLatestCheckedChange(){
		return sequenceNo;
	}
	
	public Map<UniqueMeasureIdentifierInterface, Collection<MeasureChange>> getResultMap(){
		return resultMap;
	}
}
