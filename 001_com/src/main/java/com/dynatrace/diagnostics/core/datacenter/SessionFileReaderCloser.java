package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Closes readers that may still be in use by other threads: first closes the current thread's own
 * readers, then asks the others to close, waits, and finally forces closure.
 */
public class SessionFileReaderCloser {

		private final Set<SessionFileReader> readers;

		/**
		 * @param readers {@link Set} of {@link SessionFileReader} objects to be closed. May contain readers to be
		 * closed by other Threads.
		 */
		public SessionFileReaderCloser(Set<SessionFileReader> readers) {
			// The set is not copied, so the caller's set is iterated at close time.
			this.readers = readers;
		}

		/**
		 * Closes all held {@link SessionFileReader SessionFileReaders} - if necessary.
		 * @throws IOException on IO error
		 */
		public void closeOpenReaders() throws IOException {

			// Readers opened by the current thread are closed directly. Only readers of other
			// threads go through the marking and waiting steps.
			List<SessionFileReader> remaining = collectReadersToClose(readers);
			if (!remaining.isEmpty()) {
				markAllForClosure(remaining);

				remaining = waitForClosure(remaining);

				if (!remaining.isEmpty()) {
					// Readers still open after the wait (up to one minute) are closed regardless of their
					// owning thread.
					forceCloseAll(remaining);
				}
			}
		}

		/**
		 * Helper method, try to close all readers if they are exclusive to the current thread. The returned
		 * list will only contain readers still left open by other threads.
		 * @param readers set of readers to be closed. May contain readers currently in use by another thread.
		 * @return List of SessionFileReader's still not closed or not closeable by current Thread.
		 * @throws IOException on IO error
		 */
		private List<SessionFileReader> collectReadersToClose(Set<SessionFileReader> readers) throws IOException {
			List<SessionFileReader> remaining = new ArrayList<SessionFileReader>();

			for (SessionFileReader reader : readers) {
				if (!reader.closeIfCurrentThreadIsSameAsConstructionThread()) {
					remaining.add(reader);
				}
			}

			return remaining;
		}

		/** Marks all session file readers in the list as closing. */
		private void markAllForClosure(List<SessionFileReader> closing) {
			for (SessionFileReader reader : closing) {
				reader.markForClosure();
			}
		}

		/** Convenience method, force closing all readers.
		 * @throws IOException if error closing */
		private void forceCloseAll(List<SessionFileReader> readers)
				throws IOException {
			for (SessionFileReader reader : readers) {
				reader.forceClosure();
			}
		}

		/**
		 * Waits up to one minute while checking if all the readers have been closed.
		 * @param readers list of open readers to be closed (will be checked for closed state).
		 * @return List of remaining readers that are still open.
		 */
		private List<SessionFileReader> waitForClosure(List<SessionFileReader> readers) {
			// Works on a copy, so the caller's list is left unchanged.
			List<SessionFileReader> remaining = new ArrayList<SessionFileReader>(readers);
			long startTime = System.currentTimeMillis();

			boolean wait;
			do {
				Iterator<SessionFileReader> it = remaining.iterator();
				while (it.hasNext()) {
					SessionFileReader next = it.next();
					if (next.isClosed())
						it.remove();
				}

				try {
					// Polls every 5 ms. An interrupt ends the wait and keeps the thread's interrupt status.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}

				long timePassed = System.currentTimeMillis() - startTime;
				// Stops when all readers are closed or after 60000 ms, for example after roughly
				// 12000 polls. The remaining readers are returned for forced closure.
				wait = timePassed < SessionFileReader.MAX_CLOSING_WAIT_TIME && !remaining.isEmpty();

			} while (wait);

			return remaining;
		}
	}
