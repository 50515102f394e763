/*
 * Strips chart series and incident records that do not satisfy a filter criterion, editing the
 * given collections in place. filterSeries walks the series tree depth first, filtering each
 * series' children before handling the series itself. A measure series is removed through the
 * caller's iterator when its identifier fails matchesMeasure. An incident series is kept, but its
 * records that fail matchesIncident are dropped. Subclasses supply the skip rule and the
 * dynamic-measure and incident match rules, and may supply a host matcher; non-dynamic measures
 * always pass.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponentIdProvider;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

abstract class GenericChartFilter<FILTER_T extends AbstractFilterCriterion> {

	<T> void filterSeries(@Nullable FILTER_T filterCriteria, Map<LightweightUniqueMeasureIdentifier, UniqueMeasureIdentifierInterface> dynamicMeasureMap,
			Collection<ChartSeries<T>> series) {
		// A null criterion or a subclass skip leaves every series and record untouched.
		if (filterCriteria == null || shouldSkipFiltering(filterCriteria)) {
			return;
		}

		// Fetched once per call level and handed to every match check; the base implementation
		// yields null unless a subclass overrides it.
		InfrastructureComponentIdProvider host = getHostMatcher();
		Iterator<ChartSeries<T>> iterator = series.iterator();
		while (iterator.hasNext()) {
			ChartSeries<T> chartSeries = iterator.next();
			// Children are filtered first, in their own collection, so a parent that is removed
			// afterwards has already had its children pruned.
			if (chartSeries.hasChildren()) {
				filterSeries(filterCriteria, dynamicMeasureMap, chartSeries.getChildren());
			}
			// The live iterator is passed down so a measure series can be removed during the walk
			// without a ConcurrentModificationException.
			processSeries(filterCriteria, dynamicMeasureMap, host, iterator, chartSeries);
		}
	}

	private <T> void processSeries(FILTER_T filterCriteria, Map<LightweightUniqueMeasureIdentifier, UniqueMeasureIdentifierInterface> dynamicMeasureMap,
			InfrastructureComponentIdProvider host, Iterator<ChartSeries<T>> iterator, ChartSeries<T> chartSeries) {
		ChartSource chartSource = chartSeries.getSource();
		// Sources that are neither measure nor incident sources fall through both branches and are
		// always kept.
		if (ChartSourceType.MEASURE == chartSource.getChartSourceType()) {
			filterMeasureSeries(filterCriteria, host, iterator, chartSeries, chartSource, dynamicMeasureMap);
		} else if (isIncidentSource(chartSource)) {
			filterIncidentSeries(filterCriteria, host, chartSeries);
		}
	}

	<T> void filterMeasureSeries(FILTER_T filterCriteria, InfrastructureComponentIdProvider host, Iterator<ChartSeries<T>> iterator, ChartSeries<T> chartSeries, ChartSource chartSource,
								 Map<LightweightUniqueMeasureIdentifier, UniqueMeasureIdentifierInterface> dynamicMeasureMap) {
		// Relies on every MEASURE-typed source being a MeasureChartSource; any other
		// implementation fails here with a ClassCastException.
		LightweightUniqueMeasureIdentifier referencedUmi = ((MeasureChartSource) chartSource).getLightweightUniqueMeasureIdentifier();
		// No measure reference is available at this point, so null is passed through to
		// matchesDynamicMeasure.
		if (!matchesMeasure(referencedUmi, filterCriteria, host, null)) {
			// The mark is set before the series leaves the collection, while its parent link can
			// still be read.
			markUnmatchedSource(chartSeries);
			iterator.remove();
		}
	}

	private <T> void filterIncidentSeries(FILTER_T filterCriteria, InfrastructureComponentIdProvider host, ChartSeries<T> chartSeries) {
		// Records are removed through the iterator of the collection that getAll() returns, so the
		// series object itself always survives.
		Iterator<ChartRecord<T>> recordsIterator = chartSeries.getRecords().getAll().iterator();
		while (recordsIterator.hasNext()) {
			// Assumes every record in an incident series carries an IncidentRecord as its y value.
			IncidentRecord incidentRecord = (IncidentRecord) recordsIterator.next().getY();
			if (!matchesIncident(incidentRecord, filterCriteria, host)) {
				recordsIterator.remove();
			}
		}
	}

	/**
	 * Hook for subclasses; a null result is passed unchanged to every matches call.
	 */
	InfrastructureComponentIdProvider getHostMatcher() {
		return null;
	}

	abstract boolean shouldSkipFiltering(FILTER_T filterCriteria);

	/**
	 * Final so that subclasses cannot change the rule that a non-dynamic measure always matches;
	 * only dynamic measures reach the subclass check.
	 */
	final boolean matchesMeasure(LightweightUniqueMeasureIdentifier measureIdentifier, FILTER_T filterCriteria, InfrastructureComponentIdProvider host, MeasureReferenceInterface<?> measureReference) {
		if (!isDynamicMeasure(measureIdentifier)) {
			return true;
		} else {
			return this.matchesDynamicMeasure(measureIdentifier, filterCriteria, host, measureReference);
		}
	}

	abstract boolean matchesDynamicMeasure(LightweightUniqueMeasureIdentifier measureIdentifier, FILTER_T filterCriteria,
			InfrastructureComponentIdProvider host, MeasureReferenceInterface<?> measureReference);

	abstract boolean matchesIncident(IncidentRecord incidentRecord, FILTER_T filterCriteria, InfrastructureComponentIdProvider host);

	static boolean isIncidentSource(ChartSource chartSource) {
		// Both rule-based and all-incident sources count as incident sources.
		return ChartSourceType.INCIDENT_RULE == chartSource.getChartSourceType() || ChartSourceType.ALL_INCIDENTS == chartSource.getChartSourceType();
	}

	/**
	 * Flags the source of the parent, or of the series itself when it has no parent, as filtered.
	 * This happens only for a UmiChartSource whose own identifier is not dynamic. Example:
	 * removing a dynamic child whose parent's source is a static umi source marks that parent
	 * source filtered; a dynamic root source is never marked.
	 */
	static <T> void markUnmatchedSource(ChartSeries<T> chartSeries) {
		ChartSeries<T> root = chartSeries.getParent() == null ? chartSeries : chartSeries.getParent();
		ChartSource source = root.getSource();
		if (source instanceof UmiChartSource) {
			UmiChartSource umiChartSource = (UmiChartSource) source;
			if (!isDynamicMeasure(umiChartSource.getLightweightUniqueMeasureIdentifier())) {
				umiChartSource.setState(ChartSource.ChartSourceState.filtered);
			}
		}
	}

	private static boolean isDynamicMeasure(LightweightUniqueMeasureIdentifier measureIdentifier) {
		// Monitor measures use their own dynamic flag; every other measure type uses the general
		// one.
		return measureIdentifier.getMeasureType() == MeasureType.MonitorMeasure ? measureIdentifier.isDynamicMonitorMeasure() : measureIdentifier.isDynamicMeasure();
	}
}
