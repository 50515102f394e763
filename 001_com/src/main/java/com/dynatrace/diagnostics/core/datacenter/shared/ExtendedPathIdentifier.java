/*
 * Extends the inherited path ids with summary data, so callers can sort, filter and place paths in
 * time without loading them. Twelve boolean properties share one short bit mask through isFlag and
 * setFlag. setApiStrings writes the API strings and their category bit set together.
 * getPathTimeframe folds the start times and derived end times of many such identifiers into one
 * timeframe.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;

import java.util.Collection;
import java.util.Date;

/**
 * A path identifier that also carries what analyzers and drill-downs need to know of the path
 * without reading it: start time, duration, state, a few flags, its APIs and their categories.
 * Identity (equals, hashCode, compareTo) stays that of {@link PathIdentifier}.
 */
public class ExtendedPathIdentifier extends PathIdentifier {

	private static final long serialVersionUID = 1L;

	/**
	 * Each flag owns one distinct bit, and the highest, bit 11, still fits in the short mask. A
	 * new flag needs a bit not yet used here. Moving a bit changes what masks passed through
	 * getFlags and setFlags mean.
	 */
	private static final short FLAG_ERROR_DETECTED = 1 << 0;
	private static final short FLAG_ERROR_FAILING_TRANSACTION = 1 << 1;
	private static final short FLAG_ERROR_FAILING_UEM_ACTION = 1 << 2;
	private static final short FLAG_SUSPENSION_TIME = 1 << 3;
	private static final short FLAG_BUSINESS_TRANSACTIONS = 1 << 4;
	private static final short FLAG_TAGGED_WEB_REQUESTS = 1 << 5;
	private static final short FLAG_WEB_REQUEST_ENTRY_POINT = 1 << 6;
	private static final short FLAG_ASYNC_PUREPATH_RESPONSE_TIME = 1 << 7;
	private static final short FLAG_UPLINK = 1 << 8;
	private static final short FLAG_BROWSER_PATH = 1 << 9;
	private static final short FLAG_END_USER_PATH = 1 << 10;
	private static final short FLAG_SYNTHETIC = 1 << 11;

	/** in milliseconds */
	private double duration;
	/** in milliseconds since the epoch */
	private long startTime;
	/** see {@link PurePathState} */
	private int state;
	/**
	 * Bit mask of the FLAG_ constants above. setFlags replaces it whole, while the individual
	 * setters change one bit each.
	 */
	private short flags;
	/** bit set of {@link APICategory} */
	private short apiCategories;
	private String[] apiStrings;

	/**
	 * Leaves every field at its default: zero times and duration, state 0, no flags, no categories
	 * and a null API array.
	 */
	public ExtendedPathIdentifier() {
	}

	public ExtendedPathIdentifier(int agentId, int tagId) {
		super(agentId, tagId);
	}

	public ExtendedPathIdentifier(int agentId, int tagId, String sessionId, int filePathId) {
		super(agentId, tagId, sessionId, filePathId);
	}

	public ExtendedPathIdentifier(PathIdentifier pathIdentifier) {
		super(pathIdentifier);
	}

	/**
	 * Takes over agent id, tag id and storage location of the given identifier.
	 */
	public void applyPathIdentifier(PathIdentifier pathIdentifier) {
		// Only the inherited ids and storage location change. Duration, times, state, flags and
		// APIs of this object keep their values.
		setIdentifier(pathIdentifier.getAgentId(), pathIdentifier.getTagId());
		setStorageLocation(pathIdentifier.getSessionId(), pathIdentifier.getFilePathId());
	}

	/**
	 * @return a plain path identifier (ids and storage location) of this path
	 */
	public PathIdentifier getPathIdentifier() {
		// Builds a new plain PathIdentifier on each call, so the result carries none of the
		// extended data of this class.
		return new PathIdentifier(this);
	}

