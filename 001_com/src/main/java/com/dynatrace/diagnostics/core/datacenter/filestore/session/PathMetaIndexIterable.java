/*
 * Wraps an iterable of path meta index entries and, in its constructor, registers itself as that
 * iterable's read listener, so the inner iterable can report each entry it reads through
 * elementRead. Iteration, range, progress capturing and error handling are forwarded unchanged.
 * The only state added here is the running minimum and maximum path end time, which grows as
 * entries are read and so is complete only after a full iteration.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FileEntryIterableInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FileEntryReadListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.ProgressIterable;

import java.util.Iterator;

public class PathMetaIndexIterable implements FileEntryReadListener<PathMetaIndexInfo1>, ProgressIterable<PathMetaIndexInfo1> {

	private final FileEntryIterableInterface<PathMetaIndexInfo1> entryIterable;

	/**
	 * Both start at the opposite extreme so the first end time read replaces both; with no entries
	 * read, maxPathEndDate stays Long.MIN_VALUE.
	 */
	private long maxPathEndDate = Long.MIN_VALUE;
	private long minPathEndDate = Long.MAX_VALUE;

	public PathMetaIndexIterable(FileEntryIterableInterface<PathMetaIndexInfo1> entryIterable) {
		this.entryIterable = entryIterable;
		this.entryIterable.setElementReadListener(this);
	}

	public void setSessionReadingErrorHandler(SessionReadingErrorHandler sessionReadingErrorHandler) {
		entryIterable.setSessionReadingErrorHandler(sessionReadingErrorHandler);
	}

	@Override
	public Iterator<PathMetaIndexInfo1> iterator() {
		return entryIterable.iterator();
	}

	public void initProgessCapturing(ProgressInfoInterface progressChangeInfoReceiver) {
		entryIterable.initProgessCapturing(progressChangeInfoReceiver);
	}

	@Override
	public void elementRead(int readElement, PathMetaIndexInfo1 metaIndexInfo1) {
		// Only a positive element number is copied into id; zero or a negative number leaves the
		// entry's id as it was.
		if (readElement > 0) {
			// hand the read element's id over to the meta info
			metaIndexInfo1.id = readElement;
		}

		long pathEndDate = metaIndexInfo1.getPurePathEndTime();
		this.maxPathEndDate = Math.max(pathEndDate, maxPathEndDate);
		this.minPathEndDate = Math.min(pathEndDate, minPathEndDate);
	}

	public long getMaxPathEndDate() {
		return maxPathEndDate;
	}

	public long getMinPathEndDate() {
		// Long.MAX_VALUE means no entry was read, so -1 is returned, while getMaxPathEndDate
		// returns Long.MIN_VALUE in the same case.
		if (minPathEndDate == Long.MAX_VALUE) {
			return -1;
		}
		return minPathEndDate;
	}

	public void setRange(int offset, int count) {
		this.entryIterable.setRange(offset, count);
	}

}
