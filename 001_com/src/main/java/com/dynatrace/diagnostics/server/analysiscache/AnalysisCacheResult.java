package com.dynatrace.diagnostics.server.analysiscache;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.CollectionProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.server.interfaces.SessionReadCursor;

import java.util.Date;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains a list of AnalyzerResultRecordInterface
 * 
 */
public class AnalysisCacheResult {
	/** The range of the analysis cache result. */
	private long startTime = Long.MAX_VALUE;
	/**
	 * Together with startTime's Long.MAX_VALUE, this sentinel marks an unset range. A fresh
	 * instance therefore reports isValid() == false.
	 */
	private long endTime = Long.MIN_VALUE;
	/** The result records, in start time order */
	private CollectionProvider<AnalyzerResultRecordInterface> records;
	/** The analysis cache cursor related with this result*/
	private SessionReadCursor analysisCacheCursor;
	/**
	 * If false the cache is now empty, probably because the cursor has expired.
	 * There will be no way to reuse it.
	 */
	private boolean valid = true;

	/**
	 * If not complete, something happened and some parts of the result might be incomplete. 
	 */
	private IncompletionReason incompletionReason = IncompletionReason.complete;
	
	/**
	 * The {@link AnalyzerResultDescriptionInterface} corresponding to this
	 * AnalysisCacheResult, contains all details, including configuration, which
	 * is relevant to be shown to the user.
	 */
	private AnalyzerResultDescriptionInterface description;

	public static enum IncompletionReason {
		/**
		 * Default value; the result is not incomplete
		 */
		complete,
		/**
		 * The result was stopped because of low memory
		 */
		lowMemory,
		/**
		 * The result was stopped because of an exception during reading it
		 */
		exceptionDuringFetching;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the records or null if this cache is invalid
	 */
	@Nullable
	public CollectionProvider<AnalyzerResultRecordInterface> getRecords() {
		return records;
	}

	public void setRecords(CollectionProvider<AnalyzerResultRecordInterface> records) {
		this.records = records;
	}

	public void setDescription(AnalyzerResultDescriptionInterface description) {
		this.description = description;
	}

	public AnalyzerResultDescriptionInterface getDescription() {
		return description;
	}

	/**
	 * @return false if this cache should have no records
	 */
	public boolean isValid() {
		// True only if the result was not marked invalid and both startTime and endTime differ
		// from their Long.MAX_VALUE/Long.MIN_VALUE defaults. A result whose range is set but which
		// has no records still counts as valid.
		return valid && startTime != Long.MAX_VALUE && endTime != Long.MIN_VALUE;
	}

	public void setValid(boolean valid) {
		// Marks the result as invalid, for example when its cursor has expired. isValid() also
		// needs both range setters to have moved the values off their sentinels.
		this.valid = valid;
	}

	public void setIncompletionReason(IncompletionReason r) {
		// Null is rejected with a NullPointerException so that getIncompletionReason() keeps its
		// @Nonnull contract.
		this.incompletionReason = Objects.requireNonNull(r);
	}

	/**
	 * @return reason, why this result is incomplete; <code>complete</code> if it is not incomplete
	 */
	@Nonnull
	public IncompletionReason getIncompletionReason() {
		return incompletionReason;
	}
	
	@Override
	public String toString() {
		// Before the range is set, the two dates print the Long.MAX_VALUE and Long.MIN_VALUE
		// instants.
		return "AnalysisCacheResult [startTime=" + new Date(startTime) + ", endTime=" + new Date(endTime)
		+ ", numrecords=" + size() + "]";
	}
	
	/** 
	 * Set the cursor associated with this result 
	 * @param cursor
	 */
	public void setAnalysisCacheCursor(SessionReadCursor cursor) {
		this.analysisCacheCursor = cursor;
	}
	
	/**
	 * @return
	 * 		The cursor associated with this result
	 */
	public SessionReadCursor getAnalysisCacheCursor() {
		return this.analysisCacheCursor;
	}

	/**
	 * @return the number of records in this cache
	 */
	public int size() {
		// A null provider counts as zero records. toString() relies on this, so it works before
		// setRecords() is called.
		return records == null ? 0 : records.toCollection().size();
	}
}
