/*
 * Joins an iteration over a source file to a resolver. The iterator pulls up to bucketSize source
 * entries, sorts them by the resolver's comparator when it gives one, resolves each entry to its
 * target and keeps the targets the matcher accepts. Progress, range and error handling are passed
 * through to the source, so the range counts source entries, not returned ones. Returned order
 * follows the target order within each bucket, not across the whole source.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the entries another file's entries refer to: the source is read in buckets, each bucket
 * is put in the order of its targets, and the targets that the matcher accepts are returned.
 *
 * @param <S> the entry type of the source file
 * @param <T> the entry type returned
 */
public class DelegatingFileEntryIterable<S, T> implements FileEntryIterableInterface<T> {

	private final FileEntryIterableInterface<S> source;
	private final DelegatingFileEntryResolver<S, T> resolver;
	private final MatchEntryInterface<? super T> matcher;
	private final int bucketSize;

	private FileEntryReadListener<T> elementReadListener;
	private SessionReadingErrorHandler errorHandler;

	public DelegatingFileEntryIterable(FileEntryIterableInterface<S> source, DelegatingFileEntryResolver<S, T> resolver,
			MatchEntryInterface<? super T> matcher, int bucketSize) {
		this.source = source;
		this.resolver = resolver;
		this.matcher = matcher;
		// A bucket size of 0 or less becomes 1, so each fill reads at least one source entry while
		// any remain.
		this.bucketSize = Math.max(bucketSize, 1);
	}

	@Override
	public void initProgessCapturing(ProgressInfoInterface progress) {
		source.initProgessCapturing(progress);
	}

	@Override
	public void setElementReadListener(FileEntryReadListener<T> listener) {
		this.elementReadListener = listener;
	}

	@Override
	public void setRange(int fromRelative, int toRelative) {
		source.setRange(fromRelative, toRelative);
	}

	@Override
	public void setSessionReadingErrorHandler(SessionReadingErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
		// The handler also goes to the source, so failures while reading source entries reach the
		// same handler.
		source.setSessionReadingErrorHandler(errorHandler);
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<S> sources = source.iterator();
		return new Iterator<T>() {

			private final List<T> bucket = new ArrayList<T>();
			private int position;

			@Override
			public boolean hasNext() {
				// A filled bucket can still be empty when every target was null, rejected or
				// failed, so filling repeats until a bucket yields a target or the source runs
				// out. For example, with bucket size 2 and sources a, b, c, where a and b resolve
				// to null, the first fill is empty and the second returns the target of c.
				while (position >= bucket.size()) {
					if (!sources.hasNext()) {
						return false;
					}
					fillBucket();
				}
				return true;
			}

			@Override
			public T next() {
				// hasNext fills the next bucket when needed, so next works without an earlier call
				// to hasNext.
				if (!hasNext()) {
					throw new NoSuchElementException("No more elements in the iterated file");
				}
				return bucket.get(position++);
			}

			private void fillBucket() {
				bucket.clear();
				position = 0;
				List<S> sourceBucket = new ArrayList<S>(bucketSize);
				while (sourceBucket.size() < bucketSize && sources.hasNext()) {
					sourceBucket.add(sources.next());
				}
				// Collections.sort is stable, so entries the comparator ranks equal keep the order
				// they were read in.
				Comparator<S> order = resolver.getTargetOffsetComparator();
				if (order != null) {
					Collections.sort(sourceBucket, order);
				}
				for (S sourceEntry : sourceBucket) {
					try {
						T target = resolver.getTargetFileEntry(sourceEntry);
						if (target == null) {
							continue;
						}
						// A target's offset is not known here, so 0 is passed and the id the
						// resolver read with the target stays.
						if (elementReadListener != null) {
							elementReadListener.elementRead(0, target);
						}
						// A null matcher accepts every target; the listener above has already seen
						// the rejected ones too.
						if (matcher == null || matcher.match(target)) {
							bucket.add(target);
						}
					} catch (SerializationException e) {
						// Without a handler, the first unreadable target ends the iteration with
						// an unchecked wrapper; with one, the error is handed over, that entry is
						// skipped and the rest of the bucket goes on.
						if (errorHandler == null) {
							throw new RuntimeException(e);
						}
						errorHandler.handleError(e);
					}
				}
			}

			@Override
			public void remove() {
				// Entries live in a file, so they can't be removed through the iterator.
				throw new UnsupportedOperationException("Removing elements from a file is not supported");
			}
		};
	}
}
