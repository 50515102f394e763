/*
 * Carries the result of a visit search: a collection of visit ids, plus the start of the first
 * visit and the end of the last. The constructors that take an Error instead build a failed
 * result, which may still hold partial ids. Only those constructors set the failed flag, and -1
 * marks time bounds that were not supplied. A static helper throttles progress messages while
 * visits are being counted.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.Collections;

/**
 * Message that is sent from the server to the client and contains the
 * vector of longs representing "session_ids" in db.
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SearchVisitsResponse {

	public enum Error {
		ErrorRetrievingSessionReader,
		ErrorRetrievingVisits;
		
		private static final Error[] errorsByOrdinal = values();
		
		/**
		 * Maps an ordinal back to its constant through the cached values() array, so an ordinal
		 * outside 0..1 throws ArrayIndexOutOfBoundsException.
		 */
		public static Error fromOrd (int ordinal) {
			return errorsByOrdinal[ordinal];
		}
	}
	
	private Collection<Long> visits;
	private boolean failed = false;
	private Error error;
	/**
	 * -1 stands for an unknown bound until a constructor or setter supplies one.
	 */
	private long firstVisitStart = -1;
	private long lastVisitEnd = -1;
	
	public SearchVisitsResponse(Collection<Long> visits, long firstVisitStart,
			long lastVisitEnd) {
		this.visits = visits;

		this.firstVisitStart = firstVisitStart;
		this.lastVisitEnd = lastVisitEnd;
	}

	/**
	 * Send a "failed" response with no data to send.  
	 * 
	 * @param error
	 */
	public SearchVisitsResponse(Error error) {
		// Delegates with null visits, which getVisits later turns into an empty list.
		this(error, null);
	}
	
	public SearchVisitsResponse(Error error, Collection<Long> visits) {
		this(error, visits, -1, -1);
	}

	public SearchVisitsResponse(Error error, Collection<Long> visits, long firstVisitStart,
			long lastVisitEnd) {
		this.error = error;
		
		this.visits = visits;
		this.firstVisitStart = firstVisitStart;
		this.lastVisitEnd = lastVisitEnd;
		failed = true;
	}
	
	public Collection<Long> getVisits() {
		// Lazily replaces null with the shared immutable empty list, so callers never see null,
		// but adding to the returned collection then throws.
		if (this.visits == null) {
			this.visits = Collections.emptyList();
		}
		return visits;
	}

	public boolean hasError() {
		return failed;
	}

	public Error getError() {
		return error;
	}
	
	public static final void notifyProgressChanged(
			ProgressInfoInterface pii, int processed) {
		if(pii == null || processed <= 0) 
			return;
		// Because && binds tighter than ||, every count up to 50 is reported, then every 10th up
		// to 500, then every 100th. For example, 37, 120 and 700 are reported, while 125 and 750
		// are skipped.
		if(processed <= 50 || processed <= 500 && processed % 10 == 0 || processed % 100 == 0)
			pii.setProgressMessage(String.valueOf(processed));
	}

	public void setFirstVisitStart(long firstVisitStart) {
		this.firstVisitStart = firstVisitStart;
	}

	public long getFirstVisitStart() {
		return firstVisitStart;
	}

	public void setLastVisitEnd(long lastVisitEnd) {
		this.lastVisitEnd = lastVisitEnd;
	}

	public long getLastVisitEnd() {
		return lastVisitEnd;
	}
}
