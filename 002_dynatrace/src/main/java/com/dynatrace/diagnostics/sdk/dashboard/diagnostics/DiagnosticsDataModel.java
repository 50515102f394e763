package com.dynatrace.diagnostics.sdk.dashboard.diagnostics;

import java.util.Collection;

/**
 * Holds the data of a diagnostics dashlet under an identifier. A collection counts its elements
 * as records; any other data is one record.
 */
public class DiagnosticsDataModel<T> implements DiagnosticsDataModelInterface<T> {

	private final String identifier;
	private T data;

	public DiagnosticsDataModel() {
		this(null);
	}

	public DiagnosticsDataModel(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public synchronized T getData() {
		return data;
	}

	@Override
	public synchronized void setData(T data) {
		this.data = data;
	}

	@Override
	public synchronized void clear() {
		data = null;
	}

	@Override
	public synchronized int size() {
		if (data == null) {
			return 0;
		}
		return data instanceof Collection ? ((Collection<?>) data).size() : 1;
	}

	@Override
	public synchronized Object[] getDataObjects() {
		if (data == null) {
			return new Object[0];
		}
		return data instanceof Collection ? ((Collection<?>) data).toArray() : new Object[] { data };
	}
}
