/*
 * Maps a bit number back to the enum constant that reports it.
 */
package com.dynatrace.diagnostics.sdk.io;

public interface IntBitmaskResolver<T extends Enum<T> & IntBitmaskProviding> {

	T resolve(int bitNo);

}
