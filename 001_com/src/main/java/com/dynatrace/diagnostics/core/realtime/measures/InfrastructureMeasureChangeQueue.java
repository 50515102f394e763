/*
 * Keeps a bounded queue of measure cache changes and answers which queued changes match a caller's
 * measures. Every accepted operation raises the highest sequence seen, through a lock-free update.
 * For a query, each operation's key is turned into its parent key and matched against query keys
 * made from the requested measures. Infrastructure-profile measures are also filtered by the hosts
 * of their system profile. The matches come back grouped by requested measure, with a sequence
 * number.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.cache.CacheFilters;
import com.dynatrace.diagnostics.core.cache.CacheOperation;
import com.dynatrace.diagnostics.core.cache.EvictingCacheChangeQueue;
import com.dynatrace.diagnostics.infrastructure.InfrastructureSystemProfileProvider;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.server.shared.InfrastructureProfileMetricUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * A queue of changes to the measure cache.
 * This class will evict old elements automatically.
 */
class InfrastructureMeasureChangeQueue extends EvictingCacheChangeQueue<UniqueMeasureIdentifierInterface, Void> {

	private static final DebugLogger logger11 = DebugLogger.useLoggerOfThisClass().addDebugPrefixToAllLogOutput().logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics" +
			".frontend.debugMeasures");

	private volatile long lastChangeSeq = -1;
	/**
	 * Highest change sequence of any accepted operation, or -1 before the first. It is atomic so
	 * that concurrent add calls can raise it without a lock. It is the sequence reported when
	 * there is nothing to match.
	 */
	private final AtomicLong maxChangeSeq = new AtomicLong(-1);
	private final InfrastructureSystemProfileProvider profileProvider;

	/**
	 * @param maxSize The maximum size of this queue.
	 */
	InfrastructureMeasureChangeQueue(int maxSize, InfrastructureSystemProfileProvider profileProvider) {
		super(maxSize, CacheFilters.<UniqueMeasureIdentifierInterface>noFilter());
		logger11.debugLogFormat(Level.INFO, "Created measure change queue with a maximum size of '%s'", maxSize);
		// A null provider throws NullPointerException here, after the creation message has been
		// logged.
		this.profileProvider = Objects.requireNonNull(profileProvider);
	}

	@Override
	public boolean add(CacheOperation<UniqueMeasureIdentifierInterface, Void> operation) {
		// Only operations the parent queue accepts move the maximum sequence forward.
		if (super.add(operation)) {
			updateMaxChangeSeq(operation.getChangeSeq());
			return true;
		}
		return false;
	}

	/**
	 * Raises maxChangeSeq to nextUpdate only if that is larger, retrying when another thread
	 * changes it in between. If the current value is 5, an update of 7 stores 7 and an update of 3
	 * returns at once.
	 */
	private void updateMaxChangeSeq(long nextUpdate) {
		long prev;
		do {
			prev = maxChangeSeq.get();
			if (prev >= nextUpdate) return;
		} while (!maxChangeSeq.compareAndSet(prev, nextUpdate));
	}

	/**
	 * Returns an {@link MeasureChangeResponse} for the given collection of {@link UniqueMeasureIdentifierInterface}.
	 * Returns the queued changes that belong to the given values.
	 *
	 * @param updatedValues The collection of updated values.
	 * @return The collection of change responses.
	 */
	MeasureChangeResponse getChangesFor(Collection<UniqueMeasureIdentifierInterface> updatedValues) {
		// Snapshot of every queued operation in sorted order, taken without a filter.
		SortedSet<CacheOperation<UniqueMeasureIdentifierInterface, Void>> allOperations = getSortedCacheOperations(CacheFilters
				.<UniqueMeasureIdentifierInterface>noFilter()).getCacheOperations();
		// With nothing queued or nothing asked for, the reply is an empty map with the current
		// maximum sequence.
		if (allOperations.isEmpty() || updatedValues.isEmpty()) {
			return new MeasureChangeResponse(maxChangeSeq.get(), Collections.<UniqueMeasureIdentifierInterface, Collection<MeasureChange>>emptyMap());
		}
		// Maps each derived query key back to the measure the caller asked for, so results are
		// grouped under the caller's own keys.
		Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> queryUmiByPurePathUmi = createQueryUmiMap(updatedValues);
		Map<String, Collection<String>> hostsBySystemId = getHostsBySystemId(updatedValues);

		long changeSeq = lastChangeSeq;
		HashMultimap<UniqueMeasureIdentifierInterface, MeasureChange> response = HashMultimap.create();
		for (CacheOperation<UniqueMeasureIdentifierInterface, Void> operation : allOperations) {
			// The reported sequence is that of the last operation iterated, including operations
			// that are skipped. Since the set is non-empty here, the starting value is always
			// replaced.
			changeSeq = operation.getChangeSeq();
			// An operation matches only if its key's parent equals a query key; other operations
			// are skipped.
			UniqueMeasureIdentifierInterface requestedKey = queryUmiByPurePathUmi.get(operation.getKey().createParent());
			if (requestedKey == null) {
				continue;
			}
			if (isInfrastructureProfileMeasure(requestedKey)) {
				MeasureReferenceInterface measureReference = operation.getKey().getMeasureReference();
				Collection<String> hosts = hostsBySystemId.get(requestedKey.getSystemId());
				// The change is skipped only when the measure reference, the host list and the
				// agent host all show a host outside the profile. A missing reference or host list
				// lets it through.
				if (measureReference != null
						&& hosts != null
						&& !hosts.contains(measureReference.getAgentHost())) {
					//Purepath update for host not included in profile -> skip measure update
					continue;
				}
			}

			// Removing first means an equal operation already stored is replaced by this instance
			// rather than kept.
			response.remove(requestedKey, operation);
			// Each matched operation must be a MeasureChange, otherwise this cast throws
			// ClassCastException.
			response.put(requestedKey, (MeasureChange) operation);
		}

		return new MeasureChangeResponse(changeSeq, response.asMap());
	}

	private Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> createQueryUmiMap(
			Collection<UniqueMeasureIdentifierInterface> updatedValues) {
		Map<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> queryUmiByPurePathUmi = Maps.newHashMapWithExpectedSize(updatedValues.size
				());
		for (UniqueMeasureIdentifierInterface requestedValue : updatedValues) {
			// When two requested measures give the same query key, the later one in iteration
			// order wins.
			queryUmiByPurePathUmi.put(InfrastructureProfileMetricUtils.getQueryUmi(requestedValue), requestedValue);
		}
		return queryUmiByPurePathUmi;
	}

	private Map<String, Collection<String>> getHostsBySystemId(Collection<UniqueMeasureIdentifierInterface> updatedValues) {
		Map<String, Collection<String>> hostsBySystemId = new HashMap<String, Collection<String>>();
		for (UniqueMeasureIdentifierInterface umi : updatedValues) {
			if (isInfrastructureProfileMeasure(umi)) {
				// Calls the provider once for every qualifying measure, so repeated system ids
				// trigger repeated lookups that overwrite each other.
				hostsBySystemId.put(umi.getSystemId(), profileProvider.getHostsForSystemProfile(umi.getSystemId()));
			}
		}
		return hostsBySystemId;
	}

	private boolean isInfrastructureProfileMeasure(UniqueMeasureIdentifierInterface umi) {
		// The measure reference must not be null. Measures whose system id equals the literal
		// ".*Infrastructure" are never treated as infrastructure-profile measures.
		return InfrastructureProfileMetricUtils.isInfrastructureProfileMeasureType(umi.getMeasureReference().getMeasureType())
				&& !".*Infrastructure".equals(umi.getSystemId());
	}
}
