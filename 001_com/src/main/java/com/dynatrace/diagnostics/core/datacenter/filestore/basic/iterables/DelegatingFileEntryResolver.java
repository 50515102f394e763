package com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

import java.util.Comparator;

/**
 * Leads from an entry of one file (e.g. an index entry) to the entry of another file it refers to.
 *
 * @param <S> the entry type of the file iterated
 * @param <T> the entry type it leads to
 */
public abstract class DelegatingFileEntryResolver<S, T> {

	/**
	 * @return the entry the given one refers to; null to skip it
	 */
	protected abstract T getTargetFileEntry(S source) throws SerializationException;

	/**
	 * The order in which the entries of one bucket are resolved, so the target file is read
	 * forward; null keeps the order they were read in.
	 */
	protected Comparator<S> getTargetOffsetComparator() {
		return null;
	}
}