	/**
	 * @return the timeframe from the earliest start to the latest end of the given paths
	 */
	public static CustomTimeframe getPathTimeframe(Collection<? extends ExtendedPathIdentifier> pathIdentifiers) {
		// Starting at the extreme values lets the first path set both bounds. Example: a path
		// starting at 1000 lasting 250.7 ms and one at 1100 lasting 50 ms give 1000 and 1250.
		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;
		for (ExtendedPathIdentifier id : pathIdentifiers) {
			start = Math.min(start, id.getStartTime());
			end = Math.max(end, id.getEndTime());
		}
		// An empty collection leaves start at Long.MAX_VALUE, above end, so it takes this branch
		// instead of building a range.
		if (start > end) {
			return new CustomTimeframe();
		}
		return new CustomTimeframe(start, end);
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public Date getStartDate() {
		return new Date(startTime);
	}

	public long getEndTime() {
		// The cast truncates the fraction toward zero, so 1000 plus 250.7 ms ends at 1250.
		return startTime + (long) duration;
	}

	public Date getEndDate() {
		return new Date(getEndTime());
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isPurePathProcessing() {
		// The state is held as an int but checked as a short, and the cast keeps only its low 16
		// bits.
		return PurePathState.isPurePathProcessing((short) state);
	}

	public short getFlags() {
		return flags;
	}

	public void setFlags(short flags) {
		this.flags = flags;
	}

	public short getAPICategories() {
		return apiCategories;
	}

	public void setAPICategories(short apiCategories) {
		this.apiCategories = apiCategories;
	}

	public String[] getApiStrings() {
		return apiStrings;
	}

	/**
	 * Stores the APIs and sets the API categories from them.
	 */
	public void setApiStrings(Collection<String> apis) {
		// Overwrites any earlier setAPICategories value with the bit set derived from these APIs.
		// A null collection throws NullPointerException.
		this.apiStrings = apis.toArray(new String[apis.size()]);
		this.apiCategories = APICategory.toBitSet(apis);
	}

	private boolean isFlag(short flag) {
		return (flags & flag) != 0;
	}

	private void setFlag(short flag, boolean value) {
		// The int result of the bit operation is narrowed back to short. Example: flags 0b101 with
		// setFlag(FLAG_ERROR_FAILING_TRANSACTION, true) become 0b111, and
		// setFlag(FLAG_ERROR_DETECTED, false) then gives 0b110.
		flags = (short) (value ? flags | flag : flags & ~flag);
	}

	public boolean hasErrors() {
		return isFlag(FLAG_ERROR_DETECTED);
	}

	public void setErrorDetected(boolean errorDetected) {
		setFlag(FLAG_ERROR_DETECTED, errorDetected);
	}

	public boolean hasErrorsFailingTransactions() {
		return isFlag(FLAG_ERROR_FAILING_TRANSACTION);
	}

	public void setErrorFailingTransactionDetected(boolean detected) {
		setFlag(FLAG_ERROR_FAILING_TRANSACTION, detected);
	}

	public boolean hasErrorsFailingUEMActions() {
		return isFlag(FLAG_ERROR_FAILING_UEM_ACTION);
	}

	public void setErrorFailingUEMActionDetected(boolean detected) {
		setFlag(FLAG_ERROR_FAILING_UEM_ACTION, detected);
	}

	public boolean hasSuspensionTime() {
		return isFlag(FLAG_SUSPENSION_TIME);
	}

	public void setHasSuspensionTime(boolean hasSuspensionTime) {
		setFlag(FLAG_SUSPENSION_TIME, hasSuspensionTime);
	}

	public boolean hasBusinessTransactions() {
		return isFlag(FLAG_BUSINESS_TRANSACTIONS);
	}

	public void setHasBusinessTransactions(boolean hasBusinessTransactions) {
		setFlag(FLAG_BUSINESS_TRANSACTIONS, hasBusinessTransactions);
	}

	public boolean hasTaggedWebRequests() {
		return isFlag(FLAG_TAGGED_WEB_REQUESTS);
	}

	public void setHasTaggedWebRequests(boolean hasTaggedWebRequests) {
		setFlag(FLAG_TAGGED_WEB_REQUESTS, hasTaggedWebRequests);
	}

	public boolean hasWebRequestEntryPoint() {
		return isFlag(FLAG_WEB_REQUEST_ENTRY_POINT);
	}

	public void setHasWebRequestEntryPoint(boolean hasWebRequestEntryPoint) {
		setFlag(FLAG_WEB_REQUEST_ENTRY_POINT, hasWebRequestEntryPoint);
	}

	public void setHasAsyncPurePathResponseTime(boolean hasAsyncPurePathResponseTime) {
		setFlag(FLAG_ASYNC_PUREPATH_RESPONSE_TIME, hasAsyncPurePathResponseTime);
	}

	public boolean hasUplink() {
		return isFlag(FLAG_UPLINK);
	}

	public boolean isBrowserPath() {
		return isFlag(FLAG_BROWSER_PATH);
	}

	public boolean isEndUserPath() {
		return isFlag(FLAG_END_USER_PATH);
	}

	public boolean isSynthetic() {
		return isFlag(FLAG_SYNTHETIC);
	}
}
