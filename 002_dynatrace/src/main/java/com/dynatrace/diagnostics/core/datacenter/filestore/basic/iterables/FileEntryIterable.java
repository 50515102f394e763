/*
 * Iterates forward over a file whose entries vary in size. EntryIterator reads them in buckets
 * through the shared reader's resolveMultiple, starting at the first logical file position and
 * then continuing from the position after each bucket. Elements are handed out one by one from the
 * current bucket, and a new bucket is loaded once the current one is used up. An empty bucket, or
 * a read failure taken by the error handler, ends the iteration.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileAccess;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.io.IOException;
import java.util.ArrayList;

public class FileEntryIterable<T, OffsetType extends Number> extends AbstractFileEntryIterable<T, OffsetType> {
	private Class<? extends OffsetType> offsetClass;

	private SessionReadingErrorHandler errorHandler;
	
	public FileEntryIterable(PoolFileReaderProvider<T, OffsetType> readerProvider, MatchEntryInterface<? super T> matcher, PoolFileReader.Direction direction, FileAccess fileAccess, int bucketSize, Class<? extends OffsetType> offsetClass) {
		// A null skip handler makes the base class build its default one. The given bucket size
		// then holds unless that handler's skip rate is above 1.
		super(readerProvider, matcher, null, direction, fileAccess, bucketSize);
		this.offsetClass = offsetClass;
	}
	
	@Override
	public void setSessionReadingErrorHandler(SessionReadingErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * Backwards iterating of full files for dynamically sized entries (depending on serialization) is not supported
	 */
	@Override
	public EntryIterator<T, OffsetType> iterator() {
		if (direction == PoolFileReader.Direction.BACKWARD) {
			throw new IllegalArgumentException("Unable to iterate backward over a file with dynamically sized entries");
		}
		
		// Progress info, the listener and the error handler are captured now. Later setter calls
		// do not reach iterators that already exist.
		return new EntryIterator<>(readerProvider, matcher, direction, fileAccess, progressInfo, bucketSize, offsetClass, elementReadListener, errorHandler);
	}
	
	private static class EntryIterator<T, OffsetType extends Number> extends AbstractFileEntryIterator<T, OffsetType> {
		private Class<? extends OffsetType> offsetClass;
		
		private final SessionReadingErrorHandler errorHandler;
		
		/** Set once an unreadable entry was handed to the error handler; nothing after it can be found. */
		private boolean unreadable;
		
		private final ArrayList<T> elementBuffer;
		private PoolFileReader.Result<T, OffsetType> currentResult;
		private int elementIndex = 0;
		private int currentItemId = 0;
		
		public EntryIterator(
				PoolFileReaderProvider<T, OffsetType> readerProvider, 
				MatchEntryInterface<? super T> matcher,
				PoolFileReader.Direction direction,
				FileAccess fileAccess, 
				ProgressInfoInterface progressInfo,
				int bucketSize,
				Class<? extends OffsetType> offsetClass,
				FileEntryReadListener<T> elementReadListener,
				SessionReadingErrorHandler errorHandler) {
			
			super(readerProvider, matcher, direction, fileAccess, progressInfo, bucketSize, elementReadListener);
			// Only an initial capacity. How many entries fill it is decided by resolveMultiple.
			elementBuffer = new ArrayList<T>(bucketSize);
			this.offsetClass = offsetClass;
			this.errorHandler = errorHandler;
		}
		
		private boolean hasBufferedElement() {
			return currentResult != null && elementIndex < currentResult.count;
		}
		
		private void loadNextBucket() throws SerializationException {
			// Locking on the provider makes iterators that share one reader read one after
			// another.
			synchronized (readerProvider) {
				PoolFileReader reader = readerProvider.getReader();
				Number start = null;
				// The first bucket starts at the first logical position for the offset type. Each
				// later bucket starts where the previous result says the next element lies.
				if (currentResult == null) {
					start = NullEntries.getFirstLogicalFilePosition(offsetClass);
				} else {
					start = currentResult.nextElementPositionAfterResult;
				}
				try {
					
					currentResult = reader.resolveMultiple(start, elementBuffer, bucketSize, direction);
					elementIndex = 0;
				} catch (SerializationException e) {
					// A SerializationException is rethrown as it is, and an IOException is
					// wrapped, so callers handle a single exception type.
					throw e;
				} catch (IOException e) {
					throw new SerializationException(e);
				}
			}
		}
		
		@Override
		protected int getMaxProgress() {
			try {
				// The size is scaled down by 1024 to fit an int: 5,000,000 gives 4882. If the size
				// cannot be read, the maximum progress is 0.
				return (int)(readerProvider.getReader().getSize() / 1024);
			} catch (IOException e) {
				return 0;
			}
		}
		
		@Override
		protected int getCurrentProgress() {
			if (currentResult == null) {
				return 0;
			}
			
			// Uses the same division by 1024 as getMaxProgress, applied to the position after the
			// current bucket, so progress moves once per bucket and not once per element.
			return (int)(currentResult.nextElementPositionAfterResult.longValue() / 1024);
		}
		
		@Override
		protected boolean isEmpty() {
			try {
				return readerProvider.getReader().isEmpty();
			} catch (IOException e) {
				// A reader that fails here is treated as empty, so hasNext returns false at once.
				return true;
			}
		}
				
		
		@Override
		protected T getNextElementToMatch() throws SerializationException {
			if (!hasBufferedElement()) {
				// After a handled read error, no further bucket load is attempted.
				if (unreadable) {
					return null;
				}
				try {
					loadNextBucket();
				} catch (SerializationException e) {
					// Without a handler, the error reaches hasNext, which wraps it in a
					// RuntimeException.
					if (errorHandler == null) {
						throw e;
					}
					// Entries differ in size, so the entries after an unreadable one cannot be
					// found: the error goes to the handler and the iteration ends.
					errorHandler.handleError(e);
					unreadable = true;
					return null;
				}
				
				// A bucket with zero elements means the end of the file.
				if (!hasBufferedElement()) {
					return null;
				}
			}
			
			// The item id is the element's index within the current bucket, so it starts again at
			// 0 for each bucket.
			currentItemId = elementIndex;
			
			return currentResult.elements.get(elementIndex++);
		}
		
		@Override
		public int getCurrentItemId() {
			return currentItemId;
		}
	}
}
