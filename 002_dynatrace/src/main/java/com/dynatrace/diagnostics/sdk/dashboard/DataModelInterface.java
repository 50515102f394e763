package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * The data a dashlet shows, of type T, known by an identifier.
 */
public interface DataModelInterface<T> {

	String getIdentifier();

	T getData();

	/** The records of the data, e.g. for copying or reports. */
	Object[] getDataObjects();
}
