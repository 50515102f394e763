/*
 * Turns a chart request into a response by resolving the timeframe's start and end against one
 * current timestamp, choosing a resolution and deriving bucket boundaries from it, then building
 * one series per source according to its type. Measure series read statistical records, and
 * optionally percentiles and thresholds, in batched provider calls and aggregate them into the
 * buckets. Incident series read incident records over a timeframe the request may override.
 * Measure identifiers resolved along the way go into a map that the optional request filter
 * receives afterwards, and series that ask for baselines get their violations checked last.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.aggregators.LightweightBaselinesChartProviderInterface;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordHolder;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordProvider;
import com.dynatrace.diagnostics.core.incidents.IncidentRuleProvider;
import com.dynatrace.diagnostics.core.incidents.UniqueRuleConfigReference;
import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.threshold.ThresholdBeanSequenceProviderInterface;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.SystemProfileProvider;
import com.dynatrace.diagnostics.infrastructure.InfrastructureProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.interfaces.BaseliningConfigProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.server.interfaces.SourceGroupResolverInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.frontend.RepositoryConfigProvider;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers chart requests from the providers it is given: measure sources get their time series
 * records aggregated per resolution bucket (with one child series per attached dynamic measure
 * when the source asks for them), incident sources get the incident records of their rules.
 */
public class DefaultChartProcessor extends AbstractChartProcessor {

	private static final Logger logger = Logger.getLogger(DefaultChartProcessor.class.getName());

	/**
	 * Read once per request, so every timeframe bound, the resolution and the buckets of that
	 * request refer to the same instant.
	 */
	private final TimestampProvider timestampProvider;
	private final TimeSeriesRecordProvider timeSeriesRecordProvider;
	/**
	 * May be null; percentile aggregation then works on the plain statistical records like any
	 * other aggregation.
	 */
	private final PercentilesProvider percentilesProvider;
	private final IncidentRecordProvider incidentRecordProvider;
	/**
	 * May be null; no series then gets thresholds, even if its source asks for them.
	 */
	private final ThresholdBeanSequenceProviderInterface thresholdProvider;
	private final MeasureProvider measureProvider;
	private final SourceGroupResolverInterface sourceGroupResolver;
	private final InfrastructureProvider infrastructureProvider;
	/**
	 * May be null; smart incident sources then yield no records.
	 */
	private final IncidentRuleProvider incidentRuleProvider;
	/**
	 * May be null; the resolution is then not adjusted to the repository configuration.
	 */
	private final RepositoryConfigProvider repositoryConfigProvider;
	private final SystemProfileProvider systemProfileProvider;
	/**
	 * May be null; baseline violations are then never checked.
	 */
	private final LightweightBaselinesChartProviderInterface baselinesChartProvider;
	private final BaseliningConfigProvider baseliningConfigProvider;

	/**
	 * Only stores the providers. Percentiles, thresholds, incident rules, repository config and
	 * baselines are checked for null before use; the others are called directly.
	 */
	public DefaultChartProcessor(TimestampProvider timestampProvider, TimeSeriesRecordProvider timeSeriesRecordProvider,
			PercentilesProvider percentilesProvider, IncidentRecordProvider incidentRecordProvider,
			ThresholdBeanSequenceProviderInterface thresholdProvider, MeasureProvider measureProvider,
			SourceGroupResolverInterface sourceGroupResolver, InfrastructureProvider infrastructureProvider,
			IncidentRuleProvider incidentRuleProvider, RepositoryConfigProvider repositoryConfigProvider,
			SystemProfileProvider systemProfileProvider, LightweightBaselinesChartProviderInterface baselinesChartProvider,
			BaseliningConfigProvider baseliningConfigProvider) {
		this.timestampProvider = timestampProvider;
		this.timeSeriesRecordProvider = timeSeriesRecordProvider;
		this.percentilesProvider = percentilesProvider;
		this.incidentRecordProvider = incidentRecordProvider;
		this.thresholdProvider = thresholdProvider;
		this.measureProvider = measureProvider;
		this.sourceGroupResolver = sourceGroupResolver;
		this.infrastructureProvider = infrastructureProvider;
		this.incidentRuleProvider = incidentRuleProvider;
		this.repositoryConfigProvider = repositoryConfigProvider;
		this.systemProfileProvider = systemProfileProvider;
		this.baselinesChartProvider = baselinesChartProvider;
		this.baseliningConfigProvider = baseliningConfigProvider;
	}

