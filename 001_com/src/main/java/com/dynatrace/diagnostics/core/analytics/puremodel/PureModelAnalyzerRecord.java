/*
 * Holds the aggregated measurements for one directed edge from a source tier key to a target tier
 * key: response time and execution time counters plus error, transaction and failed transaction
 * counts. Identity is the edge alone, so hashing and equality ignore every counter and count. A
 * record can therefore act as a map or set key while its counts change through the setters.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;

import java.util.Objects;

/**
 * PureModel analytics data record for an edge between two tiers.
 */

public class PureModelAnalyzerRecord extends BaseRecord {
	/**
	 * The edge is final and non-null, which keeps the hash cached at construction valid for the
	 * record's whole lifetime.
	 */
	private final TierEdge tiers;
	private final StatCounter responseTime;
	private final StatCounter execTime;
	private int errorCount;
	private int transactionCount;
	private int failedTransactionCount;

	/**
	 * Computed once in the constructor from the edge only; for an edge whose hash is h it equals
	 * 31 * 1 + h = 31 + h.
	 */
	private final int cachedHash;

	/**
	 * Creates a PureModelAnalyzerRecord with new counters for response time and execution time; all counts are set to zero.
	 */
	public PureModelAnalyzerRecord(TierEdge tiers) {
		this(tiers, new StatCounter(), new StatCounter(), 0, 0, 0);
	}

	/**
	 * Creates a PureModelAnalyzerRecord with the provided information.
	 * 
	 * @throws NullPointerException
	 *         if tiers is null, or responseTime is null, or execTime is null
	 */
	public PureModelAnalyzerRecord(TierEdge tiers, StatCounter responseTime, StatCounter execTime, int errorCount, int transactionCount,
			int failedTransactionCount) {
		this.tiers = Objects.requireNonNull(tiers);
		this.responseTime = Objects.requireNonNull(responseTime);
		this.execTime = Objects.requireNonNull(execTime);
		this.errorCount = errorCount;
		this.transactionCount = transactionCount;
		this.failedTransactionCount = failedTransactionCount;
		cachedHash = computeHash();
	}

	public TierEdge getTiers() {
		return tiers;
	}

	public StatCounter getResponseTime() {
		return responseTime;
	}

	public StatCounter getExecTime() {
		return execTime;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public int getTransactionCount() {
		return transactionCount;
	}

	public void setTransactionCount(int transactionCount) {
		this.transactionCount = transactionCount;
	}

	public int getFailedTransactionCount() {
		return failedTransactionCount;
	}

	public void setFailedTransactionCount(int failedTransactionCount) {
		this.failedTransactionCount = failedTransactionCount;
	}

	/**
	 * Reads the flag from the target key, the second element of the edge; the source key's flag is
	 * not consulted.
	 */
	public boolean isTargetAggregated() {
		return tiers.getValue2().isAggregated();
	}

	public TierKey getSourceKey() {
		return tiers.getValue1();
	}

	public TierKey getTargetKey() {
		return tiers.getValue2();
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.PureModelAnalyzerRecord;
	}

	/**
	 * Any attempt to set a technology type fails with an UnsupportedOperationException.
	 */
	@Override
	public void setTechType(byte type) { throw new UnsupportedOperationException(); }

	/**
	 * {@inheritDoc}
	 * <p>
	 * Always returns 0.
	 */
	@Override
	public int compareTo(Record r) {
		return 0;
	}

	@Override
	public String toString() {
		return "PureModelAnalyzerRecord [tiers=" + tiers + ", responseTime=" + responseTime + ", execTime=" + execTime + ", errorCount=" + errorCount + ", transactionCount=" + transactionCount + ", failedTransactionCount=" + failedTransactionCount + "]";
	}

	private int computeHash() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tiers == null) ? 0 : tiers.hashCode());
		return result;
	}

	@Override
	public int hashCode() {
		return cachedHash;
	}

	/**
	 * Two records are equal exactly when their edges are equal, so records with equal edges but
	 * different counters still compare equal. The cached hash comparison is a cheap early exit
	 * before the edge check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		PureModelAnalyzerRecord other = (PureModelAnalyzerRecord) obj;
		if (cachedHash != other.cachedHash) return false;
		if (tiers == null) {
			if (other.tiers != null) return false;
		} else if (!tiers.equals(other.tiers)) return false;
		return true;
	}
}
