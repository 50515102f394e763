package com.dynatrace.diagnostics.util.modern.timeline;

import java.io.Serializable;

/**
 * Can be used to simulate the current time, instead of using the actual one,
 * for some object which has timing-related behaviour.
 */
public interface TimestampProvider extends Serializable {

	/**
	 * Real implementations return epoch milliseconds, while simulated ones may start anywhere.
	 */
	public long getCurrentTimestamp();

}