	@Override
	public ServerChartResponse getChartResponse(ServerChartRequest request) {
		// Delegates with a new ProgressInfoAdapter that the caller keeps no reference to.
		return getChartResponse(request, new ProgressInfoAdapter());
	}

	@Override
	public ServerChartResponse getChartResponse(ServerChartRequest request, ProgressInfoInterface progressInfo) {
		// Taken once and reused for both timeframes, the resolution, the buckets and the response,
		// so a relative timeframe such as the last hour cannot shift between those steps.
		long currentTimestamp = timestampProvider.getCurrentTimestamp();
		LocationIndependentTimeframe timeframe = request.getTimeframe();
		long start = timeframe.getStartTime(currentTimestamp);
		long end = timeframe.getEndTime(currentTimestamp);

		ChartResolution resolution = resolveResolution(request, start, currentTimestamp);
		long[] buckets = getBuckets(request, resolution, currentTimestamp, start, end);

		List<ChartSource> sources = request.getSources();
		List<ChartSeries<?>> series = new ArrayList<ChartSeries<?>>(sources.size());
		// Filled by createMeasureSeries with every resolved parent and dynamic child measure,
		// keyed by lightweight identifier, and handed to the filter below.
		Map<LightweightUniqueMeasureIdentifier, UniqueMeasureIdentifierInterface> keySourceNames = new HashMap<LightweightUniqueMeasureIdentifier, UniqueMeasureIdentifierInterface>();
		for (ChartSource source : sources) {
			// Cancellation is checked before each source; it stops further sources, but the series
			// built so far are still filtered and returned.
			if (progressInfo != null && progressInfo.isCanceled()) {
				break;
			}
			ChartSeries<?> s = null;
			// The casts depend on each source type having its matching class; a MEASURE source
			// that is not a UmiChartSource throws ClassCastException here.
			switch (source.getChartSourceType()) {
			case MEASURE:
				s = createMeasureSeries((UmiChartSource) source, buckets, start, end, resolution, timeframe, keySourceNames);
				break;
			case ALL_API_MEASURES:
				s = createApiMeasuresSeries((AllApiMeasuresChartSource) source, buckets, start, end, resolution, timeframe);
				break;
			case INCIDENT_RULE:
			case ALL_INCIDENTS:
			case SMART_INCIDENTS:
				// All three incident kinds share one method, which gets the whole source list
				// because smart incidents derive their rules from the request's measure sources.
				s = createIncidentSeries(source, sources, request, progressInfo, currentTimestamp);
				break;
			default:
				// no provider of this processor serves the source, the caller marks it as removed
				logger.log(Level.FINE, "Chart source of type " + source.getChartSourceType() + " is not processed here: " + source);
				break;
			}
			// Only a source of an unhandled type leaves s null, and such a source gets no series.
			if (s != null) {
				series.add(s);
			}
		}

		// Runs only after every series exists, because it needs the complete identifier map.
		if (request.getFilter() != null) {
			new ChartFilter(systemProfileProvider, infrastructureProvider, measureProvider, sourceGroupResolver).applyFilters(request.getFilter(),
					keySourceNames, ChartSeriesUtils.<Object> castList(series));
		}

		// Only series whose baseline is requested are collected, so the baseline check runs once
		// over exactly those.
		List<ChartSeries<?>> baselineSeries = new ArrayList<ChartSeries<?>>();
		for (ChartSeries<?> s : series) {
			if (ChartBaselineUtils.isBaselineRequested(s)) {
				baselineSeries.add(s);
			}
		}
		// The config provider is passed on as is, whereas the chart provider is optional.
		if (!baselineSeries.isEmpty() && baselinesChartProvider != null) {
			ChartBaselineUtils.checkBaselineViolationsForCharting(baselinesChartProvider, baseliningConfigProvider, baselineSeries, timeframe);
		}

		return new DefaultChartResponse(series, null, currentTimestamp, resolution, timeframe);
	}

