package com.dynatrace.diagnostics.sdk.io;

/**
 * provides the bit number of a constant within an int bitmask
 */
public interface IntBitmaskProviding {

	/**
	 * The bit number of this constant in an int bitmask, so it must lie in 0..31.
	 */
	int getBitNo();
}
