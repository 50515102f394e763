package com.dynatrace.diagnostics.util.modern.timeline;

import com.dynatrace.diagnostics.util.TimeProvider;

/**
 * Default {@link TimestampProvider} for serializable objects which support
 * timestamps that can be simulated in test.
 */
public class DefaultTimestampProvider implements TimestampProvider {

	private static final long serialVersionUID = 1L;

	/**
	 * @return <code>TimeProvider.currentTimeMillis()</code>
	 */
	public long getCurrentTimestamp() {
		// There is no state to serialize, so a deserialized copy still reads time from
		// TimeProvider.
		return TimeProvider.currentTimeMillis();
	}

}
