package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.common.TimestampAware;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Date;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ThresholdsTimeStampAware extends Thresholds implements TimestampAware {
	
	private static final long serialVersion = 1L;
	private long timestamp;
	
	public ThresholdsTimeStampAware() {
		super();
	}
	
	/**
	 * Creates a new ThresholdsTimeStampAware object with the given threshold values
	 * 
	 * @param upperSevere double;
	 *        maximum severe threshold value
	 * @param lowerSevere double;
	 *        minimum severe threshold value
	 * @param lowerWarning double;
	 *        minimum warning threshold value
	 * @param upperWarning double;
	 *        maximum warning threshold value
	 */
	public ThresholdsTimeStampAware(double upperSevere, double lowerSevere, double lowerWarning, double upperWarning) {
		super(upperSevere, lowerSevere, lowerWarning, upperWarning);
	}
	
	/**
	 * Creates a new ThresholdsTimeStampAware object getting some parameters from the given instance
	 * 
	 * @param thresholds Thresholds;
	 *        Object to get attributes from
	 */
	public ThresholdsTimeStampAware(Thresholds thresholds) {
		// Only the four threshold values are copied, so the timestamp stays at 0 until
		// setTimeStamp is called.
		super(thresholds.getUpperSevere(), thresholds.getLowerSevere(), thresholds.getLowerWarning(),
				thresholds.getUpperWarning());
	}

	/**
	 * Converts a time stamp aware object to a bean.
	 * 
	 * @return The bean.
	 */
	public Thresholds getThresholdBean() {
		// The timestamp is dropped here; the result holds only the four threshold values.
		Thresholds theThresholds = new Thresholds(getUpperSevere(), getLowerSevere(), getLowerWarning(),
				getUpperWarning());

		return theThresholds;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.common.TimestampAware#getTimestamp()
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimeStamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.Thresholds#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// The 64-bit timestamp is folded into 32 bits by XOR of its two halves, the same way
		// Long.hashCode does it. That value is then mixed with the threshold hash.
		return (prime * super.hashCode() + (int) (timestamp ^ (timestamp >>> 32)));
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.Thresholds#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ThresholdsTimeStampAware)) {
			return false;
		}
		
		ThresholdsTimeStampAware o = (ThresholdsTimeStampAware)obj;
		
		// Equal thresholds with different timestamps are not equal. The timestamp is checked
		// before the superclass compares the values.
		if(timestamp != o.timestamp) {
			return false;
		}
		
		return super.equals(obj);
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.measures.Thresholds#toString()
	 */
	@Override
	public String toString() {
		return new Date(timestamp) + " : uppersevere (" + getUpperSevere() + ") upperwarning (" + getUpperWarning()
		+ ") lowersevere (" + getLowerSevere() + ") + lowerwarning (" + getLowerWarning() + ")";
	}
}
