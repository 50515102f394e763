/*
 * Gives repeatable, lazy iteration over the path entries of one root exec path stored in a session
 * file. Each iterator call starts a new PathEntryIterator with its own position, reading the first
 * entry at the path's first node position and each later one from where the previous entry ended.
 * Node entries that come back without a node are skipped. Read errors surface as runtime
 * exceptions, because Iterator methods cannot throw checked ones.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.ExecPathNodeSelectorMatcher;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.PathEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationRuntimeException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

import java.io.IOException;
import java.util.Iterator;

public class FileBasedPathEntryIterable {
	
	private final SessionFileReader reader;
	
	private final RootExecPathInfo pathInfo;
	
	private ProgressInfoInterface progressInfo;
	
	private final SessionReadingOptions readingOptions;
	
	private final ExecPathNodeSelectorMatcher selectorMatcher;
	
	/**
	 * @param localCachedStoredSessionFileManager the reader the path entries are read from.
	 * @param pathInfo points to the path in the file; if <code>null</code>, the iterator is empty.
	 * @param selectorMatcher passed on to the reader.
	 * @param readingOptions passed on to the reader.
	 */
	public FileBasedPathEntryIterable(SessionFileReader localCachedStoredSessionFileManager, RootExecPathInfo pathInfo, ExecPathNodeSelectorMatcher selectorMatcher,
			SessionReadingOptions readingOptions) {
		reader = localCachedStoredSessionFileManager;
		this.pathInfo = pathInfo;
		this.readingOptions = readingOptions;
		this.selectorMatcher = selectorMatcher;
	}
	
	/**
	 * Only iterators created after this call report progress, since each iterator copies the value
	 * when it is built.
	 */
	public void initProgessCapturing(ProgressInfoInterface progressInfo) {
		this.progressInfo = progressInfo;
	}
	
	public Iterator<PathEntry> iterator() {
		return new PathEntryIterator(reader, pathInfo, progressInfo, selectorMatcher, readingOptions);
	}
	
	private static class PathEntryIterator implements Iterator<PathEntry> {
		
		private final SessionFileReader reader;
		
		private final ProgressInfoInterface progressInfo;
		
		private final SessionReadingOptions readingOptions;
		
		private final int entryCount;
		
		private final long firstNodePos;
		
		/**
		 * Number of entries read so far, skipped ones included; iteration stops once it reaches
		 * entryCount.
		 */
		private int index = 0;
		
		private PathEntry currentEntry = null;
		
		/**
		 * End offset of the entry last read; every read after the first starts here.
		 */
		private long lastEndOffset = -1;
		
		private final ExecPathNodeSelectorMatcher selectorMatcher;
		
		public PathEntryIterator(SessionFileReader reader, RootExecPathInfo pathInfo, ProgressInfoInterface progressInfo,
				ExecPathNodeSelectorMatcher selectorMatcher, SessionReadingOptions readingOptions) {
			this.reader = reader;
			this.readingOptions = readingOptions;
			if (pathInfo != null) {
				entryCount = pathInfo.entryCount;
				firstNodePos = pathInfo.firstNodePos;
			} else {
				// empty iterator
				entryCount = 0;
				firstNodePos = 0;
			}
			this.progressInfo = progressInfo;
			this.selectorMatcher = selectorMatcher;
		}
		
		@Override
		public boolean hasNext() {
			if (currentEntry == null) {
				advance();
			}
			return currentEntry != null;
		}
		
		/**
		 * moves to the next entry, skipping node entries the reader returned without a node
		 */
		private void advance() {
			try {
				while (true) {
					if (index >= entryCount) {
						currentEntry = null;
						return;
					}
					// Only the first entry is located by firstNodePos; the rest follow on from one
					// another.
					if (index == 0) {
						currentEntry = reader.readFirstPathEntry(firstNodePos, selectorMatcher, readingOptions);
					} else {
						currentEntry = reader.readPathEntry(lastEndOffset, (index + 1), selectorMatcher, readingOptions);
					}
					lastEndOffset = currentEntry.getEndOffset();
					reportProgress();
					index++;
					// node entries without a node are skipped, read again...
					if (currentEntry.isNode() && currentEntry.asNode() == null) {
						continue;
					}
					return;
				}
			} catch (SerializationException e) {
				throw new SerializationRuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			
		}
		
		private void reportProgress() {
			if (progressInfo != null) {
				// Reported before index is incremented. With entryCount 4, reading the third entry
				// reports 2 * 100.0 / 4 = 50, and the first read reports 0.
				progressInfo.setProgress((int) (index * 100.0 / entryCount));
			}
		}
		
		@Override
		public PathEntry next() {
			if (currentEntry == null) {
				advance();
			}
			// Clears the held entry so the next hasNext or next reads a new one.
			PathEntry ret = currentEntry;
			currentEntry = null;
			return ret;
		}
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
