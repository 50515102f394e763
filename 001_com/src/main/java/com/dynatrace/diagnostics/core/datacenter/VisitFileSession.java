/*
 * Gives file-based access to a stored visit session. Every read opens a new
 * DefaultVisitSessionFileReader on the session directory and visit store. The session registers
 * itself as that reader's state listener, tracks the reader in a set, and closes it when the read
 * is done. sessionClosed drops readers from the set, and a forced close closes all that remain;
 * export is not supported.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.access.VisitFileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.VisitSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitSearchResult;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.BaseSessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.DefaultVisitSessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.FileSessionReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReaderStateListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.VisitSessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.serapi.SessionFileException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VisitFileSession extends AbstractFileSession<VisitSessionInfo> implements VisitFileSessionInterface<VisitSessionInfo>, VisitSessionInterface, SessionReaderStateListener<VisitSessionInfo> {

	/**
	 * Open readers created by this session. It is a synchronized set because sessionClosed removes
	 * entries without holding the session lock.
	 */
	private final Set<VisitSessionFileReader<?>> readers = Collections.synchronizedSet(new HashSet<VisitSessionFileReader<?>>());
	
	private final PurePathFileSessionParameter sessionParameter;
	
	public VisitFileSession(VisitSessionInfo sessionMetaData, PurePathFileSessionParameter parameter, int sessionRetentionTime) {
		super(sessionMetaData, sessionRetentionTime);
		this.sessionParameter = parameter;
	}
	
	@Override
	public synchronized boolean close(boolean forced) throws IOException {
		// A non-forced close does nothing, and both paths return false.
		if(!forced) {
			return false;
		}
		
		// Readers are copied and the set cleared under its lock, then closed outside it. The loop
		// works on a snapshot, and the set is not held locked while readers close.
		List<VisitSessionFileReader<?>> copy;
		synchronized(readers) {
			copy = new ArrayList<VisitSessionFileReader<?>>(readers);
			readers.clear();
		}
		
		for(VisitSessionFileReader<?> r : copy) {
			r.close();
		}
		
		return false;
	}
	
	@Override
	public long getStoredSessionSize() {
		return getSessionMetaData().getSize();
	}
	
	
	@Override
	protected void exportInternal(
			ProgressInfoInterface progressInfo,
			DefaultExecPathSelector selector, File targetFile) throws IOException {
		
		throw new UnsupportedOperationException();
		
	}

	
	/**
	 * Callback from a reader this session registered on. Removing the reader here keeps already
	 * closed readers out of a later forced close.
	 */
	@Override
	public void sessionClosed(BaseSessionFileReader<VisitSessionInfo> reader) {
		readers.remove(reader);
	}

	@Override
	public synchronized VisitSessionFileReader<VisitSessionInfo> createSessionFileReader(SessionReadingStats readingStats)
			throws IOException {
		return createSessionFileReader(readingStats, null);
	}
	
	@Override
	public synchronized VisitSessionFileReader<VisitSessionInfo> createSessionFileReader(SessionReadingStats readingStats,
			FileSessionReaderProvider readerProvider) throws IOException {
		
		// Once the session is closed for good, this fails with SessionFileException and reason
		// SessionFileWasClosedForever; otherwise each call creates a new reader.
		if (isClosedForever()) {
			throw new SessionFileException("Unable to open a new visit-reader for session " + getSessionReference() + " as it has already been finally closed",
				SessionFileException.Reason.SessionFileWasClosedForever);
		}
		
	    VisitSessionFileReader<VisitSessionInfo> reader = new DefaultVisitSessionFileReader(
	    		getSessionMetaData().getDirectory(), sessionParameter.getVisitStore());

		// Registering before returning means this session receives the reader's state
		// notifications and can close the reader on a forced close.
		reader.addStateListener(this);
		readers.add(reader);
		return reader;
	}

	@Override
	public VisitInterface readVisit(VisitIdentifier identifier) throws IOException {
		VisitSessionFileReader<?> reader = null;
        try {
        	// Passes no reading stats. The reader is closed in finally even when readVisit throws.
        	reader = createSessionFileReader(null);
            return reader.readVisit(identifier);
        } finally {
            if (reader != null) {
            	reader.close();
            }
        }
	}
	
	@Override
	public Collection<VisitInterface> readVisits(Collection<VisitIdentifier> ids) throws IOException {
		// Null or empty ids return an immutable empty list without opening a reader.
		if (ids == null || ids.isEmpty()) {
			return Collections.emptyList();
        }
		
		Collection<VisitInterface> visits = new ArrayList<VisitInterface>(ids.size());
		List<VisitIdentifier> sortedIds = new ArrayList<VisitIdentifier>(ids);
		// Sorting by ascending file position makes the single reader move through the file front
		// to back. For example, positions 900, 40 and 300 are read as 40, 300, 900, and the result
		// follows that order rather than the input order.
		Collections.sort(sortedIds, new Comparator<VisitIdentifier>() {
			public int compare(VisitIdentifier o1, VisitIdentifier o2) {
				return Integer.compare(o1.getFilePos(), o2.getFilePos());
			}
		});
		VisitSessionFileReader<?> reader = null;
		try {
			reader = createSessionFileReader(null);
			for(VisitIdentifier id : sortedIds) {
				VisitInterface visit = reader.readVisit(id);
				// Visits that the reader returns as null are skipped, so the result can hold fewer
				// entries than ids.
				if (visit != null) {
					visits.add(visit);
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return visits;
	}
	
	@Override
	public VisitSearchResult searchVisits(SearchVisitsQuery query, boolean skipUpdateReadWrite,
			ProgressInfoInterface progressInfo) throws IOException {

		VisitSessionFileReader<?> reader = null;
        try {
        	// Same open, use and close pattern as readVisit, with the search done by the reader.
        	reader = createSessionFileReader(null);
            return reader.searchVisits(query, skipUpdateReadWrite, progressInfo);
        } finally {
            if (reader != null) {
            	reader.close();
            }
        }
	}
	
}