	/**
	 * Auto resolution gives the recommended resolution for the duration; any other resolution is
	 * lowered when it yields too many points or lies beyond the stored retention.
	 */
	private ChartResolution resolveResolution(ServerChartRequest request, long start, long currentTimestamp) {
		ChartResolution resolution = request.getChartResolution();
		// Null is treated like auto: the recommended resolution for the timeframe's duration is
		// returned, and neither later adjustment runs.
		if (resolution == null || ChartResolutions.CHART_RESOLUTION_AUTO.equals(resolution)) {
			return ChartResolutions.getRecommendedChartResolution(request.getTimeframe().getDuration(currentTimestamp));
		}
		// One point skips both adjustments, since getBuckets then makes a single bucket whatever
		// the resolution.
		if (ChartResolutions.CHART_RESOLUTION_ONE_POINT.equals(resolution)) {
			return resolution;
		}
		// The point-count check runs first, so the repository configuration sees the already
		// adjusted resolution and decides last.
		resolution = ChartResolutions.adjustChartResolutionIfNecessary(request, resolution);
		if (repositoryConfigProvider != null) {
			resolution = ChartResolutionUtil.getResolutionBasedOnConfiguration(start, currentTimestamp, resolution, repositoryConfigProvider);
		}
		return resolution;
	}

	/**
	 * The array holds bucket boundaries: bucket b spans buckets[b] up to buckets[b+1], so n
	 * boundaries make n-1 buckets.
	 */
	private long[] getBuckets(ServerChartRequest request, ChartResolution resolution, long currentTimestamp, long start, long end) {
		if (ChartResolutions.CHART_RESOLUTION_ONE_POINT.equals(resolution)) {
			// a single bucket over the whole timeframe
			return new long[] { start, end };
		}
		// The request's time zone, or the JVM default, decides the calendar the bucket boundaries
		// are computed in.
		TimeZone timeZone = request.getTimeZone() != null ? request.getTimeZone() : TimeZone.getDefault();
		return AggregationUtils.getBuckets(request.getTimeframe(), currentTimestamp, resolution, Calendar.getInstance(timeZone));
	}

	/*
	 * Measures
	 */

