package com.dynatrace.diagnostics.sdk.core;

/**
 * Holds reference objects under their runtime ids, so that a reference received again resolves
 * to the one already known.
 */
public interface ReferenceManagerInterface {

	/**
	 * @return the reference with the given runtime id, <code>null</code> if none
	 */
	ReferenceObjectInterface<? extends DataObjectInterface> get(int runtimeId);
}
