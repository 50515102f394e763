package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.List;

import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsDataModelInterface;

/**
 * Holds the objects of a data model that may be reused to read the elements of a response into.
 */
public class MemoryManagedObjectContainer<T> {

	private final List<T> reusableObjects;
	private final DiagnosticsDataModelInterface<?> dataModel;

	public MemoryManagedObjectContainer(List<T> reusableObjects, DiagnosticsDataModelInterface<?> dataModel) {
		this.reusableObjects = reusableObjects;
		this.dataModel = dataModel;
	}

	/** Takes the next reusable object out of the container; null when none is left. */
	public T takeReusableObject() {
		synchronized (dataModel) {
			if (reusableObjects == null || reusableObjects.isEmpty()) {
				return null;
			}
			return reusableObjects.remove(reusableObjects.size() - 1);
		}
	}
}
