/*
 * Mutable holder that pairs a measure identifier with an offset and a count. Both numbers are
 * boxed Integers that may be null, and no check links them or sets their range.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public class TimeSeriesIndexEntry {

	private UniqueMeasureIdentifierInterface umi;
	private Integer offset;
	private Integer count;

	public TimeSeriesIndexEntry(UniqueMeasureIdentifierInterface umi, Integer offset, Integer count) {
		this.umi = umi;
		this.offset = offset;
		this.count = count;
	}

	public UniqueMeasureIdentifierInterface getUmi() {
		return umi;
	}

	public void setUmi(UniqueMeasureIdentifierInterface umi) {
		this.umi = umi;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
