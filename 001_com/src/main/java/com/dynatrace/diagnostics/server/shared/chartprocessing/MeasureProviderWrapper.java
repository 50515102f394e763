/*
 * Measure provider that puts a repository reader in front of a live provider. The full-list and
 * predicate queries try the repository first and fall back to the provider when the repository is
 * unreadable, throws, or returns null. Every other query is delegated to an internal
 * LightweightMeasureProviderWrapper built over the same two collaborators. That wrapper supplies
 * the parent fallback for lookups and the merged results for dynamic and API measures.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.server.interfaces.RepositoryReaderInterface;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.RepositoryException;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MeasureProviderWrapper implements MeasureProvider {

	private static final Logger LOGGER = LoggerFactory.make();

	private final RepositoryReaderInterface repositoryReader;
	private final MeasureProvider measureProvider;
	/**
	 * Shares the reader and provider with this object, so both wrappers always read from the same
	 * two sources.
	 */
	private final LightweightMeasureProviderWrapper lightweightProvider;

	public MeasureProviderWrapper(RepositoryReaderInterface repositoryReader, MeasureProvider measureProvider) {
		this.repositoryReader = Objects.requireNonNull(repositoryReader, "The repository must not be null");
		this.measureProvider = Objects.requireNonNull(measureProvider, "The measure provider must not be null");
		this.lightweightProvider = new LightweightMeasureProviderWrapper(repositoryReader, measureProvider);
	}

	@Override
	public List<UniqueMeasureIdentifierInterface> getAvailableMeasures() {
		// Stays null unless the repository answers. An empty list from the repository is returned
		// as is and does not trigger the provider fallback.
		List<UniqueMeasureIdentifierInterface> umis = null;
		try {
			if (this.repositoryReader.canRead()) {
				umis = this.repositoryReader.getAvailableMeasures();
			}
		} catch (RepositoryException e) {
			// The exception is logged at SEVERE and swallowed, so the provider fallback below
			// still runs.
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.log(Level.SEVERE, e.toString(), e);
			}
		}
		if (umis == null) {
			umis = this.measureProvider.getAvailableMeasures();
		}
		return umis;
	}

	@Override
	public List<UniqueMeasureIdentifierInterface> getMeasures(Predicate<UniqueMeasureIdentifierInterface> predicate) {
		// Same repository-first order as getAvailableMeasures, with the predicate passed unchanged
		// to whichever source answers.
		List<UniqueMeasureIdentifierInterface> umis = null;
		try {
			if (this.repositoryReader.canRead()) {
				umis = this.repositoryReader.getMeasures(predicate);
			}
		} catch (RepositoryException e) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.log(Level.SEVERE, e.toString(), e);
			}
		}
		if (umis == null) {
			umis = this.measureProvider.getMeasures(predicate);
		}
		return umis;
	}

	@Override
	public UniqueMeasureIdentifierInterface getMeasure(final LightweightUniqueMeasureIdentifier measureIdentifier) {
		// Delegated so that the parent-measure fallback applies here as well.
		return this.lightweightProvider.getMeasure(measureIdentifier);
	}

	@Override
	public Collection<UniqueMeasureIdentifierInterface> getDynamicMeasuresForMeasure(final UniqueMeasureIdentifierInterface referenceUMI) {
		return this.lightweightProvider.getDynamicMeasuresForMeasure(referenceUMI);
	}

	@Override
	public Set<UniqueMeasureIdentifierInterface> getApiMeasures(String sessionId, APIMeasureType type) {
		// Merged set from provider and repository, excluding dynamic instances that are not
		// dynamic configurations.
		return this.lightweightProvider.getApiMeasures(sessionId, type);
	}

	@Override
	public Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> getDynamicMeasuresForMeasure(Collection<UniqueMeasureIdentifierInterface> referenceUMI, LocationIndependentTimeframe locationIndependentTimeframe) {
		return this.lightweightProvider.getDynamicMeasuresForMeasure(referenceUMI, locationIndependentTimeframe);
	}

	@Override
	public Collection<UniqueMeasureIdentifierInterface> getViolationUmisForTransactionUmis(
			Collection<UniqueMeasureIdentifierInterface> transactionUmis, LocationIndependentTimeframe timeframe) {
		// Provider-only query, reached through the lightweight wrapper.
		return this.lightweightProvider.getViolationUmisForTransactionUmis(transactionUmis, timeframe);
	}

	@Override
	public Collection<UniqueMeasureIdentifierInterface> getErrorDetectionPercentageUmisForTransactionUmis(
			Collection<UniqueMeasureIdentifierInterface> transactionUmis, LocationIndependentTimeframe timeframe) {
		return this.lightweightProvider.getErrorDetectionPercentageUmisForTransactionUmis(transactionUmis, timeframe);
	}
}
