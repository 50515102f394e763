/*
 * Accumulates records handed to addOrUpdateEdge into one aggregated collection, which toCollection
 * returns. Each incoming record is first copied, with its tier keys interned through a private
 * caching factory and fresh counters. The copy then goes through the same type collapse used by
 * the analyzer, with the given threshold. That factory also creates the aggregate keys.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.CollectionProvider;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.google.common.base.Preconditions;

import java.util.Collection;

public class PureModelAnalyzerCollectionProvider implements CollectionProvider<PureModelAnalyzerRecord> {

	private final CachingTierKeyFactory keyCache = new CachingTierKeyFactory();
	private final PureModelAnalyzerRecordCollector collector;
	
	public PureModelAnalyzerCollectionProvider(int aggregationThreshold) {
		Preconditions.checkArgument(aggregationThreshold > 0);
		// The anonymous subclass copies each record before aggregation. Merging then changes only
		// the copy's counters, and equal tiers from different inputs share one key instance.
		collector = new AggregatingPureModelAnalyzerRecordCollector(keyCache, aggregationThreshold) {
			@Override
			public void collectEdge(PureModelAnalyzerRecord rec) {
				super.collectEdge(toCachedRecord(rec));
			}
		};
	}

	public void addOrUpdateEdge(Collection<PureModelAnalyzerRecord> records) {
		collector.collectEdges(records);
	}

	@Override
	public Collection<PureModelAnalyzerRecord> toCollection() {
		return collector.getRecords();
	}

	private PureModelAnalyzerRecord toCachedRecord(PureModelAnalyzerRecord rec) {
		TierEdge cachedEdge = toCachedEdge(rec.getTiers());

		// Fresh counters are needed because the parent's merge adds into the stored record's
		// counters in place.
		StatCounter responseTime = new StatCounter();
		responseTime.update(rec.getResponseTime());
		StatCounter execTime = new StatCounter();
		execTime.update(rec.getExecTime());

		int errorCount = rec.getErrorCount();
		int transactionCount = rec.getTransactionCount();
		int failedTransactionCount = rec.getFailedTransactionCount();
		
		return new PureModelAnalyzerRecord(cachedEdge,
				responseTime, execTime, errorCount, transactionCount, failedTransactionCount);
	}

	/**
	 * Replaces both ends with their cached instances, adding them to the cache when absent.
	 */
	private TierEdge toCachedEdge(TierEdge tiers) {
		TierKey first = tiers.getValue1();
		TierKey cachedFirst = keyCache.getCachedTierKey(first);
		TierKey second = tiers.getValue2();
		TierKey cachedSecond = keyCache.getCachedTierKey(second);
		return new TierEdge(cachedFirst, cachedSecond);
	}
}
