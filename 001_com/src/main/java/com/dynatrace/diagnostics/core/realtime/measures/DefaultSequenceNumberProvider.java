/*
 * Hands out increasing sequence numbers starting at 1 from one shared atomic counter.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import java.util.concurrent.atomic.AtomicLong;

public class DefaultSequenceNumberProvider implements SequenceNumberProvider {

	private final AtomicLong sequenceNumber = new AtomicLong(1);

	@Override
	public long nextUniqueSequenceNumber() {
		// getAndIncrement returns the old value, so the first call yields 1, the next 2, and
		// concurrent callers never receive the same number.
		return sequenceNumber.getAndIncrement();
	}
}
