package com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables;

/**
 * Told of each element an iteration over a pool file hands out.
 */
public interface FileEntryReadListener<T> {

	/**
	 * @param readElement the id of the element: its logical offset in the file, counted from 1
	 * @param element the element read
	 */
	void elementRead(int readElement, T element);
}