	private ChartSeries<Double> createMeasureSeries(UmiChartSource source, long[] buckets, long start, long end, ChartResolution resolution,
			LocationIndependentTimeframe timeframe, Map<LightweightUniqueMeasureIdentifier, UniqueMeasureIdentifierInterface> keySourceNames) {
		// An identifier that no longer resolves yields an empty series marked removed instead of
		// an error.
		UniqueMeasureIdentifierInterface umi = measureProvider.getMeasure(source.getLightweightUniqueMeasureIdentifier());
		if (umi == null) {
			// the measure is not known (any more)
			return ChartProcessorUtil.createRemovedEmptySeries(source);
		}
		keySourceNames.put(source.getLightweightUniqueMeasureIdentifier(), umi);

		List<UniqueMeasureIdentifierInterface> umis = new ArrayList<UniqueMeasureIdentifierInterface>();
		umis.add(umi);
		// Kept apart from umis because each dynamic measure becomes its own child series, while
		// umis feeds the batched provider calls.
		List<UniqueMeasureIdentifierInterface> dynamicUmis = new ArrayList<UniqueMeasureIdentifierInterface>();
		if (source.fetchAllAttachedDynamicMeasures()) {
			Map<UniqueMeasureIdentifierInterface, Collection<UniqueMeasureIdentifierInterface>> dynamicMeasures = measureProvider
					.getDynamicMeasuresForMeasure(Collections.singletonList(umi), timeframe);
			Collection<UniqueMeasureIdentifierInterface> attached = dynamicMeasures == null ? null : dynamicMeasures.get(umi);
			if (attached != null) {
				// The LinkedHashSet drops duplicates but keeps the provider's order, and the
				// parent is skipped so it never shows up as its own child.
				for (UniqueMeasureIdentifierInterface dynamicUmi : new LinkedHashSet<UniqueMeasureIdentifierInterface>(attached)) {
					if (!dynamicUmi.equals(umi)) {
						dynamicUmis.add(dynamicUmi);
					}
				}
				umis.addAll(dynamicUmis);
			}
		}

		// One batched call covers the parent and every dynamic measure; createSeries then picks
		// each sequence out of the map by identifier.
		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> sequences = timeSeriesRecordProvider.getTimeSeriesRecordSequences(umis,
				start, end, resolution, null);
		// Decided from the parent source; children are clones, so they normally carry the same
		// aggregation type.
		Aggregation aggregation = getAggregation(source);
		Map<UniqueMeasureIdentifierInterface, PercentilesSequence> percentiles = null;
		// Percentiles are fetched only for percentile aggregation, and then for all measures in
		// one call.
		if (aggregation == Aggregation.Pct && percentilesProvider != null) {
			percentiles = percentilesProvider.getPercentilesSequences(umis, start, end, resolution);
		}
		Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> thresholds = null;
		if (source.fetchThreshold() && thresholdProvider != null) {
			thresholds = thresholdProvider.getThresholds(umis, timeframe);
		}

		ChartSeries<Double> series = createSeries(source, umi, buckets, sequences, percentiles, thresholds);
		for (UniqueMeasureIdentifierInterface dynamicUmi : dynamicUmis) {
			// Each child source is a clone of the parent that gets the dynamic measure's
			// identifier and the agent name and host of that measure.
			UmiChartSource childSource = source.clone();
			childSource.setLightweightUniqueMeasureIdentifier(new LightweightUniqueMeasureIdentifier(dynamicUmi));
			// Cleared so that the child does not count as a source that expands its own dynamic
			// measures.
			childSource.setFetchAllAttachedDynamicMeasures(false);
			childSource.setName(null);
			childSource.getDisplayAgentInfo().putSourceInfo(DisplaySourceInfo.SourceInfo.AgentName, dynamicUmi.getMeasureReference().getAgentName());
			childSource.getDisplayAgentInfo().putSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost, dynamicUmi.getMeasureReference().getAgentHost());
			// Children are recorded too, so the filter receives their full measures.
			keySourceNames.put(childSource.getLightweightUniqueMeasureIdentifier(), dynamicUmi);
			ChartSeries<Double> child = createSeries(childSource, dynamicUmi, buckets, sequences, percentiles, thresholds);
			child.setParent(series);
			series.addChild(child);
		}
		return series;
	}

	/**
	 * One child series per API measure of the requested type; the parent has no records of its own.
	 */
	private ChartSeries<Double> createApiMeasuresSeries(AllApiMeasuresChartSource source, long[] buckets, long start, long end,
			ChartResolution resolution, LocationIndependentTimeframe timeframe) {
		DefaultChartSeries<Double> series = new DefaultChartSeries<Double>(source);
		Collection<UniqueMeasureIdentifierInterface> apiMeasures = measureProvider.getApiMeasures(source.getSystemId(), source.getApiMeasureType());
		// With no API measures of the requested type the parent has neither records nor children.
		if (apiMeasures == null || apiMeasures.isEmpty()) {
			return series;
		}
		List<UniqueMeasureIdentifierInterface> umis = new ArrayList<UniqueMeasureIdentifierInterface>(apiMeasures);
		Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> sequences = timeSeriesRecordProvider.getTimeSeriesRecordSequences(umis,
				start, end, resolution, null);
		for (UniqueMeasureIdentifierInterface umi : umis) {
			LightweightUniqueMeasureIdentifier lumi = new LightweightUniqueMeasureIdentifier(umi);
			// Each child takes color, unit, rate and aggregation settings from the parent source,
			// its measure type from the identifier, and no name.
			UmiChartSource childSource = new UmiChartSource(lumi, null, source.getRgbColor(), source.getDisplayUnit(), source.getDisplayRate(),
					source.isRateSupported(), source.getAggregationType(), source.getParentConfigurationId(), source.getSessionReference(),
					lumi.getMeasureType());
			// API children get neither percentiles nor thresholds, and they are not added to the
			// identifier map the filter receives.
			ChartSeries<Double> child = createSeries(childSource, umi, buckets, sequences, null, null);
			child.setParent(series);
			series.addChild(child);
		}
		return series;
	}

	private ChartSeries<Double> createSeries(UmiChartSource source, UniqueMeasureIdentifierInterface umi, long[] buckets,
			Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> sequences,
			Map<UniqueMeasureIdentifierInterface, PercentilesSequence> percentiles,
			Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> thresholds) {
		// Non-empty percentiles take precedence; otherwise the statistical records are aggregated,
		// and a measure absent from both maps leaves the series without a record sequence.
		DefaultChartSeries<Double> series = new DefaultChartSeries<Double>(source);
		Aggregation aggregation = getAggregation(source);
		PercentilesSequence percentilesSequence = percentiles == null ? null : percentiles.get(umi);
		if (percentilesSequence != null && !percentilesSequence.isEmpty()) {
			series.setChartRecordSequence(aggregatePercentiles(buckets, percentilesSequence, source.getAggregationType()));
		} else {
			StatisticalRecordSequence sequence = sequences == null ? null : sequences.get(umi);
			if (sequence != null) {
				sequence.sortByTimestamp();
				series.setChartRecordSequence(AggregationUtils.aggregateSequence(buckets, sequence, aggregation));
			}
		}
		// Thresholds are attached whichever record source was used.
		ThresholdTimeStampAwareSequence thresholdSequence = thresholds == null ? null : thresholds.get(umi);
		if (thresholdSequence != null) {
			series.setThresholds(thresholdSequence);
		}
		return series;
	}

	/**
	 * The percentiles of each bucket are merged and the quantile of the aggregation's parameter is
	 * reported, like the medians of {@link AggregationUtils}, as a record with Max aggregation.
	 */
	private static ChartRecordSequence<Double> aggregatePercentiles(long[] buckets, PercentilesSequence sequence, AggregationType aggregationType) {
		DefaultChartRecordSequence<Double> result = new DefaultChartRecordSequence<Double>(buckets.length);
		// The parameter is read as a percentage: 90 gives the 0.9 quantile.
		double quantile = aggregationType.getParameter() / 100.0;
		// The single index carried across all buckets depends on this list being in ascending
		// timestamp order.
		List<Percentiles> all = sequence.getAsSortedList();
		int index = 0;
		for (int b = 0; b < buckets.length - 1; b++) {
			List<Percentiles> inBucket = new ArrayList<Percentiles>();
			long count = 0;
			// Consumes every entry before the bucket's end. Entries before the first boundary are
			// consumed and then dropped by the check below, and entries at or after the last
			// boundary are never read. Example: boundaries 0, 60, 120 and entries at -5, 10, 70
			// put 10 into bucket 0 and 70 into bucket 1, and skip -5.
			while (index < all.size() && all.get(index).getTimestamp() < buckets[b + 1]) {
				Percentiles p = all.get(index++);
				if (p.getTimestamp() >= buckets[b]) {
					inBucket.add(p);
					// Sums the observation counts of the merged entries, which becomes the
					// record's count.
					count += p.getObservCount();
				}
			}
			// Empty buckets add no record, so the result has gaps instead of zero values.
			if (!inBucket.isEmpty()) {
				double value = new Percentiles(inBucket).getQuantile(quantile);
				// The quantile fills every value field of the record, and it is stamped with the
				// bucket's start.
				result.addChartRecord(new StatisticalChartRecord(buckets[b], value, value, value, value, count, Aggregation.Max), false);
			}
		}
		return result;
	}

	/**
	 * Falls back to average when the source has no aggregation type or the type carries no
	 * aggregation.
	 */
	private static Aggregation getAggregation(MeasureChartSource source) {
		AggregationType aggregationType = source.getAggregationType();
		if (aggregationType == null || aggregationType.getAggregation() == null) {
			return Aggregation.Avg;
		}
		return aggregationType.getAggregation();
	}

	/*
	 * Incidents
	 */

	private ChartSeries<IncidentRecord> createIncidentSeries(ChartSource source, List<ChartSource> requestSources, ServerChartRequest request,
			ProgressInfoInterface progressInfo, long currentTimestamp) {
		// incidents may be asked for over another timeframe than the measures
		LocationIndependentTimeframe incidentTimeframe = request.getOverrideIncidentTimeframe() != null ? request.getOverrideIncidentTimeframe()
				: request.getTimeframe();
		// Resolved against the same current timestamp as the measure timeframe.
		long start = incidentTimeframe.getStartTime(currentTimestamp);
		long end = incidentTimeframe.getEndTime(currentTimestamp);

		Collection<IncidentRecord> records;
		switch (source.getChartSourceType()) {
		case INCIDENT_RULE: {
			RuleConfigReference rule = ((DefaultIncidentRuleChartSource) source).getRuleConfigReference();
			// The provider takes rules grouped by system id; here that is the single rule under
			// the source's system.
			Map<String, List<RuleConfigReference>> rulesBySystem = new HashMap<String, List<RuleConfigReference>>();
			rulesBySystem.put(source.getSystemId(), Collections.singletonList(rule));
			Map<UniqueRuleConfigReference, IncidentRecordHolder> holders = incidentRecordProvider.getIncidentRecordByRuleConfigReference(
					progressInfo, rulesBySystem, start, end);
			IncidentRecordHolder holder = holders.get(UniqueRuleConfigReference.createKey(rule, source.getSystemId()));
			// A holder reported as removed gives an empty removed series, whereas a missing holder
			// only gives an empty record list.
			if (holder != null && holder.isRemoved()) {
				return ChartProcessorUtil.createRemovedEmptySeries(source);
			}
			records = holder == null ? Collections.<IncidentRecord> emptyList() : holder.getData();
			break;
		}
		case ALL_INCIDENTS:
			records = incidentRecordProvider.getIncidentRecords(progressInfo, Collections.singletonList(source.getSystemId()), start, end);
			break;
		default:
			records = getSmartIncidentRecords((SmartIncidentChartSource) source, requestSources, progressInfo, start, end);
			break;
		}

		DefaultChartSeries<IncidentRecord> series = new DefaultChartSeries<IncidentRecord>(source);
		// A null collection from the provider leaves the series empty.
		if (records != null) {
			List<ChartRecord<IncidentRecord>> chartRecords = new ArrayList<ChartRecord<IncidentRecord>>(records.size());
			for (IncidentRecord record : records) {
				chartRecords.add(new IncidentChartRecord(record));
			}
			// Each incident is wrapped as a chart record, and all of them are added in one call.
			series.getRecords().addChartRecords(chartRecords, true);
		}
		return series;
	}

	/**
	 * The incidents of the rules related to the measure sources of the same request, if the smart
	 * source asks for measure incidents.
	 */
	private Collection<IncidentRecord> getSmartIncidentRecords(SmartIncidentChartSource source, List<ChartSource> requestSources,
			ProgressInfoInterface progressInfo, long start, long end) {
		// The LinkedHashSet keeps first-seen order and drops incidents returned under several
		// rules, as judged by IncidentRecord equality.
		Set<IncidentRecord> records = new LinkedHashSet<IncidentRecord>();
		// Returns an empty set when measure incidents are not wanted or no rule provider is
		// configured.
		if (!source.isMeasuresIncidents() || incidentRuleProvider == null) {
			return records;
		}
		Map<String, List<RuleConfigReference>> rulesBySystem = new HashMap<String, List<RuleConfigReference>>();
		for (ChartSource requestSource : requestSources) {
			// Only the request's measure sources contribute rules; all other sources are skipped.
			if (requestSource instanceof MeasureChartSource) {
				Collection<RuleConfigReference> rules = incidentRuleProvider.getMeasureIncidentRules((MeasureChartSource) requestSource);
				if (rules == null || rules.isEmpty()) {
					continue;
				}
				// Rules are grouped by each measure source's own system, so one smart source can
				// cover several systems.
				List<RuleConfigReference> systemRules = rulesBySystem.get(requestSource.getSystemId());
				if (systemRules == null) {
					systemRules = new ArrayList<RuleConfigReference>();
					rulesBySystem.put(requestSource.getSystemId(), systemRules);
				}
				for (RuleConfigReference rule : rules) {
					// Keeps each rule once per system even when several measures share it.
					if (!systemRules.contains(rule)) {
						systemRules.add(rule);
					}
				}
			}
		}
		// With no rules at all, the provider is not called.
		if (rulesBySystem.isEmpty()) {
			return records;
		}
		Map<UniqueRuleConfigReference, IncidentRecordHolder> holders = incidentRecordProvider.getIncidentRecordByRuleConfigReference(progressInfo,
				rulesBySystem, start, end);
		// Holders without data are skipped; a removed holder is not treated specially here, unlike
		// the single-rule case.
		for (IncidentRecordHolder holder : holders.values()) {
			if (holder.getData() != null) {
				records.addAll(holder.getData());
			}
		}
		return records;
	}
}
