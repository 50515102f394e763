/*
 * Collapses external-call, custom and database tiers into one aggregate tier per type once too
 * many distinct tiers of that type appear. The rewritten records are then stored through the
 * parent's merging collectEdge. For each incoming record, aggregateKey handles the target key and
 * then the source key. It registers new keys per type. When the count reaches the threshold, or an
 * already aggregated key arrives, it marks the type collapsed and moves every stored edge touching
 * that type onto the aggregate key. After a type is collapsed, every later key of that type maps
 * straight to the aggregate key.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AggregatingPureModelAnalyzerRecordCollector extends
		AggregationAwarePureModelAnalyzerRecordCollector {

	private static final String AGGREGATE_LABEL = "<aggregate>";

	private final Set<TierType> aggregatedTypes = Sets.newHashSet(TierType
			.getAllTypesInCategories(TierCategory.EXTERNALCALL,
					TierCategory.CUSTOM, TierCategory.DATABASE));

	private final int threshold;

	/**
	 * Holds the distinct keys seen per type that is not yet collapsed. HashMultimap keeps sets, so
	 * repeated records of one tier count only once toward the threshold.
	 */
	private final SetMultimap<TierType, TierKey> keysByType = HashMultimap
			.<TierType, TierKey> create();

	private final Set<TierType> collapsedTypes = Sets
			.<TierType> newHashSet();

	private final TierKeyFactory factory;

	public AggregatingPureModelAnalyzerRecordCollector(
			TierKeyFactory factory, int threshold) {
		// A threshold of 1 collapses a type on its first non-aggregated key.
		Preconditions.checkArgument(threshold > 0);

		this.threshold = threshold;
		this.factory = Objects.requireNonNull(factory);
	}

	@Override
	public void collectEdge(PureModelAnalyzerRecord rec) {
		rec = aggregateRecord(rec);
		super.collectEdge(rec);
	}

	private PureModelAnalyzerRecord aggregateRecord(PureModelAnalyzerRecord rec) {
		TierKey target = aggregateKey(rec.getTargetKey());
		TierKey source = aggregateKey(rec.getSourceKey());
		return rebuildRecord(rec, source, target);
	}

	private TierKey aggregateKey(TierKey key) {
		final TierType type = key.getTierType();
		if (!isAggregatedType(type))
			return key;

		if (isCollapsed(type))
			return createAggregateKey(type);
		else if (key.isAggregated()) {
			collapseType(type);
			mergeEdgesOfTier(key);
		} else {
			registerKey(key);
			// Example with threshold 3: the first two distinct keys of a type pass unchanged. The
			// third collapses the type, moves the stored edges of the first two onto the aggregate
			// key, and returns that key for the current record.
			if (countKeys(type) == threshold) {
				TierKey newKey = createAggregateKey(type);
				collapseType(type);
				mergeEdgesOfTier(newKey);
				return newKey;
			}
		}
		// else we pass
		return key;
	}

	private boolean isAggregatedType(TierType type) {
		return aggregatedTypes.contains(type);
	}

	private void mergeEdgesOfTier(TierKey key) {
		assert key.isAggregated() : "TierKey must be aggregated";
		
		final TierType type = key.getTierType();
		// Rewritten records go first into a separate aggregation-aware collector, so old edges
		// that now map to the same aggregate edge are merged with each other. It also avoids
		// putting into edges while its iterator is still in use.
		PureModelAnalyzerRecordCollector newRecords = new AggregationAwarePureModelAnalyzerRecordCollector();
		for (Iterator<Map.Entry<TierEdge, PureModelAnalyzerRecord>> iterator = edges
				.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<TierEdge, PureModelAnalyzerRecord> entry = iterator.next();

			final TierKey source = entry.getKey().getValue1();
			final TierType sourceType = source.getTierType();
			final TierKey target = entry.getKey().getValue2();
			final TierType targetType = target.getTierType();

			PureModelAnalyzerRecord record = entry.getValue();
			// The source is checked first; an edge whose both ends have this type gets both ends
			// replaced.
			if (sourceType == type) {
				record = rebuildRecord(record, key, targetType == type ? key : target);
				newRecords.collectEdge(record);
				iterator.remove();
			} else if (targetType == type) {
				record = rebuildRecord(record, source, key);
				newRecords.collectEdge(record);
				iterator.remove();
			}
		}

		for (PureModelAnalyzerRecord record : newRecords.getRecords()) {
			// Every stored edge with an end of this type was removed above, so these puts add
			// entries rather than overwrite any.
			edges.put(record.getTiers(), record);
		}
	}

	private int countKeys(TierType type) {
		return keysByType.get(type).size();
	}

	private void registerKey(TierKey tierKey) {
		keysByType.put(tierKey.getTierType(), tierKey);
	}

	private PureModelAnalyzerRecord rebuildRecord(
			PureModelAnalyzerRecord record, TierKey newSource, TierKey target) {
		TierKey oldSource = record.getSourceKey();
		TierKey oldTarget = record.getTargetKey();
		// Returns the same instance when neither end changes, so unaffected records keep their
		// identity and accumulated counters.
		if (oldSource.equals(newSource) && oldTarget.equals(target)) {
			return record;
		}

		return new PureModelAnalyzerRecord(new TierEdge(newSource, target),
				record.getResponseTime(), record.getExecTime(), record.getErrorCount(),
				record.getTransactionCount(), record.getFailedTransactionCount());
	}

	/**
	 * Every call for one type builds a key with identical fields, so all edges of that type meet
	 * on one tier.
	 */
	private TierKey createAggregateKey(TierType type) {
		return factory.createTierKey(AGGREGATE_LABEL, AGGREGATE_LABEL,
				AGGREGATE_LABEL, true, type);
	}

	private void collapseType(TierType type) {
		collapsedTypes.add(type);
		// Drops the registered keys, since counting stops once a type is collapsed.
		keysByType.removeAll(type);
	}

	private boolean isCollapsed(TierType type) {
		return collapsedTypes.contains(type);
	}
}
