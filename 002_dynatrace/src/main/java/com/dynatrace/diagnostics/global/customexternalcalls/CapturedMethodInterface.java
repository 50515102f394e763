package com.dynatrace.diagnostics.global.customexternalcalls;

/**
 * A method call captured on a path node. Its captured values can be cleared, so that the object
 * can be filled again.
 */
public interface CapturedMethodInterface {

	/**
	 * Clears the captured values.
	 */
	void reset();
}
