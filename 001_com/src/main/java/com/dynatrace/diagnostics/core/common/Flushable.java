/*
 * Declares a single no-argument flush operation with no result.
 */
package com.dynatrace.diagnostics.core.common;

public interface Flushable {

	public void flush();
	
}
