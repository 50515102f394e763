package com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileAccess;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;

import java.io.IOException;

/**
 * Walks through a pool file of fixed-size entries, addressed by int offsets from 1 on, forward or
 * backward. The id of an entry is its offset. The skip handler leaves out the entries of the
 * chunks it skips; a range limits the walk to entries counted from the first in reading order. An
 * entry that cannot be read goes to the error handler, if one is set, and is left out; without
 * one the iteration fails.
 */
public class FixedFileEntryIntOffsetIterable<T> extends AbstractFileEntryIterable<T, Integer> {

	private SessionReadingErrorHandler errorHandler;

	/** range relative to the first entry in reading order; -1: none */
	private int rangeFrom = -1;

	private int rangeTo = -1;

	public FixedFileEntryIntOffsetIterable(FileAccess fileAccess, FixedSizePoolFileReaderProvider<T, Integer> provider, MatchEntryInterface<? super T> matcher) {
		this(fileAccess, provider, matcher, PoolFileReader.DEFAULT_BUFFER_COUNT.getValue(), null, PoolFileReader.Direction.FORWARD);
	}

	public FixedFileEntryIntOffsetIterable(FileAccess fileAccess, FixedSizePoolFileReaderProvider<T, Integer> provider, MatchEntryInterface<? super T> matcher,
			int maxIgnoredResults, PoolFileReader.Direction direction) {
		this(fileAccess, provider, matcher, maxIgnoredResults, null, direction);
	}

	public FixedFileEntryIntOffsetIterable(FileAccess fileAccess, FixedSizePoolFileReaderProvider<T, Integer> provider, MatchEntryInterface<? super T> matcher,
			int maxIgnoredResults, PathAnalysisSkipHandler skipHandler, PoolFileReader.Direction direction) {
		super(provider, matcher, skipHandler, direction == null ? PoolFileReader.Direction.FORWARD : direction, fileAccess, maxIgnoredResults);
	}

	@Override
	public void setSessionReadingErrorHandler(SessionReadingErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	@Override
	public void setRange(int fromRelative, int toRelative) {
		this.rangeFrom = fromRelative;
		this.rangeTo = toRelative;
	}

	@Override
	public EntryIterator<T> iterator() {
		return new EntryIterator<T>(this);
	}

	/**
	 * Reads the entries one by one through the reader, which keeps the last ones read.
	 */
	public static class EntryIterator<T> extends AbstractFileEntryIterator<T, Integer> {

		private final FixedFileEntryIntOffsetIterable<T> iterable;

		private FixedSizePoolFileReader<T, Integer> reader;

		private int step;

		/** offset of the next entry to read */
		private int offset;

		/** offset behind the last entry to read, in reading order */
		private int end;

		private int count = -1;

		private int read;

		private int currentItemId;

		EntryIterator(FixedFileEntryIntOffsetIterable<T> iterable) {
			super(iterable.readerProvider, iterable.matcher, iterable.direction, iterable.fileAccess, iterable.progressInfo, iterable.bucketSize,
					iterable.elementReadListener);
			this.iterable = iterable;
		}

		private void open() {
			if (count >= 0) {
				return;
			}
			try {
				reader = ((FixedSizePoolFileReaderProvider<T, Integer>) readerProvider).getReader();
				count = reader == null ? 0 : reader.calcEntryCount();
			} catch (IOException e) {
				throw new IllegalStateException("cannot read pool file", e);
			}
			int from = 0;
			int to = count;
			if (iterable.rangeFrom >= 0) {
				from = Math.min(iterable.rangeFrom, count);
				to = Math.max(from, Math.min(iterable.rangeTo, count));
			}
			if (direction == PoolFileReader.Direction.BACKWARD) {
				step = -1;
				offset = count - from;
				end = count - to;
			} else {
				step = 1;
				offset = 1 + from;
				end = 1 + to;
			}
		}

		@Override
		protected int getMaxProgress() {
			open();
			return Math.abs(end - offset);
		}

		@Override
		protected int getCurrentProgress() {
			return read;
		}

		@Override
		protected boolean isEmpty() {
			open();
			return count == 0;
		}

		@Override
		protected T getNextElementToMatch() throws SerializationException {
			open();
			while (offset != end) {
				int current = offset;
				offset += step;
				read++;
				if (iterable.skipHandler.shouldSkipPath()) {
					continue;
				}
				try {
					T entry = reader.resolve(Integer.valueOf(current));
					if (entry != null) {
						currentItemId = current;
						return entry;
					}
				} catch (SerializationException e) {
					if (iterable.errorHandler == null) {
						throw e;
					}
					iterable.errorHandler.handleError(e);
				} catch (IOException e) {
					SerializationException se = new SerializationException("cannot read entry " + current + " of " + reader.getFileName(), e);
					if (iterable.errorHandler == null) {
						throw se;
					}
					iterable.errorHandler.handleError(se);
				}
			}
			return null;
		}

		@Override
		public int getCurrentItemId() {
			return currentItemId;
		}
	}
}
