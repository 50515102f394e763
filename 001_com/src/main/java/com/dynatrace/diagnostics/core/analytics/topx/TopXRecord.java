/*
 * Response-time statistics for one path type, mergeable with records of the same type and ordered
 * by average response time.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.google.common.primitives.Doubles;

public class TopXRecord extends BaseRecord {

	private final String pathType;
	private final StatCounter statCounter;

	public TopXRecord(String pathType, StatCounter statCounter) {
		this.pathType = Preconditions.checkNotNull(pathType);
		this.statCounter = Preconditions.checkNotNull(statCounter);
	}

	public void merge(TopXRecord dataPoint) {
		// Merging records with different path types throws a VerifyException; the other record's
		// counter is added into this record's own counter, which is never replaced.
		Verify.verify(pathType.equals(dataPoint.getPathType()));
		statCounter.add(dataPoint.getStatCounter());
	}

	public StatCounter getStatCounter() {
		return statCounter;
	}

	public String getPathType() {
		return pathType;
	}

	@Override
	public int compareTo(Record o) {
		// Ranks by average alone; the cast throws ClassCastException for any other Record type.
		return Doubles.compare(statCounter.getAvg(), ((TopXRecord) o).getStatCounter().getAvg());
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.TopXResponseTimeRecord;
	}

	@Override
	public String toString() {
		return "TopXRecord [pathType=" + pathType + ", statCounter=" + statCounter + "]";
	}
}
