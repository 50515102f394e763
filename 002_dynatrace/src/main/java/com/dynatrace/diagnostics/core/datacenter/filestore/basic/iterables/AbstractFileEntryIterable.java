/*
 * Provides the shared frame for iterating entries read from a pool file: the iterable holds the
 * reader provider, matcher, direction, bucket size, progress target and read listener, and
 * subclasses turn these into iterators. Each iterator's hasNext pulls elements from the subclass
 * through getNextElementToMatch, reports each one to the listener, and keeps the first one the
 * matcher accepts. next then hands out that kept element and updates progress. A null element from
 * the subclass marks the end of the data.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileAccess;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Base iterable type for file entries
 * @param <T> the entry type
 * @param <OffsetType> the offset type for entry offsets
 */
public abstract class AbstractFileEntryIterable<T, OffsetType extends Number> implements FileEntryIterableInterface<T> {	
	/**
	 * Used when the constructor receives no matcher, so every entry read is yielded.
	 */
	static class AllMatcher<T> implements MatchEntryInterface<T> {
		@Override
		public boolean match(T element) {
			return true;
		}
	}
	
	/**
	 * The iterator type which returns the iterated type
	 */
	public static abstract class AbstractFileEntryIterator<T, OffsetType extends Number> implements Iterator<T> {
		protected final PoolFileReaderProvider<T, OffsetType> readerProvider;
		protected final MatchEntryInterface<? super T> matcher;
		protected final PoolFileReader.Direction direction;
		protected final FileAccess fileAccess;
		
		private final ProgressInfoInterface progressInfo;
		/**
		 * Makes initialize run only once per iterator, so startProgress is sent on the first
		 * hasNext call on a non-empty file.
		 */
		private boolean initialized;
		
		protected int bucketSize;
		
		/**
		 * Holds the element that hasNext matched but next has not yet returned. Null means nothing
		 * is pending, so a null entry can never be handed out.
		 */
		private T preparedElement = null;
		
	    private FileEntryReadListener<T> elementReadListener;
		
		public AbstractFileEntryIterator(
				PoolFileReaderProvider<T, OffsetType> readerProvider, 
				MatchEntryInterface<? super T> matcher, 
				PoolFileReader.Direction direction, 
				FileAccess fileAccess, 
				ProgressInfoInterface progressInfo,
				int bucketSize,
				FileEntryReadListener<T> elementReadListener) {
			
			this.readerProvider = readerProvider;
			this.matcher = matcher;
			this.direction = direction;
			this.fileAccess = fileAccess;
			this.progressInfo = progressInfo;
			this.bucketSize = bucketSize;
			this.elementReadListener = elementReadListener;
		}
		
		protected abstract int getMaxProgress();
		protected abstract int getCurrentProgress();
		
		protected boolean isResultPrepared() {
			return preparedElement != null;
		}
		
		protected abstract boolean isEmpty();
		
		protected abstract T getNextElementToMatch() throws SerializationException;
		
		public abstract int getCurrentItemId();
		
		protected void initialize() {
			if (initialized) {
				return;
			}
			
			if (progressInfo != null) {
				progressInfo.startProgress(getMaxProgress());
			}
			
			initialized = true;
		}
		
		protected boolean isCanceled() {
			if (progressInfo != null) {
				return progressInfo.isCanceled();
			}
			
			return false;
		}
		
		protected void progressDone() {
			if (progressInfo != null) {
				progressInfo.done();
			}
		}
		
		protected void setProgress(int progress) {
			if (progressInfo != null) {
				progressInfo.setProgress(progress);
			}
		}
		
		@Override
		public final boolean hasNext() {
			// The emptiness check comes before initialize, so for an empty file the progress is
			// told it is done without ever being started.
			if (isEmpty()) {
				progressDone();
				return false;
			}
			
			initialize();
			
			if (isResultPrepared()) {
				return true;
			}
			
			while (true) {
				// A cancelled iteration ends here without calling progressDone.
				if (isCanceled()) {
					return false;
				}
				
				T elementToMatch;
				try {
					elementToMatch = getNextElementToMatch();
				} catch (SerializationException e) {
					// Iterator methods cannot throw checked exceptions, so read failures come out
					// as a RuntimeException that wraps the cause.
					throw new RuntimeException(e);
				}
				
				if (elementToMatch == null) {
					progressDone();
					return false;
				}
				
				// The listener sees every element read, including the ones the matcher rejects.
				if (elementReadListener != null) {
					//item id is index in bucket
					elementReadListener.elementRead(getCurrentItemId(), elementToMatch);
				}
				
				try {
					if (matcher.match(elementToMatch)) {
						preparedElement = elementToMatch;
						return true;
					}
				} catch (SerializationException e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		@Override
		public final T next() {
			// Calling next without calling hasNext first still works, because it runs the same
			// read-and-match loop.
			if (preparedElement == null && !hasNext()) {
				throw new NoSuchElementException("No more elements in the iterated file");
			}
			
			T element = preparedElement;
			
			preparedElement = null;
			
			// Progress is reported after each returned element, from the subclass's position at
			// that moment.
			setProgress(getCurrentProgress());
			
			return element;
		}
		
		/**
		 * Removing elements is not supported.
		 */
		@Override
		public final void remove() {
			throw new UnsupportedOperationException("Removing elements from a file is not supported");
		}
	}
	
	protected final PoolFileReaderProvider<T, OffsetType> readerProvider;
	
	protected final MatchEntryInterface<? super T> matcher;
	protected PathAnalysisSkipHandler skipHandler;
	
	protected final PoolFileReader.Direction direction;
	protected final FileAccess fileAccess;
	protected final int bucketSize;
	
	protected ProgressInfoInterface progressInfo;
	
    protected FileEntryReadListener<T> elementReadListener;
	
	
	public AbstractFileEntryIterable(
			PoolFileReaderProvider<T, OffsetType> readerProvider, 
			MatchEntryInterface<? super T> matcher, 
			PathAnalysisSkipHandler skipHandler, 
			PoolFileReader.Direction direction, 
			FileAccess fileAccess,
			int bucketSize) {
		
		this.readerProvider = readerProvider;
		this.direction = direction;
		this.fileAccess = fileAccess;
		
		// A null matcher means accept everything.
		if (matcher == null) {
			this.matcher = new AllMatcher<T>();
		} else {
			this.matcher = matcher;
		}
		
		if(skipHandler == null){
			this.skipHandler = new PathAnalysisSkipHandler();
		} else {
			this.skipHandler = skipHandler;
		}
		
		// With a skip rate above 1, the bucket size passed in is ignored and the skip handler's
		// chunk size is used instead.
		if (this.skipHandler.getSkipRate()>1) {
			this.bucketSize = PathAnalysisSkipHandler.getChunkSize();
		} else {
			this.bucketSize = bucketSize;
		}
	}
	
	/** How many entries are read at once. */
	public int getBucketSize() {
		return bucketSize;
	}

	@Override
	public void initProgessCapturing(ProgressInfoInterface progressInfo) {
		this.progressInfo = progressInfo;
	}
	
    @Override
    public void setElementReadListener(FileEntryReadListener<T> listener) {
    	elementReadListener = listener;
    }
	
	@Override
	public abstract AbstractFileEntryIterator<T, OffsetType> iterator();
	
	/**
	 * Iteration range for this iterable is not supported.
	 */
	@Override
	public void setRange(int fromRelative, int toRelative) {
		throw new UnsupportedOperationException("Specifying an iteration range for a general file iterable is not supported right now");
	}
}
