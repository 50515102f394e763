package com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;

import com.dynatrace.diagnostics.util.modern.ProgressIterable;

public interface FileEntryIterableInterface<T> extends ProgressIterable<T>, Iterable<T> {
	/**
	 * The listener is told about each element read during iteration, together with its item id.
	 */
	public void setElementReadListener(FileEntryReadListener<T> listener);
	
	/**
	 * Sets a range for an iteration over this iterable.
	 * Subsequent calls to iteratable.iterator().next() will obey the range.
	 */
	public void setRange(int fromRelative, int toRelative);

	/**
	 * Entries that cannot be read go to the handler and are left out of the iteration.
	 */
	public void setSessionReadingErrorHandler(SessionReadingErrorHandler errorHandler);
}
