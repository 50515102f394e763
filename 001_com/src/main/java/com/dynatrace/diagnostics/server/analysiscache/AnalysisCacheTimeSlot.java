package com.dynatrace.diagnostics.server.analysiscache;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A time range within a specific resolution.
 */
public final class AnalysisCacheTimeSlot implements Comparable<AnalysisCacheTimeSlot> {
	private final long start;			// inclusive
	private final long duration;	// in milli-seconds

	public AnalysisCacheTimeSlot(long start, long duration) {
		this.start = start;
		this.duration = duration;
	}

	public long getStart() {
		return start;
	}

	/**
	 * @return
	 *      The end-time of this time-slot. The start .. end interval is half open: inclusive on the start and
	 *      exclusive on the end.
	 */
	public long getEnd() {
		// Half-open end. For example, start 3_600_000 with duration 300_000 gives 3_900_000, which
		// is the first millisecond of the next slot.
		return start + duration;
	}

	public long getDuration() {
		return duration;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (duration ^ (duration >>> 32));
		result = prime * result + (int) (start ^ (start >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		AnalysisCacheTimeSlot other = (AnalysisCacheTimeSlot) obj;
		if (duration != other.duration) return false;
		if (start != other.start) return false;
		return true;
	}

	@Override
	public int compareTo(AnalysisCacheTimeSlot other) {
		// Orders by start, then by duration. This agrees with equals(), so sorted collections
		// treat two slots as equal exactly when equals() does.
		int result = Long.compare(this.start, other.start);
		return (result != 0) ? result : Long.compare(this.duration, other.duration);
	}

	@Override
	public String toString() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. Dates
		// use the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return "Slot[" + dateFormat.format(new Date(getStart())) + " - " + dateFormat.format(new Date(getEnd())) + "]";
	}
}
