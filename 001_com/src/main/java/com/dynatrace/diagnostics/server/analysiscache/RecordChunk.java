/*
 * Extends the time range of ChunkIndex with analyzer records, a description, a valid flag and a
 * transient flag. merge folds another chunk into this one, and addTo folds this chunk into an
 * AnalysisCacheResult. Both go through a MergeStrategy, widen the time range to the union, and let
 * any invalid part mark the combined value invalid.
 */
package com.dynatrace.diagnostics.server.analysiscache;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

/**
 * One or more records covering a time period
 */
public class RecordChunk extends ChunkIndex {

	public RecordChunk(long startTime, long endTime) {
		super(startTime, endTime);
	}

	public RecordChunk(ChunkIndex chunkIndex) {
		super(chunkIndex);
	}

	/**
	 * Starts as an empty list and setRecords rejects null, so the record collection is not null by
	 * default.
	 */
	private Collection<AnalyzerResultRecordInterface> records = new ArrayList<>();
	private AnalyzerResultDescriptionInterface description;
	private boolean valid = true;
	private boolean transientFlag;

	@SuppressWarnings("unchecked")
	private Collection<AnalyzerResultRecordInterface> castRecords(Collection<? extends AnalyzerResultRecordInterface> records) {
		// Unchecked cast only; the same collection object is kept, not copied.
		return (Collection<AnalyzerResultRecordInterface>) records;
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void merge(RecordChunk left, MergeStrategy<?,?,?> untypedMergeStrategy) {
		MergeStrategy mergeStrategy = untypedMergeStrategy;
		// The range becomes the hull of both chunks, so a gap between them is covered as well,
		// e.g. 0–10 merged with 20–30 gives 0–30.
		this.setStartTime(Math.min(this.getStartTime(), left.getStartTime()));
		this.setEndTime(Math.max(this.getEndTime(), left.getEndTime()));
		this.valid = valid && left.isValid();
		if (!left.getRecords().isEmpty()) {
			// The own records are first merged with null so that they pass through the strategy,
			// then the other chunk's records are added; when the other chunk is empty, the own
			// records stay untouched.
			this.records = castRecords(mergeStrategy.merge(mergeStrategy.merge(null, records), left.getRecords()).toCollection());
		}
		if (left.getDescription() != null) {
			this.description = mergeStrategy.merge(description, left.getDescription());
		}
		// Both chunks are expected to share the transient flag; with assertions off, the result is
		// the AND of the two flags.
		assert isTransient() == left.isTransient();
		this.setTransient(isTransient() && left.isTransient());
	}

	public String toString() {
		return "Chunk[start=" + new Date(getStartTime()) + "("+ getStartTime()+
				"), end=" + new Date(getEndTime()) + "(" + getEndTime() + "), numRecords=" + records.size()
				+ ", valid=" + valid + ", transient=" + transientFlag + "]";
	}

	/**
	 * Merges this chunk's time range, validity, records and description into the given result.
	 */
	@SuppressWarnings("unchecked")
	public void addTo(AnalysisCacheResult result, MergeStrategy mergeStrategy, long timeframe) {
		// An invalid chunk marks the result invalid, but a valid one never resets it. The range of
		// the result only grows, and the description is merged even when this chunk's description
		// is null.
		long myStartTime = getStartTime();
		long myEndTime = getEndTime();
		if (!valid) {
			result.setValid(false);
		}
		result.setStartTime(Math.min(result.getStartTime(), myStartTime));
		result.setEndTime(Math.max(result.getEndTime(), myEndTime));
		Collection<AnalyzerResultRecordInterface> myRecords = records;
		
		if (myRecords != null) {
			result.setRecords(mergeStrategy.merge(result.getRecords(), myRecords));
		}
		
		result.setDescription(mergeStrategy.merge(result.getDescription(), description));
	}
	
	public Collection<AnalyzerResultRecordInterface> getRecords() {
		return records;
	}

	public void setRecords(Collection<AnalyzerResultRecordInterface> records) {
		// Rejects null with NullPointerException, so the record collection stays non-null.
		this.records = Objects.requireNonNull(records);
	}

	public AnalyzerResultDescriptionInterface getDescription() {
		return description;
	}

	public void setDescription(AnalyzerResultDescriptionInterface description) {
		this.description = description;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isTransient() {
		return transientFlag;
	}

	public void setTransient(boolean transientFlag) {
		this.transientFlag = transientFlag;
	}
}
