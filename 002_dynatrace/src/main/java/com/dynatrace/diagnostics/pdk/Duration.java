package com.dynatrace.diagnostics.pdk;

public interface Duration {

	long getDurationInMs();

	/** False when no duration is known; the value then means nothing. */
	boolean isSet();
}
