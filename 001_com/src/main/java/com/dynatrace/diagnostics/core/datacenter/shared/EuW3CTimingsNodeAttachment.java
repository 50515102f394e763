package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

/**
 * The abstract base class for the w3c timings node attachments.
 * 
 */
abstract public class EuW3CTimingsNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;

	/**
	 * start time of a redirect phase
	 */
	protected int redirectStart = -1;

	/**
	 * end time of a redirect phase
	 */
	protected int redirectEnd = -1;

	/**
	 * operation to fetch the resource from somewhere (local cache, browser
	 * cache, server)
	 */
	protected int fetchStart = -1;

	/**
	 * start time of the domain name lookup phase
	 */
	protected int domainLookupStart = -1;

	/**
	 * end time of the domain name lookup phase
	 */
	protected int domainLookupEnd = -1;

	/**
	 * start time of the connect phase
	 */
	protected int connectStart = -1;

	/**
	 * end time of the connect phase
	 */
	protected int connectEnd = -1;

	/**
	 * start time of the secure connection setup phase
	 */
	protected int secureConnectionStart = -1;

	/**
	 * start time of the request phase
	 */
	protected int requestStart = -1;

	/**
	 * start time of the response phase
	 */
	protected int responseStart = -1;

	/**
	 * end time of the response phase
	 */
	protected int responseEnd = -1;

	/**
	 * offset of the action
	 */
	protected int actionOffset = 0;

	/**
	 * Constructor for the node attachment.
	 * 
	 * @param type
	 *            {@link AttachmentType}
	 */
	public EuW3CTimingsNodeAttachment(final AttachmentType<?> type) {
		// Every timing field starts at -1, and the has...Phase checks read negative values as not
		// reported. actionOffset starts at 0.
		super(type);
	}

	public int getRedirectStart() {
		return redirectStart;
	}

	/**
	 * Timing setters return this so calls can be chained, e.g.
	 * setFetchStart(3).setRequestStart(9).
	 */
	public EuW3CTimingsNodeAttachment setRedirectStart(final int redirectStart) {
		this.redirectStart = redirectStart;
		return this;
	}

	public int getRedirectEnd() {
		return redirectEnd;
	}

	public EuW3CTimingsNodeAttachment setRedirectEnd(final int redirectEnd) {
		this.redirectEnd = redirectEnd;
		return this;
	}

	public int getFetchStart() {
		return fetchStart;
	}

	public EuW3CTimingsNodeAttachment setFetchStart(final int fetchStart) {
		this.fetchStart = fetchStart;
		return this;
	}

	public int getDomainLookupStart() {
		return domainLookupStart;
	}

	public EuW3CTimingsNodeAttachment setDomainLookupStart(final int domainLookupStart) {
		this.domainLookupStart = domainLookupStart;
		return this;
	}

	public int getDomainLookupEnd() {
		return domainLookupEnd;
	}

	public EuW3CTimingsNodeAttachment setDomainLookupEnd(final int domainLookupEnd) {
		this.domainLookupEnd = domainLookupEnd;
		return this;
	}

	public int getConnectStart() {
		return connectStart;
	}

	public EuW3CTimingsNodeAttachment setConnectStart(final int connectStart) {
		this.connectStart = connectStart;
		return this;
	}

	public int getConnectEnd() {
		return connectEnd;
	}

	public EuW3CTimingsNodeAttachment setConnectEnd(final int connectEnd) {
		this.connectEnd = connectEnd;
		return this;
	}

	public int getSecureConnectionStart() {
		return secureConnectionStart;
	}

	public EuW3CTimingsNodeAttachment setSecureConnectionStart(final int secureConnectionStart) {
		this.secureConnectionStart = secureConnectionStart;
		return this;
	}

	public int getRequestStart() {
		return requestStart;
	}

	public EuW3CTimingsNodeAttachment setRequestStart(final int requestStart) {
		this.requestStart = requestStart;
		return this;
	}

	public int getResponseStart() {
		return responseStart;
	}

	public EuW3CTimingsNodeAttachment setResponseStart(final int responseStart) {
		this.responseStart = responseStart;
		return this;
	}

	public int getResponseEnd() {
		return responseEnd;
	}

	public EuW3CTimingsNodeAttachment setResponseEnd(final int responseEnd) {
		this.responseEnd = responseEnd;
		return this;
	}

	/**
	 * Checks if the timing information provides information about an init phase
	 * (redirect or fetch).
	 * 
	 * @return true if an init phase start deducable or false otherwise.
	 */
	public boolean hasInitPhase() {
		// True if redirectStart is positive, or if no redirect was recorded at all (both -1) and
		// fetchStart is positive. Unlike the >= 0 checks below, a value of 0 counts as absent
		// here. Example: redirect -1/-1 and fetchStart 12 gives true; fetchStart 0 gives false.
		return (redirectStart > 0) || (((redirectStart == -1) && (redirectEnd == -1)) && (fetchStart > 0));
	}

	/**
	 * Calculates the init start time for the phase.
	 * 
	 * @return 0
	 */
	public int getCalculatedInitStart() {
		// The init phase always starts at 0.
		return 0;
	}

	/**
	 * Calculates the init end time for the phase. If a redirect phase was
	 * registered it will return the redirect start, if no redirect phase but a
	 * fetch phase was registered it will return the start of the fetch phase.
	 * 
	 * @return an integer representing the end of the initial phase.
	 */
	public int getCalculatedInitEnd() {
		// Only a positive redirectStart ends the init phase. Otherwise fetchStart is returned,
		// which is -1 if it was never set.
		if (redirectStart > 0) {
			return redirectStart;
		} else {
			return fetchStart;
		}
	}

	/**
	 * Checks if the timing information provides information about a redirect
	 * phase.
	 * 
	 * @return true if a redirect phase was registered or false otherwise
	 */
	public boolean hasRedirectPhase() {
		// Zero is a valid timestamp here. An end before the start rejects the phase, so
		// getRedirectDuration never returns a negative span.
		return (redirectStart >= 0) && (redirectEnd >= 0) && (redirectStart <= redirectEnd);
	}

	/**
	 * Checks if the timing information provides information about a browser
	 * wait phase.
	 * 
	 * @return true if a browser wait phase is available or false otherwise
	 */
	public boolean hasWaitPhase() {
		// A wait phase needs connectEnd equal to fetchStart, meaning no connect time was spent
		// after the fetch. Example: fetchStart 10, connectEnd 10 and requestStart 25 give a wait
		// from 10 to 25.
		return (fetchStart >= 0) && (connectEnd == fetchStart) && (fetchStart <= requestStart);
	}

	/**
	 * Calculates the init start time for the browser wait phase.
	 * 
	 * @return the fetch start time for the wait phase
	 */
	public int getCalculatedWaitStart() {
		return fetchStart;
	}

	/**
	 * Calculates the init end time for the browser wait phase.
	 * 
	 * @return the request start date for the wait phase
	 */
	public int getCalculatedWaitEnd() {
		return requestStart;
	}

	/**
	 * Checks if the timing information provides information about a fetch
	 * phase.
	 * 
	 * @return true if a fetch phase is available or false otherwise
	 */
	public boolean hasFetchPhase() {
		// A fetch phase exists when the domain lookup began after the fetch.
		// Example: fetchStart 4 and domainLookupStart 9 give a fetch duration of 5.
		return (fetchStart >= 0) && (domainLookupStart > fetchStart);
	}

	/**
	 * Gets the fetch phase end date.
	 * 
	 * @return the end date of the fetch phase or the domain lookuo start
	 */
	public int getFetchEnd() {
		return domainLookupStart;
	}

	/**
	 * Checks if the timing information provides information about a domain
	 * lookup phase.
	 * 
	 * @return true if a domain phase is available or false otherwise
	 */
	public boolean hasDomainLookupPhase() {
		return (domainLookupStart >= 0) && (domainLookupEnd >= 0) && (domainLookupStart <= domainLookupEnd);
	}

	/**
	 * Checks if the timing information provides information about a connect
	 * phase.
	 * 
	 * @return true if a connection phase is available or false otherwise
	 */
	public boolean hasConnectPhase() {
		return (connectStart >= 0) && (connectEnd >= 0) && (connectStart <= connectEnd);
	}

	/**
	 * Checks if the timing information provides information about a secure
	 * connection setup phase.
	 * 
	 * @return true if a secure connection setup phase is available or false
	 *         otherwise
	 */
	public boolean hasSecureConnectPhase() {
		// Requires a valid connect phase as well, and the secure setup must start strictly before
		// connectEnd.
		return secureConnectionStart >= 0 && (secureConnectionStart < connectEnd) && (connectStart >= 0) && (connectEnd >= 0)
				&& (connectStart <= connectEnd);
	}

	/**
	 * Checks if the timing information provides information about a request
	 * phase.
	 * 
	 * @return true if a request phase is available or false otherwise
	 */
	public boolean hasRequestPhase() {
		return (requestStart >= 0) && (responseStart >= 0) && (requestStart <= responseStart);
	}

	/**
	 * Calculates the request end date.
	 * 
	 * @return the response start timestamp.
	 */
	public int getCalculatedRequestEnd() {
		return responseStart;
	}

	/**
	 * Checks if the timing information provides information about a response
	 * phase.
	 * 
	 * @return true if a response phase is available or false otherwise.
	 */
	public boolean hasResponsePhase() {
		return (responseStart >= 0) && (responseEnd >= 0) && (responseStart <= responseEnd);
	}

	/**
	 * Calculates the redirect phase duration.
	 * 
	 * @return the duration of the redirect phase if a redirect phase was
	 *         registered, or -1 otherwise.
	 */
	public int getRedirectDuration() {
		// The duration getters use -1 to mean no data. A real duration can be 0 when start equals
		// end, so callers must test for -1, not 0.
		if (hasRedirectPhase()) {
			return redirectEnd - redirectStart;
		} else {
			return -1;
		}
	}

	/**
	 * Calculates the domain lookup duration.
	 * 
	 * @return the duration of the domain lookup phase or -1 if no information
	 *         about the domain lookup is available.
	 */
	public int getDomainLookupDuration() {
		if (hasDomainLookupPhase()) {
			return domainLookupEnd - domainLookupStart;
		} else {
			return -1;
		}
	}

	/**
	 * Calculates the connection setup duration.
	 * 
	 * @return the connection setup duration or -1 if no information about the
	 *         connection setup is available.
	 */
	public int getConnectDuration() {
		if (hasConnectPhase()) {
			return connectEnd - connectStart;
		} else {
			return -1;
		}
	}

	/**
	 * Calculates the secure connection setup duration.
	 * 
	 * @return the secure connection setup duration or -1 if no information about
	 *         the connection setup is available.
	 */
	public int getSecureConnectDuration() {
		if (hasSecureConnectPhase()) {
			// Measured from the secure start to connectEnd, so it overlaps the connect duration.
			// Example: connectStart 5, secureConnectionStart 8 and connectEnd 20 give a connect
			// duration of 15 and a secure duration of 12.
			return connectEnd - secureConnectionStart;
		} else {
			return -1;
		}
	}

	/**
	 * Calculates the request duration.
	 * 
	 * @return the request phase duration if the related information is available
	 *         or -1 otherwise
	 */
	public int getRequestDuration() {
		if (hasRequestPhase()) {
			return responseStart - requestStart;
		} else {
			return -1;
		}
	}

	/**
	 * Calculates the response phase duration.
	 * 
	 * @return the duration of the response phase or -1 if no data for the phase
	 *         is available.
	 */
	public int getResponseDuration() {
		if (hasResponsePhase()) {
			return responseEnd - responseStart;
		} else {
			return -1;
		}
	}

	/**
	 * Calculates the fetch phase duration.
	 * 
	 * @return the duration of the fetch phase or -1 if no information from the
	 *         fetch phase is available.
	 */
	public int getFetchDuration() {
		if (hasFetchPhase()) {
			// The fetch runs until the domain lookup starts, which matches getFetchEnd.
			return domainLookupStart - fetchStart;
		} else {
			return -1;
		}
	}

	public int getActionOffset() {
		return actionOffset;
	}

	/**
	 * Unlike the timing setters, this returns nothing and cannot be chained.
	 */
	public void setActionOffset(final int actionOffset) {
		this.actionOffset = actionOffset;
	}
}
