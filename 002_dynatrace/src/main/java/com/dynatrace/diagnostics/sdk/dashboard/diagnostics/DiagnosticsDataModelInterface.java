package com.dynatrace.diagnostics.sdk.dashboard.diagnostics;

import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;

/**
 * The data model of a diagnostics dashlet: data that can be set, cleared and counted.
 */
public interface DiagnosticsDataModelInterface<T> extends DataModelInterface<T> {

	void setData(T data);

	void clear();

	/** The number of records of the data. */
	int size();
}
