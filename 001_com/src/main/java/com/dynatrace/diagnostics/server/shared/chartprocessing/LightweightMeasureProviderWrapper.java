/*
 * Combines a live measure provider with a repository reader so that callers see measures from
 * both. Single-measure lookup asks the provider first. If the provider has nothing, it falls back
 * to building an identifier from the parent measure. Dynamic-measure and API-measure queries merge
 * provider and repository results, using hash-based sets that drop duplicates. Repository calls
 * are skipped when canRead() is false, and a RepositoryException is logged as a warning and
 * treated as an empty result, so repository failures never reach the caller. Violation and
 * error-detection queries go to the provider alone.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.interfaces.LightweightMeasureProvider;
import com.dynatrace.diagnostics.server.interfaces.RepositoryReaderInterface;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.RepositoryException;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LightweightMeasureProviderWrapper implements LightweightMeasureProvider {

	private static final Logger LOGGER = LoggerFactory.make();

	private final RepositoryReaderInterface repositoryReader;
	private final LightweightMeasureProvider measureProvider;

	/**
	 * Both collaborators are required; a null argument fails at construction with a
	 * NullPointerException.
	 */
	public LightweightMeasureProviderWrapper(RepositoryReaderInterface repositoryReader, LightweightMeasureProvider measureProvider) {
		this.repositoryReader = Objects.requireNonNull(repositoryReader, "The repository must not be null");
		this.measureProvider = Objects.requireNonNull(measureProvider, "The measure provider must not be null");
	}

	@Override
	public UniqueMeasureIdentifierInterface getMeasure(LightweightUniqueMeasureIdentifier measureIdentifier) {
		// The wrapped provider is consulted first; its result is returned as is whenever it is
		// non-null.
		UniqueMeasureIdentifierInterface identifier = this.measureProvider.getMeasure(measureIdentifier);
		if (identifier == null) {
			// Fallback: looks up the parent identifier and builds a new identifier from the
			// parent's measure combined with this identifier's own key, agent, metric, collector,
			// application and tag fields. If the parent is also unknown, null is returned.
			LightweightUniqueMeasureIdentifier parentLUMI = measureIdentifier.getParent();
			UniqueMeasureIdentifierInterface umi = measureProvider.getMeasure(parentLUMI);
			if (umi != null) {
				MeasureReference<?> measureReference = new MeasureReference<>(measureIdentifier.getKeyId(),
						umi.getMeasure(), measureIdentifier.getParentKeyId(),
						measureIdentifier.getAgentName(),
						measureIdentifier.getAgentHost(),
						measureIdentifier.getMetricKeyId(),
						measureIdentifier.getMetricGroupKeyId(),
						measureIdentifier.getCollectorId(),
						measureIdentifier.getApplication(),
						measureIdentifier.getTags());
				identifier = new UniqueMeasureIdentifier(measureIdentifier.getSystemId(), measureReference);
			}
		}
		return identifier;
	}

	@Override
	public Collection<UniqueMeasureIdentifierInterface> getDynamicMeasuresForMeasure(UniqueMeasureIdentifierInterface referenceUMI) {
		// Union of provider and repository results; entries that are equal by equals/hashCode
		// collapse into one.
		Set<UniqueMeasureIdentifierInterface> identifiers = new HashSet<>();
		identifiers.addAll(getDynamicMeasuresFromProvider(referenceUMI));
		identifiers.addAll(getDynamicMeasuresFromRepository(referenceUMI));
		return identifiers;
	}

	private Collection<UniqueMeasureIdentifierInterface> getDynamicMeasuresFromProvider(UniqueMeasureIdentifierInterface referenceUMI) {
		Collection<UniqueMeasureIdentifierInterface> identifiers = this.measureProvider.getDynamicMeasuresForMeasure(referenceUMI);
		// A null provider answer is normalised to an empty set so that addAll stays safe.
		return identifiers == null ? Collections.emptySet() : identifiers;
	}

	private Collection<UniqueMeasureIdentifierInterface> getDynamicMeasuresFromRepository(UniqueMeasureIdentifierInterface referenceUMI) {
		// An unreadable repository contributes nothing and is not queried.
		if (!this.repositoryReader.canRead()) {
			return Collections.emptySet();
		}
		try {
			Collection<UniqueMeasureIdentifierInterface> identifiers = this.repositoryReader.getDynamicMeasuresForMeasure(referenceUMI);
			if (identifiers != null) {
				return identifiers;
			}
		} catch (RepositoryException e) {
			// The failure is logged and swallowed; the method then falls through to an empty
			// result.
			LOGGER.log(Level.WARNING, String.format("Failed to get dynamic measures for UMI '%s' from repository", referenceUMI.toPrintableDescription()), e);
		}
		return Collections.emptySet();
	}

	@Override
	public Set<UniqueMeasureIdentifierInterface> getApiMeasures(String sessionId, APIMeasureType type) {
		Set<UniqueMeasureIdentifierInterface> list = new HashSet<>();
		Collection<UniqueMeasureIdentifierInterface> chartMeasures = this.measureProvider.getApiMeasures(sessionId, type);

		// Keeps static measures and dynamic configurations but drops dynamic instances, that is,
		// references that are dynamic but not a dynamic config.
		if (chartMeasures != null && chartMeasures.size() > 0) {
			for (UniqueMeasureIdentifierInterface umi : chartMeasures) {
				if (umi.getMeasureReference().isDynamic() && !umi.getMeasureReference().isDynamicConfig()) {
					continue;
				} else {
					list.add(umi);
				}
			}
		}
		// canRead() sits inside the try, so an exception from the repository at any step leaves
		// the provider results intact.
		try {
			if (this.repositoryReader.canRead()) {
				Collection<UniqueMeasureIdentifierInterface> repChartMeasures = this.repositoryReader.getApiMeasures(sessionId, type);
				if (repChartMeasures != null && repChartMeasures.size() > 0) {
					for (UniqueMeasureIdentifierInterface umi : repChartMeasures) {
						// Provider entries are collected first, so a repository entry equal to one
						// of them is skipped and the provider's instance stays in the set.
						if (list.contains(umi)) {
							continue;
						} else if (umi.getMeasureReference().isDynamic()
								&& !umi.getMeasureReference().isDynamicConfig()) {
							continue;
						} else {
							list.add(umi);
						}
					}
				}
			}
		} catch (RepositoryException e) {
			LOGGER.log(Level.WARNING, String.format("Failed to get API measures of type '%s' for system profile '%s' from repository", type, sessionId), e);
		}

		return list;
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> getDynamicMeasuresForMeasure(Collection<UniqueMeasureIdentifierInterface> umis, LocationIndependentTimeframe locationIndependentTimeframe) {

		// HashMultimap merges both sources under each reference key and drops duplicate values per
		// key.
		Multimap<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface> identifiers = HashMultimap.create();

		// The provider's map is iterated without a null check, so the wrapped provider must return
		// a map here, possibly an empty one.
		Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> providerIdentifiers = this.measureProvider.getDynamicMeasuresForMeasure(umis, locationIndependentTimeframe);
		for (Map.Entry<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> entry : providerIdentifiers.entrySet()) {
			identifiers.putAll(entry.getKey(), entry.getValue());
		}

		Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> repositoryIdentifiers = getDynamicMeasuresForTimeframeFromRepository(umis, locationIndependentTimeframe);
		for (Map.Entry<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> entry : repositoryIdentifiers.entrySet()) {
			identifiers.putAll(entry.getKey(), entry.getValue());
		}

		// asMap() gives a view keyed by reference identifier; a key is present only if some source
		// returned at least one value for it.
		return identifiers.asMap();
	}

	private Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> getDynamicMeasuresForTimeframeFromRepository(Collection<UniqueMeasureIdentifierInterface> umis, LocationIndependentTimeframe locationIndependentTimeframe) {
		if (!this.repositoryReader.canRead()) {
			return Collections.emptyMap();
		}

		try {
			Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> repositoryDynamicUmis = this.repositoryReader.getDynamicMeasuresForMeasure(umis, locationIndependentTimeframe);
			if (repositoryDynamicUmis != null) {
				return repositoryDynamicUmis;
			}
		} catch (RepositoryException e) {
			LOGGER.log(Level.WARNING, "Failed to get dynamic measures from repository", e);
		}

		return Collections.emptyMap();
	}

	@Override
	public Collection<UniqueMeasureIdentifierInterface> getViolationUmisForTransactionUmis(Collection<UniqueMeasureIdentifierInterface> referenceUmis, LocationIndependentTimeframe timeframe) {
		// Passed straight to the provider; the repository is not consulted.
		return this.measureProvider.getViolationUmisForTransactionUmis(referenceUmis, timeframe);
	}

	@Override
	public Collection<UniqueMeasureIdentifierInterface> getErrorDetectionPercentageUmisForTransactionUmis(Collection<UniqueMeasureIdentifierInterface> referenceUmis, LocationIndependentTimeframe timeframe) {
		return this.measureProvider.getErrorDetectionPercentageUmisForTransactionUmis(referenceUmis, timeframe);
	}
}
