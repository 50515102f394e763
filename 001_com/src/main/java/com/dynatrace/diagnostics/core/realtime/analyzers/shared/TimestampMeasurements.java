package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.HashMap;

/**
 * A mapping of {@link UniqueMeasureIdentifierInterface} to {@link StatCounter} for a specific timestamp.
 */
public class TimestampMeasurements extends HashMap<UniqueMeasureIdentifierInterface, StatCounter> {
	private static final long serialVersionUID = 1L;
	
	/** the timestamp for this {@link TimestampMeasurements} object
	 * @see #getTimestamp()
	 * @see #setTimestamp(long, boolean, long)
	 * @see #setTimestampChecked(long)
	 * @see #setTimestamp(long)
	 */
	private long timestamp = -1;
	
	/**
	 * Retrieve the timestamp.
	 * @return The timestamp.
	 */
	public long getTimestamp() {
		// -1 marks a timestamp that was never set. setTimestampChecked only fills it while it is
		// still -1, and ignores a -1 argument.
		return timestamp;
	}

	/**
	 * Sets the timestamp, if it was not set yet.
	 * @param timestamp
	 */
	public void setTimestampChecked(long timestamp) {
		// check if timestamp already set
		if (this.timestamp == -1 && timestamp != -1) {
			// set timestamp
			this.timestamp = timestamp;
		}
	}
	
	/**
	 * sets the timestamp without alignment
	 * @param timestamp the value
	 */
	public void setTimestamp(long timestamp) {
		// An align of 1 leaves any value unchanged.
		setTimestamp(timestamp, false, 1L);
	}
	
	/**
	 * Sets the timestamp, either exactly or aligned down to a multiple of <code>align</code>.
	 * 
	 * @param timestamp
	 * @param exact
	 * @param align
	 */
	public void setTimestamp(long timestamp, boolean exact, long align) {
		// Integer division truncates toward zero: 12345 with an align of 1000 gives 12000, and
		// -1500 gives -1000. align must be non-zero unless exact is true, or this throws
		// ArithmeticException.
		this.timestamp = exact ? timestamp :  timestamp / align * align;
	}

	/**
	 * @see java.util.HashMap#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// The hash covers both the entries and the timestamp, with the long's high half folded
		// into the low half. Changing either while the object is in a hash-based collection leaves
		// it under a stale hash.
		int result = super.hashCode();
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	/**
	 * @see java.util.HashMap#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// HashMap equality ignores the subclass, so the class check is still needed to reject a
		// plain map with the same entries.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TimestampMeasurements other = (TimestampMeasurements) obj;
		if (timestamp != other.timestamp) {
			return false;
		}
		return true;
	}
}
