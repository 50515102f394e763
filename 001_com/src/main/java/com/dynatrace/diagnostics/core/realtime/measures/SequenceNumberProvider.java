/*
 * Contract for handing out unique long sequence numbers, plus a -1 constant.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

public interface SequenceNumberProvider {

	long nextUniqueSequenceNumber();

	long NOT_INITIALIZED = -1;
}
