/*
 * Clears held state, either entirely or for one target ID.
 */
package com.dynatrace.diagnostics.core.common;

public interface Clearable {

	public void clear();
	
	public void clear(String targetId);
	
}
