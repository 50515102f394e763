/*
 * Stores one measurement point in three fields: observations, actual, and one int holding type,
 * significance and a minute-rounded timestamp. Expected, upper and lower are NaN here and
 * subclasses override those getters. toString, equals and hashCode read them through the getters,
 * so subclass values are included.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;

import java.util.Date;

/********************************************************************************
 * Packs the test result type (bits 0-1), the significance flag (bit 2) and the
 * timestamp rounded to whole minutes (remaining bits) into a single int.
 * Decoding the timestamp therefore yields a minute-accurate timestamp.
 *******************************************************************************/
public class BaselineChartingMeasurementBasic implements BaselineChartingMeasurement {

	private static long bucketMillis = 60l * 1000l;
	
	/**
	 * Set once by encode; the timestamp, type and significance getters decode it.
	 */
	private final int encoded;
	
	private final int observations;
	
	private final float actual;
	
	BaselineChartingMeasurementBasic(TestResultType type, long timestamp, int observations, float actual) {
		this(type, timestamp, observations, actual, false);
	}
	
	protected BaselineChartingMeasurementBasic(TestResultType type, long timestamp, int observations, float actual, boolean isSignificant) {
		this.encoded = encode(type, timestamp, isSignificant);
		this.observations = observations;
		this.actual = actual;
	}
	
	@Override
	public final TestResultType getResultType() {
		return TestResultType.valueOf(decodeResultType(encoded));
	}
	
	@Override
	public final long getTimeStamp() {
		return decodeTimestamp(encoded);
	}

	@Override
	public final int getObservations() {
		return observations;
	}

	@Override
	public final float getActual() {
		return actual;
	}

	@Override
	public float getExpected() {
		return Float.NaN;
	}

	@Override
	public float getUpper() {
		return Float.NaN;
	}

	@Override
	public float getLower() {
		return Float.NaN;
	}

	@Override
	public boolean isSignificant() {
		return decodeSignificant(encoded);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append("[");
		sb.append(getResultType()).append(", ");
		sb.append("timestamp=").append(new Date(getTimeStamp()));
		sb.append(", observations=").append(getObservations());
		sb.append(", actual=").append(getActual());
		
		float value = getExpected();
		// Expected is printed only when it is set, and the bounds only when both are set.
		if(!Float.isNaN(value)) {
			sb.append(", expected=").append(value);
			value = getUpper();
			float low = getLower();
			if(!Float.isNaN(value) && !Float.isNaN(low)) {
				sb.append(", upper=").append(value);
				sb.append(", lower=").append(low);
			}
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Float fields are hashed by bit pattern, in the same way equals compares them with
		// floatToIntBits, so NaN matches NaN.
		result = prime * result + Float.floatToIntBits(actual);
		result = prime * result + observations;
		result = prime * result + encoded;
		result = prime * result + Float.floatToIntBits(getExpected());
		result = prime * result + Float.floatToIntBits(getUpper());
		result = prime * result + Float.floatToIntBits(getUpper());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		// Subclass instances pass this test, and their expected values and bounds are compared
		// through the getters.
		if(!(obj instanceof BaselineChartingMeasurementBasic))
			return false;
		
		BaselineChartingMeasurementBasic other = (BaselineChartingMeasurementBasic) obj;
		if(observations != other.observations) return false;
		if(encoded != other.encoded) return false;
		if(Float.floatToIntBits(actual) != Float.floatToIntBits(other.actual)) return false;
		
		if(Float.floatToIntBits(getExpected()) != Float.floatToIntBits(other.getExpected())) return false;
		if(Float.floatToIntBits(getUpper()) != Float.floatToIntBits(other.getUpper())) return false;
		if(Float.floatToIntBits(getLower()) != Float.floatToIntBits(other.getLower())) return false;
		
		return true;
	}

	/**
	 * Rounds to the nearest minute, half up: 90,000 ms gives bucket 2 (120,000 ms), while 89,999
	 * ms gives bucket 1.
	 */
	private static int toBucket(long ts) {
		return (int) ((ts+(bucketMillis/2)) / bucketMillis);
	}

	private static long fromBucket(int minutesBucket) {
		return minutesBucket * bucketMillis;
	}

	private static int encode(TestResultType type, long timestamp, boolean significant) {
		int result = toBucket(timestamp);
		// The bucket index times 8 must fit an int, so it must stay below 268,435,456 minutes.
		result <<= 3;
		// The ordinal must be below 4, or it would spill into the significance bit.
		result |= type.ordinal();
		if(significant)
			result |= 4;
		return result;
	}
	
	private static int decodeResultType(int encoded) {
		return (int) (encoded & 3l);
	}
	
	private static long decodeTimestamp(int encoded) {
		// The arithmetic shift drops the three flag bits, and fromBucket multiplies by a long, so
		// the result cannot overflow an int.
		int shorter = encoded >> 3; 
		return fromBucket(shorter);
	}

	private static boolean decodeSignificant(int encoded) {
		return ((encoded >> 2) & 1) != 0; 
	}
}
