/*
 * Chart record that wraps one IncidentRecord, placing it on the time axis by its start time. The
 * record itself is the y value. Equality follows the wrapped record, while ordering and range
 * checks use only the start time.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IncidentChartRecord implements ChartRecord<IncidentRecord> {

	private static final long serialVersionUID = 1L;
	private IncidentRecord incidentRecord;

	public IncidentChartRecord(IncidentRecord record) {
		this.incidentRecord = record;
	}

	@Override
	public long getX() {
		return incidentRecord.getStartTime();
	}

	@Override
	public IncidentRecord getY() {
		return incidentRecord;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Tolerates a null record by hashing it, and its start time, as 0.
		long startTime = incidentRecord == null ? 0 : incidentRecord.getStartTime();
		result = prime * result + ((incidentRecord == null) ? 0 : incidentRecord.hashCode());
		// Folds the 64-bit start time into an int by XOR-ing its high and low halves.
		result = prime * result + (int) (startTime ^ (startTime >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IncidentChartRecord other = (IncidentChartRecord) obj;
		if (incidentRecord == null) {
			if (other.incidentRecord != null) {
				return false;
			}
		} else if (!incidentRecord.equals(other.incidentRecord)) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(ChartRecord<IncidentRecord> o) {
		if (this.getX() > o.getX()) {
			return 1;
		} else if (this.getX() < o.getX()) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public ChartRecordType getChartRecordType() {
		return ChartRecordType.incidentRecord;
	}

	@Override
	public void setY(IncidentRecord y) {
		this.incidentRecord = y;
	}

	@Override
	public IncidentChartRecord clone() {
		try {
			// Object.clone makes a shallow copy, so the clone shares the same IncidentRecord
			// instance.
			return (IncidentChartRecord) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isWithin(long startTime, long endTime) {
		// Half-open range [startTime, endTime): with 100 and 200, a start of 100 is inside and a
		// start of 200 is outside.
		return this.getX() >= startTime && this.getX() < endTime;
	}

}
