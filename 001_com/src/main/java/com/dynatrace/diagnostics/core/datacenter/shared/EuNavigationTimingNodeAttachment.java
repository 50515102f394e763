package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EuNavigationTimingNodeAttachment extends EuW3CTimingsNodeAttachment {
	/**
	 * Values are restored from their ordinal through fromOrd, so reordering or inserting constants
	 * changes the meaning of any ordinal already stored.
	 */
	public static enum NavigationType {
		NAVIGATE, RELOAD, BACK_FORWARD, XHR, OTHER, UNAVAILABLE;

		/**
		 * Cached once because values() returns a new array on every call.
		 */
		private static final NavigationType[] allConstants = NavigationType.values();

		public static NavigationType fromOrd(int ordinal) {
			// An ordinal outside 0..5 is rejected rather than mapped to OTHER or UNAVAILABLE.
			if ((ordinal < 0) || (ordinal >= allConstants.length)) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return allConstants[ordinal];
		}
	}

	private static final long serialVersionUID = 1L;
	public static final AttachmentType<EuNavigationTimingNodeAttachment> TYPE = AttachmentType.create(36);

	private NavigationType navigationType;
	private long navigationStartJavaScriptTime;
	private long navigationStartServerTime;

	private int domLoading; // start of "Processing"
	private int domInteractive;
	private int domContentLoadedEventStart;
	private int domContentLoadedEventEnd;
	private int domComplete; // end of "Processing"
	private int loadEventStart;
	private int loadEventEnd;

	/**
	 * Every timing field starts at -1, which the rest of this class reads as "not set". The
	 * navigation type starts at OTHER, not UNAVAILABLE.
	 */
	public EuNavigationTimingNodeAttachment() {
		super(TYPE);

		navigationType = NavigationType.OTHER;
		navigationStartJavaScriptTime = -1;
		navigationStartServerTime = -1;
		domLoading = -1;
		domInteractive = -1;
		domContentLoadedEventStart = -1;
		domContentLoadedEventEnd = -1;
		domComplete = -1;
		loadEventStart = -1;
		loadEventEnd = -1;
	}

	public NavigationType getNavigationType() {
		return navigationType;
	}

	public EuNavigationTimingNodeAttachment setNavigationType(NavigationType navigationType) {
		this.navigationType = navigationType;
		return this;
	}

	public long getNavigationStartJavaScriptTime() {
		return navigationStartJavaScriptTime;
	}

	public EuNavigationTimingNodeAttachment setNavigationStartJavaScriptTime(long navigationStartJavaScriptTime) {
		this.navigationStartJavaScriptTime = navigationStartJavaScriptTime;
		return this;
	}

	public long getNavigationStartServerTime() {
		return navigationStartServerTime;
	}

	public EuNavigationTimingNodeAttachment setNavigationStartServerTime(long navigationStartServerTime) {
		this.navigationStartServerTime = navigationStartServerTime;
		return this;
	}

	public int getDomLoading() {
		return domLoading;
	}

	public EuNavigationTimingNodeAttachment setDomLoading(int domLoading) {
		this.domLoading = domLoading;
		return this;
	}

	public int getDomInteractive() {
		return domInteractive;
	}

	public EuNavigationTimingNodeAttachment setDomInteractive(int domInteractive) {
		this.domInteractive = domInteractive;
		return this;
	}

	public int getDomContentLoadedEventStart() {
		return domContentLoadedEventStart;
	}

	public EuNavigationTimingNodeAttachment setDomContentLoadedEventStart(int domContentLoadedEventStart) {
		this.domContentLoadedEventStart = domContentLoadedEventStart;
		return this;
	}

	public int getDomContentLoadedEventEnd() {
		return domContentLoadedEventEnd;
	}

	public EuNavigationTimingNodeAttachment setDomContentLoadedEventEnd(int domContentLoadedEventEnd) {
		this.domContentLoadedEventEnd = domContentLoadedEventEnd;
		return this;
	}

	public int getDomComplete() {
		return domComplete;
	}

	public EuNavigationTimingNodeAttachment setDomComplete(int domComplete) {
		this.domComplete = domComplete;
		return this;
	}

	public int getLoadEventStart() {
		return loadEventStart;
	}

	public EuNavigationTimingNodeAttachment setLoadEventStart(int loadEventStart) {
		this.loadEventStart = loadEventStart;
		return this;
	}

	public int getLoadEventEnd() {
		return loadEventEnd;
	}

	public EuNavigationTimingNodeAttachment setLoadEventEnd(int loadEventEnd) {
		this.loadEventEnd = loadEventEnd;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder rb = new StringBuilder();
		rb.append("EuNavigationTimingNodeAttachment[");
		rb.append("\n  navigationStartJavaScriptTime = ").append(navigationStartJavaScriptTime);
		rb.append("\n  navigationStartServerTime = ").append(navigationStartServerTime);
		// Only set (>= 0) timings are printed, but the two navigation start times are always
		// printed, even at -1. The check helpers use this text as their exception message.
		if (redirectStart >= 0) {
			rb.append("\n  redirectStart = ").append(redirectStart);
		}
		if (redirectEnd >= 0) {
			rb.append("\n  redirectEnd = ").append(redirectEnd);
		}
		if (fetchStart >= 0) {
			rb.append("\n  fetchStart = ").append(fetchStart);
		}
		if (domainLookupStart >= 0) {
			rb.append("\n  domainLookupStart = ").append(domainLookupStart);
		}
		if (domainLookupEnd >= 0) {
			rb.append("\n  domainLookupEnd = ").append(domainLookupEnd);
		}
		if (connectStart >= 0) {
			rb.append("\n  connectStart = ").append(connectStart);
		}
		if (connectEnd >= 0) {
			rb.append("\n  connectEnd = ").append(connectEnd);
		}
		if (secureConnectionStart >= 0) {
			rb.append("\n  secureConnectionStart = ").append(secureConnectionStart);
		}
		if (requestStart >= 0) {
			rb.append("\n  requestStart = ").append(requestStart);
		}
		if (responseStart >= 0) {
			rb.append("\n  responseStart = ").append(responseStart);
		}
		if (responseEnd >= 0) {
			rb.append("\n  responseEnd = ").append(responseEnd);
		}
		if (domLoading >= 0) {
			rb.append("\n  domLoading = ").append(domLoading);
		}
		if (domInteractive >= 0) {
			rb.append("\n  domInteractive = ").append(domInteractive);
		}
		if (domContentLoadedEventStart >= 0) {
			rb.append("\n  domContentLoadedEventStart = ").append(domContentLoadedEventStart);
		}
		if (domContentLoadedEventEnd >= 0) {
			rb.append("\n  domContentLoadedEventEnd = ").append(domContentLoadedEventEnd);
		}
		if (domComplete >= 0) {
			rb.append("\n  domComplete = ").append(domComplete);
		}
		if (loadEventStart >= 0) {
			rb.append("\n  loadEventStart = ").append(loadEventStart);
		}
		if (loadEventEnd >= 0) {
			rb.append("\n  loadEventEnd = ").append(loadEventEnd);
		}
		rb.append("\n actionOffset = ").append(actionOffset);
		rb.append("\n]");

		return rb.toString();
	}

	/**
	 * Returns true if the navigation timing contains data about the "client"
	 * phase, i.e., domLoading and at least one later client event are set.
	 */
	public boolean hasClientPhase() {
		// domLoading alone is not enough; at least one later event must also be set.
		return (domLoading != -1) && (getEndOfClientTime() != -1);
	}

	/**
	 * Returns true if the navigation timing indicates DOM processing
	 */
	public boolean hasProcessingPhase() {
		// Both ends must be set and not reversed. For example, domLoading 120 and domComplete 450
		// form a phase of 330.
		return (domLoading >= 0) && (domComplete >= 0) && (domLoading <= domComplete);
	}

	/**
	 * Returns the latest of the client side event times, or -1 if none of them
	 * is set.
	 */
	public int getEndOfClientTime() {
		// Seeded with -1 so the result stays -1 when nothing is set. domLoading is deliberately
		// not part of the maximum. For example, domInteractive 300 and loadEventEnd 900 give 900.
		return Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(-1, domInteractive), //
						domContentLoadedEventStart), //
						domContentLoadedEventEnd), //
						domComplete), //
						loadEventStart), //
						loadEventEnd);
	}

	/**
	 * Returns true if the DOMInteractive event is set, differs from domLoading
	 * and occurs before the end of the client phase.
	 */
	public boolean hasDomInteractivePhase() {
		// Uses > 0, so a domInteractive of 0 counts as absent here. An interactive time equal to
		// the end of the client phase does not form a phase either.
		return (domInteractive > 0) && (domInteractive != domLoading)
				&& (domInteractive < getEndOfClientTime());
	}

	/**
	 * Performs plausibility checks.
	 * 
	 * @throws IllegalStateException in case the timing data violates the
	 *             W3C-spec
	 */
	public void checkAgainstSpec() {
		// ordering checks...
		checkOrdered(new int[] { redirectStart, redirectEnd, fetchStart, domainLookupStart, domainLookupEnd, connectStart, //
						secureConnectionStart, connectEnd, requestStart, responseStart, responseEnd });
		// Once domLoading is set, responseStart must be set too and must not be later.
		// checkStrictlyBefore throws on -1, and equal values pass.
		if (domLoading != -1) {
			checkStrictlyBefore(responseStart, domLoading);
		}
		// Same rule for responseEnd against domContentLoadedEventStart.
		if (domContentLoadedEventStart != -1) {
			checkStrictlyBefore(responseEnd, domContentLoadedEventStart);
		}
		// no gaps and ordering checks
		checkNoGapsOrdered(new int[] { domLoading, domInteractive, domContentLoadedEventStart,
				domContentLoadedEventEnd, domComplete, loadEventStart, loadEventEnd });

		// pair ordered checks
		checkPairOrdered(redirectStart, redirectEnd);
		// checkPairOrdered throws when the end is set but the start is not.
		checkPairOrdered(domainLookupStart, domainLookupEnd);
		checkPairOrdered(connectStart, connectEnd);
		// Unlike the pair checks, this passes when either side is unset, so secureConnectionStart
		// may appear without connectEnd and the reverse.
		checkNotReversed(secureConnectionStart, connectEnd);
		checkPairOrdered(requestStart, responseStart);
		checkPairOrdered(responseStart, responseEnd);
		checkPairOrdered(requestStart, responseStart);
		checkPairOrdered(domContentLoadedEventStart, domContentLoadedEventEnd);
		checkPairOrdered(loadEventStart, loadEventEnd);

		// domLoading <= domInteractive
		checkPairOrdered(domLoading, domInteractive);
	}

	/**
	 * Helper method for checking that all values other than -1 in the input
	 * array are in ascending order.
	 * 
	 * @param values
	 */
	private void checkOrdered(int[] values) {
		// Unset entries are skipped without resetting last, so each set value is compared with the
		// previous set one. For example, {10, -1, 5} throws and {-1, 10, -1, 20} passes.
		int last = -1;
		for (int i = 0; i < values.length; i++) {
			if (values[i] != -1) {
				if (values[i] < last) {
					throw new IllegalStateException(toString());
				}
				last = values[i];
			}
		}
	}

	/**
	 * Helper method for checking that values are "ordered". Once a -1 value
	 * occurs, no further set values are allowed.
	 * 
	 * @param values
	 */
	private void checkNoGapsOrdered(int[] values) {
		int last = -1;
		// The first -1 ends the sequence, and any set value after it throws. For example, {100,
		// 150, -1, -1} passes and {100, -1, 200} throws. With domLoading unset, every later DOM
		// event must be unset too.
		boolean haveSeenValues = true;
		for (int i = 0; i < values.length; i++) {
			if (values[i] != -1) {
				if (haveSeenValues) {
					if (values[i] >= last) {
						last = values[i];
					} else {
						throw new IllegalStateException(toString());
					}
				} else {
					throw new IllegalStateException(toString());
				}
			} else {
				haveSeenValues = false;
			}
		}
	}

	/**
	 * Helper method for checking that two values are "ordered". b may be -1,
	 * and both may be -1; otherwise a must not be greater than b.
	 * 
	 * @param a
	 * @param b
	 */
	private void checkPairOrdered(int a, int b) {
		// (5, -1) passes, (-1, 5) throws and (7, 5) throws. Any negative value other than -1 also
		// throws.
		if ((a == -1) && (b == -1)) {
			return;
		}
		// a >= 0
		if ((a >= 0) && (b == -1)) {
			return;
		}
		if ((a >= 0) && (b >= 0) && (a <= b)) {
			return;
		}

		throw new IllegalStateException(toString());
	}

	/**
	 * Checks that values are "not reversed". -1 values are allowed.
	 * 
	 * @param a
	 * @param b
	 */
	private void checkNotReversed(int a, int b) {
		if ((a == -1) || (b == -1)) {
			return;
		}
		if (a > b) {
			throw new IllegalStateException(toString());
		}

	}

	/**
	 * Helper method for checking that two values are ordered. -1 values are
	 * NOT allowed. a must not be greater than b.
	 * 
	 * @param a
	 * @param b
	 */
	private void checkStrictlyBefore(int a, int b) {
		// Both values must be set. Equal values pass.
		if ((a == -1) || (b == -1)) {
			throw new IllegalStateException(toString());
		}
		if (a <= b) {
			return;
		}

		throw new IllegalStateException(toString());
	}

	/**
	 * Returns -1 when there is no processing phase, and 0 when domLoading equals domComplete.
	 */
	public int getProcessingDuration() {
		if (hasProcessingPhase()) {
			return domComplete - domLoading;
		}

		return -1;
	}
}
