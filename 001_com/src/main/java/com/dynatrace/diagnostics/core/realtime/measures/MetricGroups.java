/*
 * Defines the catalogue of metric groups and self-monitoring measures. Static MetricReference
 * constants are produced through SelfMonitoringMeasureFactory's builder during class
 * initialization, and public static create methods each assemble one MetricGroupReference of
 * Metric objects and register every resulting MetricReference in a map the caller passes in. All
 * registration funnels into the private addMetricToGroup, either directly or through addMetric,
 * addNonSplittingMetric, addContextRelevantMetric and addChannelRelevantMetric. These helpers
 * differ in the splitting default they set and in whether
 * SplittingDefaultsUtil.setAggregationFlags runs. Two static name sets, filled while
 * createDtdServerMetricGroup runs, answer the isContextRelevant and isChannelRelevant queries.
 */
package com.dynatrace.diagnostics.core.realtime.measures;
import com.dynatrace.diagnostics.core.realtime.MetricDescriptions;
import com.dynatrace.diagnostics.core.realtime.MetricDisplayNames;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.selfmonitoring.SelfMonitoringInstance;
import com.dynatrace.diagnostics.server.selfmonitoring.SelfMonitoringMeasureFactory;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import com.dynatrace.diagnostics.core.realtime.MetricGroupDisplayNames;
import com.dynatrace.diagnostics.core.realtime.MetricIdentifiers;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.core.realtime.Constants;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.ui.RgbColorFactory;
import com.dynatrace.diagnostics.types.purepath.MetricInterface.Type;

/**
 * Holds self-monitoring metric definitions as static final constants, each built once when this
 * class is initialized. Static fields are set in source order, so a constant may only refer to
 * constants declared above it or in other classes.
 *
 * Static factory for the metric groups in this package. Each create method builds a fresh
 * MetricGroup and its reference, and registers every metric through metricKeys as a side effect.
 * The constants below are self-monitoring references that are built once when the class loads.
 *
 * Some functions to create {@link MetricGroup}s and the embedded {@link Metric}s
 *
 * Builds the fixed metric groups for method and naming-service measures. Each factory call creates
 * a new group and passes the caller's map to addMetric for every metric, so one map can be shared
 * across both groups.
 *
 *
 * Helper class that creates all MetricGroupReferences/Metrics
 *
 *
 * Static factory for the server performance metric group. The class keeps no per-instance state,
 * so callers use it without creating an instance.
 *
 * Each factory method builds one metric group. Every metric is passed to addMetric together with
 * the caller's metricMap, the group, an internal name and a display name.
 *
 * Static factory for metric group references. Nothing is cached here: each call builds a new group
 * and new Metric objects, so two calls give two distinct groups.
 */
// Factory methods that build the end-user page action, streaming media and tier subpath metric groups.
public class MetricGroups {

	/**
	 * Alias for a reference built by ElasticSearchMetricGroups. The first active use of
	 * MetricGroups runs this class's static initializer, which in turn initializes
	 * ElasticSearchMetricGroups if it has not run yet. Six backend aliases come first, then six
	 * frontend ones, so callers can reach every connector measure through MetricGroups without
	 * importing the other class. Each alias is a final copy taken once, so it keeps pointing at
	 * the object the source field held when this line ran.
	 */
	public static final MetricReference ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_BACKEND = ElasticSearchMetricGroups.numberOfRequestsBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_ERRORS_BACKEND = ElasticSearchMetricGroups.errorsBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_BACKEND = ElasticSearchMetricGroups.skippedItemsBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_BACKEND = ElasticSearchMetricGroups.maxRequestSizeBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_BACKEND = ElasticSearchMetricGroups.maxRequestDurationBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_QUEUE_SIZE_BACKEND = ElasticSearchMetricGroups.queueSizeBackend;

	/**
	 * Frontend half of the connector aliases, in the same order as the backend half: request
	 * count, errors, skipped items, maximum request size, maximum request duration and queue size.
	 * Keeping the two halves in matching order makes it easy to check that every backend alias has
	 * a frontend partner.
	 */
	public static final MetricReference ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_FRONTEND = ElasticSearchMetricGroups.numberOfRequestsFrontend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_ERRORS_FRONTEND = ElasticSearchMetricGroups.errorsFrontend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_FRONTEND = ElasticSearchMetricGroups.skippedItemsFrontend;

    public static final MetricReference ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_FRONTEND = ElasticSearchMetricGroups.maxRequestSizeFrontend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_FRONTEND = ElasticSearchMetricGroups.maxRequestDurationFrontend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_QUEUE_SIZE_FRONTEND = ElasticSearchMetricGroups.queueSizeFrontend;

	/**
	 * Server-instance self-monitoring measure built once while the class initializes. The builder
	 * takes the instance, an internal name and a display-name constant. The chained calls then set
	 * unit, aggregation, description, display aggregations and rate support, and build() returns
	 * the finished reference. Max aggregation keeps the largest queue size in a window, so a short
	 * spike is not smoothed away the way an average would smooth it.
	 */
	public static final MetricReference CORRELATION_QUEUE_SIZES = SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Size of Correlation-Queues", MetricDisplayNames.DTD_SERVER_CORRELATION_QUEUESIZES)
			.unit(Unit.number).aggregation(AggrType.max).description(MetricDescriptions.DTD_SERVER_CORRELATION_QUEUESIZES)
            .displayAggregations(23)
			.rateSupport(RateSupport.all).build();

	/**
	 * Percent counterpart of the queue-size measure above. It adds thresholds(90.0, NaN, NaN,
	 * 80.0); that same four-value pattern appears on every queue-saturation measure in this class,
	 * so changing those threshold values means editing each occurrence, including the Thresholds
	 * objects set inside the create methods.
	 */
	public static final MetricReference CORRELATION_QUEUE_SATURATION = SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Saturation of Correlation-Queues", MetricDisplayNames.DTD_SERVER_CORRELATION_QUEUESATURATION)
			.unit(Unit.percent).aggregation(AggrType.max).thresholds(90.0, Double.NaN, Double.NaN, 80.0).description(MetricDescriptions.DTD_SERVER_CORRELATION_QUEUESATURATION)
            .displayAggregations(23)
			.rateSupport(RateSupport.all).build();

	/**
	 * Unlike the other session-storage constants, this one uses sum aggregation and turns on
	 * calculateDelta, while isSum stays false. It is the only session-storage measure that calls
	 * calculateDelta(true), so a change to how recorded paths are counted must keep those three
	 * settings together.
	 */
	public static final MetricReference SESSION_STORAGE_PATHS_PER_INTERVAL =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Recorded PurePaths", MetricDisplayNames.DTD_SERVER_STORED_PATHS_PER_INTERVAL)
					.unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.sum).isSum(false).description(MetricDescriptions.DTD_SERVER_STORED_PATHS_PER_INTERVAL)
                    .rateSupport(RateSupport.all).calculateDelta(true)
					.build();

	/**
	 * This size measure averages its samples, while its saturation partner below takes the
	 * maximum, so the two can tell different stories within one window. Samples of 10, 10 and 70
	 * give a reported size of 30, yet the saturation measure keeps whatever its 70 sample
	 * corresponds to.
	 */
	public static final MetricReference SESSION_STORAGE_MAX_QUEUE_SIZE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Size of Session Storage Queue", MetricDisplayNames.DTD_SERVER_STORAGE_QUEUE_SIZE)
					.unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_STORAGE_QUEUE_SIZE)
                    .rateSupport(RateSupport.all)
					.build();

	/**
	 * Saturation partner of the session storage queue size. It mirrors the correlation-queue
	 * saturation settings, but also sets type(runtime) and isSum(false). In the chain, thresholds
	 * are passed before aggregation here, while other constants pass them in a different order;
	 * the setters are independent builder calls.
	 */
	public static final MetricReference SESSION_STORAGE_MAX_QUEUE_SATURATION =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Saturation of Session Storage Queue", MetricDisplayNames.DTD_SERVER_STORAGE_QUEUE_SATURATION)
					.unit(Unit.percent).type(MetricInterface.Type.runtime).thresholds(90.0, Double.NaN, Double.NaN, 80.0).aggregation(AggrType.max).isSum(false).description(MetricDescriptions.DTD_SERVER_STORAGE_QUEUE_SATURATION)
                    .rateSupport(RateSupport.all)
					.build();


	/**
	 * Visit-queue pair: this size measure and the saturation measure below use exactly the same
	 * unit, type, aggregation, isSum and rate settings as the session storage queue pair above.
	 * The pairs differ only in internal names, display names and descriptions, so a settings
	 * change to one pair usually needs the same change in the other.
	 */
	public static final MetricReference SESSION_STORAGE_MAX_VISIT_QUEUE_SIZE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Size of Session Storage Visit Queue", MetricDisplayNames.DTD_SERVER_STORAGE_VISIT_QUEUE_SIZE)
					.unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_STORAGE_VISIT_QUEUE_SIZE)
                    .rateSupport(RateSupport.all)
					.build();

	/**
	 * Visit-queue saturation, with the same 90/80 threshold pattern and max aggregation as the
	 * other queue saturations. It is attached to SelfMonitoringInstance.Server like the rest of
	 * the session-storage block.
	 */
	public static final MetricReference SESSION_STORAGE_MAX_VISIT_QUEUE_SATURATION =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Saturation of Session Storage Visit Queue", MetricDisplayNames.DTD_SERVER_STORAGE_VISIT_QUEUE_SATURATION)
					.unit(Unit.percent).type(MetricInterface.Type.runtime).thresholds(90.0, Double.NaN, Double.NaN, 80.0).aggregation(AggrType.max).isSum(false).description(MetricDescriptions.DTD_SERVER_STORAGE_VISIT_QUEUE_SATURATION)
					.rateSupport(RateSupport.all)
                    .build();

	// ===== SESSION_STORAGE SP -specific =====

	public static final MetricReference SESSION_STORAGE_SINGLE_VISIT_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Writing time of a single vist", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_SINGLE_VISIT_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_SINGLE_VISIT_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * The session-storage timing measures from the single-visit writing time down to the update
	 * writing time share one recipe: milliseconds, runtime type, average aggregation, isSum(false)
	 * and RateSupport.none. SESSION_STORAGE_UTILIZATION is the one exception, using percent. Only
	 * the names and description texts vary, so the block can be extended by copying one entry and
	 * swapping its three strings.
	 */
	public static final MetricReference SESSION_STORAGE_VISIT_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Visit writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_VISIT_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_VISIT_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Together with the visit and single-visit writing times, this forms the visit part of the
	 * session-storage timings. All three average their samples: one slow write of 900 ms and two
	 * of 150 ms in one window report (900 + 150 + 150) / 3 = 400 ms.
	 */
	public static final MetricReference SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Visit update writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * The only percent-based measure in the session-storage timing block. Average aggregation
	 * means readings of 20 and 40 percent in one window are reported as 30 percent, not as the
	 * peak.
	 */
	public static final MetricReference SESSION_STORAGE_UTILIZATION =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Percentage of time spent writing sessions", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_UTILIZATION)
					.unit(Unit.percent).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_UTILIZATION)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Overall session writing time. It is aggregated the same way as its per-kind siblings below
	 * (PurePaths, measurements, incidents, updates), so their averages can be compared side by
	 * side in the same unit.
	 */
	public static final MetricReference SESSION_STORAGE_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Session writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Total PurePath writing time. The single-PurePath measure that follows uses identical
	 * settings, so any difference between them comes only from what the reporting side feeds into
	 * each.
	 */
	public static final MetricReference SESSION_STORAGE_PUREPATH_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - PurePath writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Per-item counterpart of the PurePath writing time above: both are averaged milliseconds with
	 * no rate support. Their values are comparable without any unit conversion.
	 */
	public static final MetricReference SESSION_STORAGE_SINGLE_PUREPATH_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Writing time of a single PurePath", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_SINGLE_PUREPATH_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_SINGLE_PUREPATH_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Measurement (time series) writing time in the session-storage block. Later,
	 * createDtdServerMetricGroup adds a percent share for the same activity, built as a separate
	 * Metric rather than through this builder.
	 */
	public static final MetricReference SESSION_STORAGE_TIMESERIES_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Measurements writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Incident writing time. It is registered under SelfMonitoringInstance.Server like every other
	 * session-storage constant in this block.
	 */
	public static final MetricReference SESSION_STORAGE_INCIDENT_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Incident writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Last measure of the session-storage timing block; the AnalysisCache measures after it switch
	 * to SelfMonitoringInstance.FrontendServer.
	 */
	public static final MetricReference SESSION_STORAGE_UPDATE_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Update writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_UPDATE_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_UPDATE_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	// ===== AnalysisCache =====

	public static final MetricReference ANALYSISCACHE_CACHE_SIZE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Size", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_SIZE)
					.unit(Unit.bytes).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_SIZE)
                    .rateSupport(RateSupport.none)
                    .build();

	/**
	 * The AnalysisCache measures down to the frontend executor queue size are attached to
	 * SelfMonitoringInstance.FrontendServer. The backend queue measures further down switch to
	 * SelfMonitoringInstance.Server, and that instance choice is what separates the Frontend and
	 * Backend variants. The age of the oldest entry is averaged in milliseconds.
	 */
	public static final MetricReference ANALYSISCACHE_OLDEST_ENTRY_AGE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Age", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_OLDEST_ENTRY_AGE)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_OLDEST_ENTRY_AGE)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Hit and miss counts are averaged rather than summed and carry no delta flag. A window with
	 * samples 4 and 6 therefore reports 5, not 10.
	 */
	public static final MetricReference ANALYSISCACHE_CACHE_HITS =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Hits", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_HITS)
					.unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_HITS)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Miss counterpart of the hit measure, with identical settings, so hits and misses in the same
	 * window are aggregated the same way and can be compared directly.
	 */
	public static final MetricReference ANALYSISCACHE_CACHE_MISSES =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Misses", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_MISSES)
					.unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_MISSES)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Access time in milliseconds, averaged. It does not call allowSplits, unlike the three
	 * by-configuration and by-profile measures that follow.
	 */
	public static final MetricReference ANALYSISCACHE_ACCESS_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Access Time", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_ACCESS_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_ACCESS_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * One of only three measures in this class that call allowSplits(true), all in the
	 * AnalysisCache block. The other AnalysisCache measures never call it and keep whatever split
	 * setting the builder starts with.
	 */
	public static final MetricReference ANALYSISCACHE_CACHE_SIZE_BY_ANALYZER_CONFIGURATION = SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Size by Analyzer Configuration", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_CACHE_SIZE_BY_ANALYZER_CONFIGURATION)
			.unit(Unit.bytes).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_CACHE_SIZE_BY_ANALYZER_CONFIGURATION)
            .rateSupport(RateSupport.none).allowSplits(true).build();

	/**
	 * Session read time, split-capable like the measure above. It is reported in milliseconds.
	 */
	public static final MetricReference ANALYSISCACHE_CACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE = SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache session read time by SystemProfile", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE)
			.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE)
            .rateSupport(RateSupport.none).allowSplits(true).build();

	/**
	 * Reported in seconds, while the read-time measure above uses milliseconds. Comparing them
	 * means converting first: a skip time of 2 s equals 2000 ms of read time.
	 */
	public static final MetricReference ANALYSISCACHE_CACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE = SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache session skip time by SystemProfile", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE)
			.unit(Unit.s).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE)
            .rateSupport(RateSupport.none).allowSplits(true).build();

	/**
	 * Frontend queue saturation: percent, max aggregation and the shared 90/80 threshold pattern.
	 * Unlike the session-storage saturations, it uses RateSupport.none.
	 */
	public static final MetricReference ANALYSISCACHE_FRONTEND_QUEUE_SATURATION =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Queue Saturation (Frontend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_SATURATION)
					.unit(Unit.percent).type(MetricInterface.Type.runtime).thresholds(90.0, Double.NaN, Double.NaN, 80.0).aggregation(AggrType.max).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_SATURATION).rateSupport(RateSupport.none)
					.build();

	/**
	 * Queue weight is counted in Unit.count and averaged. The PureLytics stream weight measures
	 * further down use max aggregation for the same kind of value.
	 */
	public static final MetricReference ANALYSISCACHE_FRONTEND_QUEUE_WEIGHT =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Queue Weight (Frontend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_WEIGHT)
					.unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_WEIGHT)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Executor queue size for the frontend, averaged in Unit.count like the queue weight.
	 */
	public static final MetricReference ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Executor Queue Size (Frontend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE)
					.unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Backend variant of the queue saturation: the only difference from the frontend one is
	 * SelfMonitoringInstance.Server plus its own names and texts.
	 */
	public static final MetricReference ANALYSISCACHE_BACKEND_QUEUE_SATURATION =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "AnalysisCache Queue Saturation (Backend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_SATURATION)
					.unit(Unit.percent).type(MetricInterface.Type.runtime).thresholds(90.0, Double.NaN, Double.NaN, 80.0).aggregation(AggrType.max).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_SATURATION).rateSupport(RateSupport.none)
					.build();

	/**
	 * Backend queue weight, mirroring the frontend weight's unit and aggregation.
	 */
	public static final MetricReference ANALYSISCACHE_BACKEND_QUEUE_WEIGHT =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "AnalysisCache Queue Weight (Backend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_WEIGHT)
					.unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_WEIGHT)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Backend executor queue size, completing the three backend AnalysisCache measures that sit on
	 * the Server instance.
	 */
	public static final MetricReference ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "AnalysisCache Executor Queue Size (Backend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE)
					.unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE).rateSupport(RateSupport.none)
					.build();

    /**
     * Passed as the last argument to every addMetricToGroup call. Because it is static, a change
     * to it applies to every group built afterwards, across all factory methods.
     *
	 * Passed as the last argument of every addMetricToGroup call in
	 * createErrorDetectionMetricGroup. Nothing in this class assigns it after initialization, so
	 * all four Error Detection metrics receive true, and changing it here changes all four
	 * together.
     *
	 * switch to create all metrics
     */
	/** Enabled flag. */
    private static boolean enabled = true;

	/**
	 * Static and never cleared in this class. Its contents outlive a single call of
	 * createDtdServerMetricGroup and are shared by every caller.
	 *
	 * Internal metric names, not display names, filled only by addContextRelevantMetric. Entries
	 * are never removed, and the plain HashSet has no locking.
	 */
    private static final Set<String> contextRelevantMetrics = new HashSet<String>();

    /**
     * Internal names recorded by addChannelRelevantMetric, read by
     * isChannelRelevantSelfMonitoringMetric. Like its context sibling, it is a plain HashSet that
     * only grows. A name stays "relevant" once added, and every query returns false until
     * createDtdServerMetricGroup has registered its three channel metrics.
     */
    private static final Set<String> channelRelevantMetrics = new HashSet<String>();

    /**
     * Declared after the enabled flag and the name sets, but static initializers run in source
     * order, so these stream measures are built after all the AnalysisCache ones. None of them
     * reads the flag or the sets, so where they sit has no effect on their values.
     */
    public static final MetricReference ANALYSISSTREAM_FRONTEND_QUEUE_SATURATION = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.FrontendServer,
            "PureLytics Stream Queue Saturation (Frontend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SATURATION)
            .unit(Unit.percent).type(MetricInterface.Type.runtime)
            .thresholds(90D, Double.NaN, Double.NaN, 80D).aggregation(AggrType.max)
            .isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SATURATION)
            .rateSupport(RateSupport.none).build();
    /**
     * Stream queue weight uses max aggregation, whereas the AnalysisCache queue weights use avg. A
     * window with weights 2, 9 and 4 therefore reports 9 here.
     */
    public static final MetricReference ANALYSISSTREAM_FRONTEND_QUEUE_WEIGHT = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.FrontendServer,
            "PureLytics Stream Queue Weight (Frontend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_WEIGHT)
            .unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.max).isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_WEIGHT)
            .rateSupport(RateSupport.none).build();
    /**
     * Skipped items are summed without calculateDelta, so each reported sample is added as given.
     * Samples 3, 0 and 5 in one window give 8.
     */
    public static final MetricReference ANALYSISSTREAM_FRONTEND_QUEUE_SKIPPED_ITEMS = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.FrontendServer,
            "PureLytics Stream Queue Skipped Items (Frontend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SKIPPED_ITEMS)
            .unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.sum).isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_FRONTEND_STREAM_QUEUE_SKIPPED_ITEMS)
            .rateSupport(RateSupport.none).build();

    /**
     * Backend stream saturation on SelfMonitoringInstance.Server, with the same 90/80 threshold
     * pattern written as 90D and 80D.
     */
    public static final MetricReference ANALYSISSTREAM_BACKEND_QUEUE_SATURATION = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.Server,
            "PureLytics Stream Queue Saturation (Backend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SATURATION)
            .unit(Unit.percent).type(MetricInterface.Type.runtime)
            .thresholds(90D, Double.NaN, Double.NaN, 80D).aggregation(AggrType.max)
            .isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SATURATION)
            .rateSupport(RateSupport.none).build();
    /**
     * Backend skipped items. It is declared before the backend weight, the reverse of the frontend
     * order, but the constants are independent of each other.
     */
    public static final MetricReference ANALYSISSTREAM_BACKEND_QUEUE_SKIPPED_ITEMS = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.Server,
            "PureLytics Stream Queue Skipped Items (Backend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SKIPPED_ITEMS)
            .unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.sum).isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_SKIPPED_ITEMS)
            .rateSupport(RateSupport.none).build();
    /**
     * Backend stream queue weight, max-aggregated like its frontend partner.
     */
    public static final MetricReference ANALYSISSTREAM_BACKEND_QUEUE_WEIGHT = SelfMonitoringMeasureFactory.builder(
            SelfMonitoringInstance.Server,
            "PureLytics Stream Queue Weight (Backend)",
            MetricDisplayNames.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_WEIGHT)
            .unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.max).isSum(false)
            .description(MetricDescriptions.DTD_SERVER_ANALYSISSTREAM_BACKEND_STREAM_QUEUE_WEIGHT)
            .rateSupport(RateSupport.none).build();

    /**
     * Builds the License group: one fixed visit-count metric, then one agent-hours metric per
     * entry of MetricIdentifiers.METRIC_AGENT_HOURS_TECHNOLOGIES. Every metric goes through
     * addNonSplittingMetric, so each gets NO_SPLITTING and, while enabled is true, skips
     * setAggregationFlags. The returned reference is the object all metrics were attached to.
     */
    public static MetricGroupReferenceInterface createLicenseMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroup metricGroup = new MetricGroup();
        // The first argument is the internal group name and the second the display-name constant.
        // The plain MetricGroup is wrapped here and not used directly again; the reference is what
        // the metrics are hung on.
        MetricGroupReference metricGroupReference = new MetricGroupReference("License",
                MetricGroupDisplayNames.METRICGROUP_LICENSE, metricGroup);
        // The fourth constructor argument is true for both kinds of metric in this group, while
        // most metrics elsewhere in this class pass false. The description is a fixed constant
        // here, unlike the pattern-based descriptions in the loop.
        Metric metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, true,
                MetricDescriptions.ENDUSER_VISIT_LICENSE_COUNT, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        // The internal name "License Visit Count" becomes part of the MetricReference key stored
        // in metricKeys. Renaming it changes which reference callers find.
        addNonSplittingMetric(metricKeys, metricGroupReference, metric,
                "License Visit Count",
                MetricDisplayNames.ENDUSER_VISIT_LICENSE_COUNT);
        // One metric per technology: the map key becomes the internal metric name, and the value's
        // display name is merged into both the description pattern and the display-name pattern.
        // With two entries the group ends up with three metrics; an empty map leaves only the
        // visit count. Metric order follows the map's iteration order.
        for (Map.Entry<String, LicenseReservationTechnology> entry : MetricIdentifiers.METRIC_AGENT_HOURS_TECHNOLOGIES.entrySet()) {
            // The variable is reassigned to a fresh Metric on every pass, so no two references in
            // the group share one Metric object.
            metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, true,
                    TextUtils.merge(MetricDescriptions.METRIC_PATTERN_AGENT_HOURS, new Object[]{entry.getValue().getDisplayName()}),
                    Measure.class, BaselineTestMethod.NONE);
            metric.setRateSupport(RateSupport.none);
            // Display text is built from the same technology display name as the description, so
            // the two stay consistent for each entry.
            addNonSplittingMetric(metricKeys, metricGroupReference, metric,
                    entry.getKey(),
                    TextUtils.merge(MetricDisplayNames.METRIC_PATTERN_AGENT_HOURS, new Object[]{entry.getValue().getDisplayName()}));
        }

        return metricGroupReference;
    }

    /**
     * Delegates to addDescriptorMetrics with the process-performance descriptor table and
     * ProcessPerformanceMeasure. The metric list is defined by that table rather than here, and
     * null slots in it are skipped.
     */
    public static MetricGroupReferenceInterface createProcessPerformanceMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroup metricGroup = new MetricGroup();
        MetricGroupReference metricGroupReference = new MetricGroupReference("Process Performance",
                MetricGroupDisplayNames.METRICGROUP_PROC_PERFORMANCE, metricGroup);
        addDescriptorMetrics(metricKeys, metricGroupReference, MetricDescriptor.processPerformanceMetrics,
                ProcessPerformanceMeasure.class);
        return metricGroupReference;
    }

    /**
     * Same shape as the process group, but with the host descriptor table and
     * HostPerformanceMeasure. Only the table, the measure class and the group names differ.
     */
    public static MetricGroupReferenceInterface createHostPerformanceMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroup metricGroup = new MetricGroup();
        MetricGroupReference metricGroupReference = new MetricGroupReference("Host Performance",
                MetricGroupDisplayNames.METRICGROUP_HOST_PERFORMANCE, metricGroup);
        addDescriptorMetrics(metricKeys, metricGroupReference, MetricDescriptor.hostPerformanceMetrics,
                HostPerformanceMeasure.class);
        return metricGroupReference;
    }

    // Adds one metric per non-null descriptor, all measured by the given measure class.
    private static void addDescriptorMetrics(
    Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys,
	MetricGroupReference metricGroupReference, MetricDescriptor[] descriptors,
	Class<? extends Measure<?>> measureClass)
    {
	// The length is read once and the loop walks by index, so metrics appear in the group in table
	// order. A null array throws NullPointerException on this line before any metric is added; an
	// empty array adds nothing, and the caller gets an empty group back.
	final int length = descriptors.length;
	for( int i = 0 ; i < length ; ++i )
	{
	    MetricDescriptor descriptor = descriptors[i];
	    // Null slots are skipped silently: a table {a, null, b} yields two metrics, a then b, with
	    // no placeholder for the gap.
	    if( descriptor != null )
	    {
		// Unit, type, aggregation and description come from the descriptor. The fourth flag is
		// fixed at false and the baseline test at NONE for every entry, so a table entry cannot
		// change either of those.
		Metric metric = new Metric(
			descriptor.getUnit(),
			descriptor.getType(),
			descriptor.getAggregationType(),
			false,
			descriptor.getDescription(),
			measureClass,
			BaselineTestMethod.NONE );
		// Delta calculation is only switched on here, never explicitly off. A descriptor whose
		// isDelta() is false leaves the Metric with whatever its constructor set.
		if( descriptor.isDelta() )
		    metric.setCalculateDelta(true);
		metric.setRateSupport(RateSupport.none);
		// Uses addMetric, so the descriptor's key id becomes the internal name and
		// setAggregationFlags runs for every descriptor-based metric. This applies to the process,
		// host, web server and all three database groups.
		addMetric(
			metricKeys,
			metricGroupReference, metric,
			descriptor.getKeyId(),
			descriptor.getDisplayName() );
	    }
	}
    }

    /**
     * Web server group, filled entirely from MetricDescriptor.webServerMetrics with
     * WebserverMeasure as the measure class.
     */
    public static MetricGroupReferenceInterface createWebserverMetricsGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroup metricGroup = new MetricGroup();
        MetricGroupReference metricGroupReference = new MetricGroupReference("Web Server", MetricGroupDisplayNames.METRICGROUP_WEBSERVER, metricGroup);
        addDescriptorMetrics(metricKeys, metricGroupReference, MetricDescriptor.webServerMetrics, WebserverMeasure.class);
        return metricGroupReference;

    }

    /**
     * Builds the two-metric Virtual Machine group. Both metrics are jvm-typed sums with
     * calculateDelta on and no rate support, and both go through addMetric, so setAggregationFlags
     * runs for each.
     */
    public static MetricGroupReferenceInterface createVmMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroupReference metricGroupReference = new MetricGroupReference("Virtual Machine", MetricGroupDisplayNames.METRICGROUP_VM, new MetricGroup());

        // Suspension count in Unit.number; the time metric below is the same recipe in
        // milliseconds.
        Metric metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.sum, false, MetricDescriptions.METRIC_VM_SUSPENSION_COUNT, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Suspension Count", MetricDisplayNames.METRIC_VM_SUSPENSION_COUNT);
        // Reusing the metric variable is safe because addMetric has already wrapped the previous
        // Metric in its own reference.
        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, false, MetricDescriptions.METRIC_VM_SUSPENSION_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Suspension Time", MetricDisplayNames.METRIC_VM_SUSPENSION_TIME);

        return metricGroupReference;
    }

    /**
     * Builds the Java Virtual Machine group of 23 metrics, all added via addMetric. Most use the
     * plain Measure class. The specific GC pair uses GarbageCollectionMeasure and the four
     * memory-pool metrics use MemoryPoolMeasure. Only the two activation counts get
     * RateSupport.all; every other metric here uses RateSupport.none.
     */
    public static MetricGroupReferenceInterface createJvmMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricKeys) {
        MetricGroupReference metricGroupReference = new MetricGroupReference("Java Virtual Machine", MetricGroupDisplayNames.METRICGROUP_JVM, new MetricGroup());

        // CPU process time is summed with calculateDelta on. The utilization metric below is a max
        // without delta, so the two are aggregated differently even though both concern CPU.
        Metric metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, false, MetricDescriptions.METRIC_CPU_PROCESS_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "CPU Process Time", MetricDisplayNames.METRIC_CPU_PROCESS_TIME);

        metric = new Metric(Unit.percent, MetricInterface.Type.jvm, AggrType.max, false, MetricDescriptions.METRIC_CPU_PROCESS_UTILIZATION, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "CPU Process Utilization", MetricDisplayNames.METRIC_CPU_PROCESS_UTILIZATION);

        // Thread count is averaged and sets displayAggregations to 23, the value used by many
        // gauge-like metrics in this class. Rate support is set before the display aggregations
        // here and after them in the next metric; the setters are independent.
        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.avg, false, MetricDescriptions.METRIC_THREAD_COUNT, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        metric.setDisplayAggregations(23);
        addMetric(metricKeys, metricGroupReference, metric, "Thread Count", MetricDisplayNames.METRIC_THREAD_COUNT);

        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.avg, false, MetricDescriptions.METRIC_COMMITTED_MEMORY, Measure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Committed Memory", MetricDisplayNames.METRIC_COMMITTED_MEMORY);

        // Used and free memory take the maximum over a window, while committed and max memory are
        // averaged. Samples of 300, 500 and 400 MB therefore report 500 MB used.
        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.max, false, MetricDescriptions.METRIC_USED_MEMORY, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Used Memory", MetricDisplayNames.METRIC_USED_MEMORY);

        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.max, false, MetricDescriptions.METRIC_FREE_MEMORY, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Free Memory", MetricDisplayNames.METRIC_FREE_MEMORY);

        metric = new Metric(Unit.percent, MetricInterface.Type.jvm, AggrType.max, false, MetricDescriptions.METRIC_MEMORY_UTILIZATION, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Memory Utilization", MetricDisplayNames.METRIC_MEMORY_UTILIZATION);

        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.avg, false, MetricDescriptions.METRIC_MAX_MEMORY, Measure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Max Memory", MetricDisplayNames.METRIC_MAX_MEMORY);

        // Loaded and unloaded classes pass true as the fourth constructor argument, as do the GC
        // and memory-pool metrics further down. The memory-pool usage pair passes false.
        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.max, true, MetricDescriptions.METRIC_LOADED_CLASSES, Measure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Loaded Classes", MetricDisplayNames.METRIC_LOADED_CLASSES);

        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.max, true, MetricDescriptions.METRIC_UNLOADED_CLASSES, Measure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Unloaded Classes", MetricDisplayNames.METRIC_UNLOADED_CLASSES);

        // GarbageCollectionMeasure instead of the plain Measure, with a summed, delta-calculated
        // count. This and the total activation count are the only two metrics in the group with
        // RateSupport.all.
        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_SPECIFIC_GARBAGE_COLLECTION_ACTIVATIONS, GarbageCollectionMeasure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.all);
        addMetric(metricKeys, metricGroupReference, metric, "Specific GC Activations", MetricDisplayNames.METRIC_SPECIFIC_GARBAGE_COLLECTION_ACTIVATIONS);

        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_SPECIFIC_GARBAGE_COLLECTION_TIME, GarbageCollectionMeasure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Specific GC Collection Time", MetricDisplayNames.METRIC_SPECIFIC_GARBAGE_COLLECTION_TIME);

        // The only kilobyte metric in the group. The memory-pool usage metrics below report
        // megabytes, so 2048 KB here corresponds to 2 MB there.
        metric = new Metric(Unit.kilobytes, MetricInterface.Type.jvm, AggrType.avg, true, MetricDescriptions.METRIC_MEMORY_POOL, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Memory Pool", MetricDisplayNames.METRIC_MEMORY_POOL);

        metric = new Metric(Unit.percent, MetricInterface.Type.jvm, AggrType.max, true, MetricDescriptions.METRIC_MEMORY_POOL_UTILIZATION, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Memory Pool Utilization", MetricDisplayNames.METRIC_MEMORY_POOL_UTILIZATION);

        // Memory-pool usage used and committed pass false as the fourth argument, unlike the pool
        // and pool-utilization metrics above that pass true.
        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.avg, false, MetricDescriptions.METRIC_MEMORY_POOL_USAGE_USED, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Memory Pool Usage Used", MetricDisplayNames.METRIC_MEMORY_POOL_USAGE_USED);

        metric = new Metric(Unit.megabytes, MetricInterface.Type.jvm, AggrType.avg, false, MetricDescriptions.METRIC_MEMORY_POOL_USAGE_COMMITTED, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
        metric.setDisplayAggregations(23);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Memory Pool Usage Committed", MetricDisplayNames.METRIC_MEMORY_POOL_USAGE_COMMITTED);

        // Young and old generation times and the total GC time are all summed milliseconds with
        // calculateDelta on. Per the aggregation alone, old and young values in one window do not
        // have to add up to the total.
        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_GARBAGE_COLLECTION_YOUNG_GEN_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "GC Collection Young Gen Time", MetricDisplayNames.METRIC_GARBAGE_COLLECTION_YOUNG_GEN_TIME);

        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_GARBAGE_COLLECTION_OLD_GEN_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "GC Collection Old Gen Time", MetricDisplayNames.METRIC_GARBAGE_COLLECTION_OLD_GEN_TIME);

        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_TOTAL_GC_COLLECTION_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Total GC Collection Time", MetricDisplayNames.METRIC_TOTAL_GC_COLLECTION_TIME);

        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_TOTAL_GC_ACTIVATIONS, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.all);
        addMetric(metricKeys, metricGroupReference, metric, "Total GC Activations", MetricDisplayNames.METRIC_TOTAL_GC_ACTIVATIONS);

        // Total GC utilization is a max percentage without delta, matching the CPU and memory
        // utilization metrics earlier in the group.
        metric = new Metric(Unit.percent, MetricInterface.Type.jvm, AggrType.max, true, MetricDescriptions.METRIC_TOTAL_GC_UTILIZATION, Measure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "Total GC Utilization", MetricDisplayNames.METRIC_TOTAL_GC_UTILIZATION);

        // The two suspension metrics at the end repeat the VM group's recipe, but pass true as the
        // fourth argument and use internal names prefixed with "GC Caused".
        metric = new Metric(Unit.number, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_SUSPENSION_COUNT, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "GC Caused Suspension Count", MetricDisplayNames.METRIC_SUSPENSION_COUNT);

        metric = new Metric(Unit.ms, MetricInterface.Type.jvm, AggrType.sum, true, MetricDescriptions.METRIC_SUSPENSION_TIME, Measure.class, BaselineTestMethod.NONE);
        metric.setCalculateDelta(true);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricKeys, metricGroupReference, metric, "GC Caused Suspension Time", MetricDisplayNames.METRIC_SUSPENSION_TIME);

        return metricGroupReference;
    }

    /**
     * Builds the API Breakdown group of four millisecond sums, all measured by ApiMeasure. Each
     * metric gets APPLICATION_DEFAULT_YES splitting and is registered through addMetricToGroup
     * with enabled as the last argument. While enabled is true, setAggregationFlags is skipped for
     * them, and the splitting defaults set just before are what configure the metric.
     */
    public static MetricGroupReferenceInterface createApiMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        final MetricGroupReference group = new MetricGroupReference("API Breakdown", MetricGroupDisplayNames.METRICGROUP_API, new MetricGroup());

        Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.API_BREAKDOWN_METRIC_TIME, ApiMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        // enableSplitting must run before addMetricToGroup, because the reference is created from
        // the metric inside that call.
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_DEFAULT_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Execution Time", MetricDisplayNames.API_BREAKDOWN_METRIC_TIME, enabled);

        metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.API_BREAKDOWN_METRIC_CPU_TIME, ApiMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_DEFAULT_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Execution CPU Time", MetricDisplayNames.API_BREAKDOWN_METRIC_CPU_TIME, enabled);

        metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.API_BREAKDOWN_METRIC_SYNC_TIME, ApiMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_DEFAULT_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Sync Time", MetricDisplayNames.API_BREAKDOWN_METRIC_SYNC_TIME, enabled);

        metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.API_BREAKDOWN_METRIC_WAIT_TIME, ApiMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_DEFAULT_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Wait Time", MetricDisplayNames.API_BREAKDOWN_METRIC_WAIT_TIME, enabled);

        return group;
    }

    /**
     * Builds the Remoting group from two MethodMeasure metrics added through addMetric. No
     * splitting default is set, and setAggregationFlags runs for both.
     */
    public static MetricGroupReferenceInterface createRmiMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        final MetricGroupReference group = new MetricGroupReference("Remoting", MetricGroupDisplayNames.METRICGROUP_REMOTING, new MetricGroup());

        Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.REMOTING_METRIC_TIME, MethodMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricReferencePool, group, metric, "Time", MetricDisplayNames.REMOTING_METRIC_TIME);

        metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.REMOTING_METRIC_COUNT, MethodMeasure.class,
                BaselineTestMethod.NONE);
        // The count gets RateSupport.all, while the time metric above gets none; the same split
        // appears in most time/count pairs in this class.
        metric.setRateSupport(RateSupport.all);
        addMetric(metricReferencePool, group, metric, "Count", MetricDisplayNames.REMOTING_METRIC_COUNT);

        return group;
    }

    /**
     * Builds the Database group with two registration styles. Time, execution count and
     * preparation count get APPLICATION_AGENT_DEFAULT_APPLICATION_YES splitting and skip
     * setAggregationFlags while enabled is true. CPU time, preparation time and preparation CPU
     * time go through addMetric with no splitting default and with setAggregationFlags.
     */
    public static MetricGroupReferenceInterface createJdbcMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        final MetricGroupReference group = new MetricGroupReference("Database", MetricGroupDisplayNames.METRICGROUP_JDBC, new MetricGroup());

        Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JDBC_METRIC_TIME, JdbcMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Time", MetricDisplayNames.JDBC_METRIC_TIME, enabled);

        metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JDBC_METRIC_CPU_TIME, JdbcMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        // Plain addMetric: this CPU time is not given a splitting default, unlike the time metric
        // above.
        addMetric(metricReferencePool, group, metric, "CPU Time", MetricDisplayNames.JDBC_METRIC_CPU_TIME);

        metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JDBC_METRIC_PREPARE_TIME, JdbcMeasure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricReferencePool, group, metric, "Preparation Time", MetricDisplayNames.JDBC_METRIC_PREPARE_TIME);

        metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JDBC_METRIC_PREPARE_CPU_TIME, JdbcMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricReferencePool, group, metric, "Preparation CPU Time", MetricDisplayNames.JDBC_METRIC_PREPARE_CPU_TIME);

        // Counts get RateSupport.all plus the same splitting default as the database time.
        metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JDBC_METRIC_EXEC_COUNT, JdbcMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Execution Count", MetricDisplayNames.JDBC_METRIC_EXEC_COUNT, enabled);

        metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JDBC_METRIC_PREPARE_COUNT, JdbcMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Preparation Count", MetricDisplayNames.JDBC_METRIC_PREPARE_COUNT, enabled);

        return group;
    }

    /**
     * Builds the Messaging group: a time and a count measured by JmsMeasure, both via addMetric.
     */
    public static MetricGroupReferenceInterface createJmsMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        final MetricGroupReference group = new MetricGroupReference("Messaging", MetricGroupDisplayNames.METRICGROUP_JMS, new MetricGroup());

        Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JMS_METRIC_TIME, JmsMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricReferencePool, group, metric, "Time", MetricDisplayNames.JMS_METRIC_TIME);

        metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JMS_METRIC_COUNT, JmsMeasure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        addMetric(metricReferencePool, group, metric, "Count", MetricDisplayNames.JMS_METRIC_COUNT);

        return group;
    }

    /**
     * Builds the Web Requests group. Time uses APPLICATION_AGENT_DEFAULT_APPLICATION_YES, while
     * count and both byte totals use APPLICATION_AGENT_DEFAULT_BOTH_NO; those four skip
     * setAggregationFlags while enabled is true. The status-code and response-time metrics go
     * through addMetric instead.
     */
    public static MetricGroupReferenceInterface createServletMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        final MetricGroupReference group = new MetricGroupReference("Web Requests", MetricGroupDisplayNames.METRICGROUP_SERVLET, new MetricGroup());

        Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.WEBREQUEST_METRIC_TIME, WebrequestMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Time", MetricDisplayNames.WEBREQUEST_METRIC_TIME, enabled);

        metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.WEBREQUEST_METRIC_COUNT, WebrequestMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        // BOTH_NO rather than APPLICATION_YES: the count and byte metrics get a different
        // splitting default from the time metric, although all four share the enabled-controlled
        // registration path.
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_BOTH_NO);
        addMetricToGroup(metricReferencePool, group, metric, "Count", MetricDisplayNames.WEBREQUEST_METRIC_COUNT, enabled);

        metric = new Metric(Unit.bytes, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.WEBREQUEST_METRIC_BYTES_RECEIVED, WebrequestMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_BOTH_NO);
        addMetricToGroup(metricReferencePool, group, metric, "Bytes Received", MetricDisplayNames.WEBREQUEST_METRIC_BYTES_RECEIVED, enabled);

        metric = new Metric(Unit.bytes, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.WEBREQUEST_METRIC_BYTES_SENT, WebrequestMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_BOTH_NO);
        addMetricToGroup(metricReferencePool, group, metric, "Bytes Sent", MetricDisplayNames.WEBREQUEST_METRIC_BYTES_SENT, enabled);

        // Status code uses AggrType.count, which sets it apart from the summed counts in this
        // group.
        metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.count, false, MetricDescriptions.WEBSERVER_METRIC_STATUS, WebrequestMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        addMetric(metricReferencePool, group, metric, "HTTP Response Status Code", MetricDisplayNames.WEBSERVER_METRIC_STATUS);

        // Response time takes the maximum, whereas the web request time at the top of the group is
        // a sum.
        metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.max, false, MetricDescriptions.WEBREQUEST_METRIC_RESPONSE_TIME, WebrequestMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricReferencePool, group, metric, "Web Requests - Response Time", MetricDisplayNames.WEBREQUEST_METRIC_RESPONSE_TIME);

        return group;
    }

    /**
     * Builds the Web Services group. Time uses APPLICATION_AGENT_DEFAULT_APPLICATION_YES and the
     * byte and count metrics use BOTH_NO, all four registered with enabled. Unlike the web request
     * group, there is no addMetric-based metric here.
     */
    public static MetricGroupReferenceInterface createWebserviceMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        final MetricGroupReference group = new MetricGroupReference("Web Services", MetricGroupDisplayNames.METRICGROUP_WEBSERVICE, new MetricGroup());

        Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.WEBSERVICE_METRIC_TIME, WebServiceMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Time", MetricDisplayNames.WEBSERVICE_METRIC_TIME, enabled);

        metric = new Metric(Unit.bytes, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.WEBSERVICE_METRIC_BYTES_RECEIVED, WebServiceMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_BOTH_NO);
        addMetricToGroup(metricReferencePool, group, metric, "Bytes Received", MetricDisplayNames.WEBSERVICE_METRIC_BYTES_RECEIVED, enabled);

        metric = new Metric(Unit.bytes, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.WEBSERVICE_METRIC_BYTES_SENT, WebServiceMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_BOTH_NO);
        addMetricToGroup(metricReferencePool, group, metric, "Bytes Sent", MetricDisplayNames.WEBSERVICE_METRIC_BYTES_SENT, enabled);

        metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.WEBSERVICE_METRIC_COUNT, WebServiceMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_BOTH_NO);
        addMetricToGroup(metricReferencePool, group, metric, "Count", MetricDisplayNames.WEBSERVICE_METRIC_COUNT, enabled);

        return group;
    }

    /**
     * Single-metric Exceptions group. The count is typed as an event rather than a metric, is
     * summed, and uses APPLICATION_AGENT_DEFAULT_APPLICATION_YES splitting.
     */
    public static MetricGroupReferenceInterface createExceptionMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        final MetricGroupReference group = new MetricGroupReference("Exceptions", MetricGroupDisplayNames.METRICGROUP_EXCEPTION, new MetricGroup());

        Metric metric = new Metric(Unit.number, MetricInterface.Type.event, AggrType.sum, false, MetricDescriptions.EXCEPTION_METRIC_COUNT, ExceptionMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Count", MetricDisplayNames.EXCEPTION_METRIC_COUNT, enabled);

        return group;
    }

    /**
     * Logging group built exactly like the exception group, but with LoggingMeasure and the
     * logging description and display names.
     */
    public static MetricGroupReferenceInterface createLoggingMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        final MetricGroupReference group = new MetricGroupReference("Logging", MetricGroupDisplayNames.METRICGROUP_LOGGING, new MetricGroup());

        Metric metric = new Metric(Unit.number, MetricInterface.Type.event, AggrType.sum, false, MetricDescriptions.LOGGING_METRIC_COUNT, LoggingMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Count", MetricDisplayNames.LOGGING_METRIC_COUNT, enabled);

        return group;
    }

	/**
	 * Builds the Methods group of 13 MethodMeasure metrics, all via addMetric, so each gets
	 * setAggregationFlags and no splitting default. Times are summed milliseconds, the invocation
	 * count is a summed value with RateSupport.all, and the four percentage metrics take the
	 * maximum.
	 */
	public static MetricGroupReferenceInterface createMethodMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> measureKeyMetricMap) {
		MetricGroupReference metricGroup = new MetricGroupReference("Methods", MetricGroupDisplayNames.METRICGROUP_METHOD, new MetricGroup());
		Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Time", MetricDisplayNames.METHOD_METRIC_TIME);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_CPU_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "CPU Time", MetricDisplayNames.METHOD_METRIC_CPU_TIME);
		
		// Invocation is the only value-typed metric in the group and the only one with
		// RateSupport.all.
		metric = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_INVOCATION, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Invocation", MetricDisplayNames.METHOD_METRIC_INVOCATION);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_SYNC_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Sync Time", MetricDisplayNames.METHOD_METRIC_SYNC_TIME);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_WAIT_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Wait Time", MetricDisplayNames.METHOD_METRIC_WAIT_TIME);

		// Percentages take the maximum: samples of 12, 40 and 25 percent in one window report 40.
		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.max, false, MetricDescriptions.METHOD_METRIC_SYNC_TIME_PERCENTAGE, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Sync Time Percentage", MetricDisplayNames.METHOD_METRIC_SYNC_TIME_PERCENTAGE);
		
		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.max, false, MetricDescriptions.METHOD_METRIC_WAIT_TIME_PERCENTAGE, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Wait Time Percentage", MetricDisplayNames.METHOD_METRIC_WAIT_TIME_PERCENTAGE);
		
		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.max, false, MetricDescriptions.METHOD_METRIC_TIME_PERCENTAGE, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Time Percentage", MetricDisplayNames.METHOD_METRIC_TIME_PERCENTAGE);
		
		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.max, false, MetricDescriptions.METHOD_METRIC_CPU_TIME_PERCENTAGE, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "CPU Time Percentage", MetricDisplayNames.METHOD_METRIC_CPU_TIME_PERCENTAGE);
		
		// The exec-time family (exec, exec CPU, exec without suspension, exec suspension) follows
		// the sum-in-milliseconds recipe of the plain time metrics.
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_EXEC_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Exec Time", MetricDisplayNames.METHOD_METRIC_EXEC_TIME);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_EXEC_CPU_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Exec CPU Time", MetricDisplayNames.METHOD_METRIC_EXEC_CPU_TIME);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_EXEC_TIME_WITHOUT_SUSPENSION, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Exec Time w/o Suspension", MetricDisplayNames.METHOD_METRIC_EXEC_TIME_WITHOUT_SUSPENSION);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.METHOD_METRIC_EXEC_SUSPENSION_TIME, MethodMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Exec Suspension Time", MetricDisplayNames.METHOD_METRIC_EXEC_SUSPENSION_TIME);
		
		return metricGroup;
	}
	
	/**
	 * Builds the three-metric Naming Services group measured by JndiMeasure. Time and CPU time are
	 * summed milliseconds without rate support, and the count has RateSupport.all.
	 */
	public static MetricGroupReferenceInterface createJndiMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> measureKeyMetricMap) {
		MetricGroupReference metricGroup = new MetricGroupReference("Naming Services", MetricGroupDisplayNames.METRICGROUP_JNDI, new MetricGroup());
		Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JNDI_METRIC_TIME, JndiMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Time", MetricDisplayNames.JNDI_METRIC_TIME);
		
		metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JNDI_METRIC_CPU_TIME, JndiMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(measureKeyMetricMap, metricGroup, metric, "CPU Time", MetricDisplayNames.JNDI_METRIC_CPU_TIME);
		
		metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JNDI_METRIC_COUNT, JndiMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		addMetric(measureKeyMetricMap, metricGroup, metric, "Count", MetricDisplayNames.JNDI_METRIC_COUNT);
		
		return metricGroup;
	}

	/**
	 * Builds the Page Actions group of 30 EndUserPageActionMeasure metrics. Every metric has
	 * RateSupport.all and goes through addMetric. Timings average, counts sum, and the sequential
	 * count and W3C resource count use last and count aggregation. Each Metric gets its own final
	 * local, so the names show which constant backs which metric.
	 */
	public static MetricGroupReferenceInterface createEndUserPageActionMetricGroup(final Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		MetricGroupReference group = new MetricGroupReference("Page Actions", MetricGroupDisplayNames.METRICGROUP_ENDUSER_PAGEACTION, new MetricGroup());
		// Apdex is averaged as a plain number: scores of 0.5 and 1.0 in one window report 0.75.
		final Metric apdexMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_APDEX,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		apdexMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, apdexMetric, "Apdex", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_APDEX);

		final Metric userActionsMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.USER_ACTION_METRIC_COUNT,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		userActionsMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, userActionsMetric, "User Action Count", MetricDisplayNames.USER_ACTION_METRIC_COUNT);

		final Metric clientTimeMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_CLIENT_TIME,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		clientTimeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, clientTimeMetric, "Client Time", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_CLIENT_TIME);

		// The page action count is summed, so two intervals reporting 120 and 80 actions
		// contribute 200.
		final Metric countMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_COUNT,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		countMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, countMetric,  "Count", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_COUNT);

		final Metric domReadyMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_DOM_READY,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		domReadyMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, domReadyMetric, "DOM Load Time", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_DOM_READY);

		final Metric fullyLoadedMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_FULLY_LOADED,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		fullyLoadedMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, fullyLoadedMetric, "Total Time", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_FULLY_LOADED);

		final Metric latencyMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NETWORK_LATENCY,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		latencyMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, latencyMetric, "Network Latency", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NETWORK_LATENCY);

		final Metric networkTimeMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NETWORK_TIME,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		networkTimeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, networkTimeMetric, "Network Time", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NETWORK_TIME);

		// Last aggregation keeps the final value of a window rather than combining them: samples
		// 3, 7 and 5 report 5.
		final Metric sequentialCountMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.last, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_SEQUENTIAL_COUNT,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		sequentialCountMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, sequentialCountMetric, "Sequential Page Action Count of Visit", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_SEQUENTIAL_COUNT);

		final Metric serverTimeMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_SERVER_TIME,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		serverTimeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, serverTimeMetric, "Server Time", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_SERVER_TIME);

		final Metric subActionDurationMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_SUBACTION_DURATION,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		subActionDurationMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, subActionDurationMetric, "Sub-action Duration", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_SUBACTION_DURATION);

		final Metric thirdPartyDurationMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_THIRD_PARTY_DURATION,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		thirdPartyDurationMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, thirdPartyDurationMetric, "Third party content load time", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_THIRD_PARTY_DURATION);

		// Third-party and CDN counts use Unit.count with sum, while their load times are averaged
		// milliseconds.
		final Metric thirdPartyCountMetric = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_THIRD_PARTY_COUNT,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		thirdPartyCountMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, thirdPartyCountMetric, "Third party content count", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_THIRD_PARTY_COUNT);

		final Metric cdnDurationMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_CDN_DURATION,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		cdnDurationMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, cdnDurationMetric, "CDN content load time", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_CDN_DURATION);

		final Metric cdnCountMetric = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_CDN_COUNT,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		cdnCountMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, cdnCountMetric, "CDN content count", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_CDN_COUNT);

		// The navigation-timing metrics from URL redirection to document interactive all average
		// milliseconds. Only their descriptions and display names distinguish them.
		final Metric navTimingRedirectionMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REDIRECTION,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		navTimingRedirectionMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, navTimingRedirectionMetric, "URL redirection", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REDIRECTION);

		final Metric navTimingDnsMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DNS,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		navTimingDnsMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, navTimingDnsMetric, "DNS", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DNS);

		final Metric navTimingConnectMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_CONNECT,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		navTimingConnectMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, navTimingConnectMetric, "Connect", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_CONNECT);

		final Metric navTimingSslMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_SSL,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		navTimingSslMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, navTimingSslMetric, "SSL", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_SSL);

		final Metric navTimingRequestMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		navTimingRequestMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, navTimingRequestMetric, "Document request", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST);

		final Metric navTimingResponseMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_RESPONSE,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		navTimingResponseMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, navTimingResponseMetric, "Document response", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_RESPONSE);

		final Metric navTimingProcessingMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_PROCESSING,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		navTimingProcessingMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, navTimingProcessingMetric, "Processing", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_PROCESSING);

		final Metric navTimingRequestStartMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST_START,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		navTimingRequestStartMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, navTimingRequestStartMetric, "Request Start", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_REQUEST_START);

		final Metric navTimingDocumentDoneMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_DONE,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		navTimingDocumentDoneMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, navTimingDocumentDoneMetric, "Document Fetch Done", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_DONE);

		final Metric navTimingDocumentInteractiveMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_INTERACTIVE,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		navTimingDocumentInteractiveMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, navTimingDocumentInteractiveMetric, "Document Interactive", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_NAVIGATION_TIMING_DOCUMENT_INTERACTIVE);

		final Metric responseTimeMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_RESPONSE_TIME,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		responseTimeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, responseTimeMetric, "Page Action PurePath Response Time", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_RESPONSE_TIME);

		final Metric perceivedRenderTimeMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_PERCEIVED_RENDER_TIME,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		perceivedRenderTimeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, perceivedRenderTimeMetric, "Perceived Render Time", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_PERCEIVED_RENDER_TIME);

		final Metric adkValueMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_ADK_VALUE,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		adkValueMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, adkValueMetric, "JavaScript ADK value", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_ADK_VALUE);

		// Resource count uses AggrType.count, while the resource timing after it is averaged.
		final Metric resourceCountMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.count, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_W3C_RESOURCE_COUNT,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		resourceCountMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, resourceCountMetric, "W3C Resource Count", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_W3C_RESOURCE_COUNT);

		final Metric resourceTimingMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_W3C_RESOURCE_TIMING,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		resourceTimingMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, resourceTimingMetric, "W3C Resource Timing", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_W3C_RESOURCE_TIMING);

		return group;
	}

	/**
	 * Builds the Streaming Media group of eight EndUserStreamingMediaMeasure metrics, all with
	 * RateSupport.all and added via addMetric. Lengths and times are in seconds, and ratios use
	 * percent or plain numbers.
	 */
	public static MetricGroupReferenceInterface createEndUserStreamingMediaMetricGroup(final Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		MetricGroupReference group = new MetricGroupReference("Streaming Media", MetricGroupDisplayNames.METRICGROUP_ENDUSER_STREAMING_MEDIA, new MetricGroup());
		final Metric streamingCountMetric = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.count, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_COUNT,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingCountMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingCountMetric, "Media Stream - Count", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_COUNT);

		// Stream length keeps the last value of a window, whereas play time is averaged.
		final Metric streamingLengthMetric = new Metric(Unit.s, MetricInterface.Type.metric, AggrType.last, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_DURATION,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingLengthMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingLengthMetric, "Media Stream - Length", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_DURATION);

		final Metric streamingPlayTimeMetric = new Metric(Unit.s, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_PLAYTIME,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingPlayTimeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingPlayTimeMetric, "Media Stream - Play Time", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_PLAYTIME);

		final Metric streamingViewedPercentageMetric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_VIEWED_PERCENTAGE,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingViewedPercentageMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingViewedPercentageMetric, "Media Stream - Viewed Percentage", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_VIEWED_PERCENTAGE);

		final Metric streamingBufferTimeMetric = new Metric(Unit.s, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_TIME,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingBufferTimeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingBufferTimeMetric, "Media Stream - Rebuffer Time", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_TIME);

		final Metric streamingBufferEventsMetric = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_EVENTS,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingBufferEventsMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingBufferEventsMetric, "Media Stream - Rebuffer Events", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_EVENTS);

		// The rebuffer ratio is in percent, while the play ratio below is a plain number. A ratio
		// of 0.25 in one corresponds to 25 in the other only if the reporting side scales it that
		// way.
		final Metric streamingBufferRatioMetric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_RATIO,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingBufferRatioMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingBufferRatioMetric, "Media Stream - Rebuffer Ratio", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_RATIO);

		final Metric streamingPlayRatioMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_PLAY_RATIO,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingPlayRatioMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingPlayRatioMetric, "Media Stream - Play Ratio", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_PLAY_RATIO);

		return group;
	}

	/**
	 * Builds the two-metric Tier Subpaths group: a summed count and a summed time, both with
	 * RateSupport.all and measured by TierSubPathMeasure.
	 */
	public static MetricGroupReferenceInterface createTierSubPathMetricGroup(final Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		MetricGroupReference group = new MetricGroupReference("Tier Subpaths", MetricGroupDisplayNames.METRICGROUP_TIER_SUBPATH, new MetricGroup());
		final Metric countMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.TIER_SUBPATH_COUNT_METRIC, TierSubPathMeasure.class, BaselineTestMethod.NONE);
		countMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, countMetric, "Count", MetricDisplayNames.TIER_SUBPATH_COUNT_METRIC);

		final Metric timeMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.TIER_SUBPATH_TIME_METRIC, TierSubPathMeasure.class, BaselineTestMethod.NONE);
		timeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, timeMetric, "Time", MetricDisplayNames.TIER_SUBPATH_TIME_METRIC);

		return group;
	}

	/*** END USER METRIC GROUPS ***/

	public static MetricGroupReferenceInterface createEndUserVisitsMetricGroup (Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Builds the Visits group of eleven EndUserVisitMeasure metrics, all with RateSupport.all
		// and added via addMetric.
		MetricGroupReference metricGroup = new MetricGroupReference("Visits", // metric group name
				MetricGroupDisplayNames.METRICGROUP_ENDUSER_VISITS, // display name
				new MetricGroup());

		// Concurrent visits and visit duration take the maximum of a window; the remaining visit
		// metrics average, sum or count.
		Metric metric1 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.max, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISITS_CONCURRENT, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "Concurrent Visits", MetricDisplayNames.ENDUSER_VISITS_CONCURRENT);

		Metric metric2 = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.max, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_DURATION, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric2.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric2, "Visit Duration", MetricDisplayNames.ENDUSER_VISIT_DURATION);

		// Visit count uses count aggregation in Unit.count, distinct from the summed bounce, crash
		// and conversion counts below.
		Metric metric3 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.count, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_COUNT, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric3.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric3, "Visit Count", MetricDisplayNames.ENDUSER_VISIT_COUNT);

		// The only metric in this class built with Unit.none.
		Metric metric4 = new Metric(Unit.none, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_USER_EXPERIENCE, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric4.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric4, "User Experience", MetricDisplayNames.ENDUSER_VISIT_USER_EXPERIENCE);

		Metric metric5 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_ACTION_COUNT, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric5.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric5, "Action Count", MetricDisplayNames.ENDUSER_VISIT_ACTION_COUNT);

		Metric metric6 = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_ACTION_DURATION, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric6.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric6, "Action Duration", MetricDisplayNames.ENDUSER_VISIT_ACTION_DURATION);

		// Failed action count is averaged, not summed: visits with 0, 2 and 1 failures report 1.
		Metric metric7 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_ACTIONS_FAILED_COUNT, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric7.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric7, "Failed Actions Count", MetricDisplayNames.ENDUSER_VISIT_ACTIONS_FAILED_COUNT);

		Metric metric8 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_BOUNCE_COUNT, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric8.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric8, "Bounce Count", MetricDisplayNames.ENDUSER_VISIT_BOUNCE_COUNT);

		Metric metric9 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_CRASH_COUNT, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric9.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric9, "Crash Count", MetricDisplayNames.ENDUSER_VISIT_CRASH_COUNT);

		Metric metric10 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_BANDWIDTH, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric10.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric10, "Bandwidth", MetricDisplayNames.ENDUSER_VISIT_BANDWIDTH);

		Metric metric11 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_CONVERSION_COUNT, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric11.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric11, "Conversion Count", MetricDisplayNames.ENDUSER_VISIT_CONVERSION_COUNT);

		return metricGroup;
	}

	/*** MOBILE ERRORS METRIC GROUPS ***/

	public static MetricGroupReferenceInterface createMobileErrorsMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Single-metric Mobile Errors group: a count-aggregated MobileErrorMeasure metric with
		// RateSupport.all.
		MetricGroupReference metricGroup = new MetricGroupReference("Mobile Errors", // metric group name
				MetricGroupDisplayNames.METRICGROUP_MOBILE_ERRORS, // display name
				new MetricGroup());

		Metric metric1 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.count, false, // unit, type, aggr
				MetricDescriptions.MOBILE_ERRORS, // description
				MobileErrorMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "Mobile Error Count", MetricDisplayNames.MOBILE_ERRORS);

		return metricGroup;
	}

	/*** PHP METRIC GROUPS ***/

	public static MetricGroupReferenceInterface createPhpErrorsMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Single-metric PHP Errors group, built like the mobile errors group but with
		// PhpErrorMeasure.
		MetricGroupReference metricGroup = new MetricGroupReference("PHP Errors", // metric group name
				MetricGroupDisplayNames.METRICGROUP_PHP_ERRORS, // display name
				new MetricGroup());

		Metric metric1 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.count, false, // unit, type, aggr
				MetricDescriptions.PHP_ERRORS, // description
				PhpErrorMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "Php Error Count", MetricDisplayNames.PHP_ERRORS);

		return metricGroup;
	}

	public static MetricGroupReferenceInterface createPhpMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Single-metric PHP group. Compilation time is summed in milliseconds and, unusually for a
		// time metric, gets RateSupport.all.
		MetricGroupReference metricGroup = new MetricGroupReference("PHP", // metric group name
				MetricGroupDisplayNames.METRICGROUP_PHP, // display name
				new MetricGroup());

		Metric metric1 = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, // unit, type, aggr
				MetricDescriptions.PHP_METRIC_COMPILATION_TIME, // description
				PhpMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "PHP Compilation Time", MetricDisplayNames.PHP_METRIC_COMPILATION_TIME);

		return metricGroup;
	}

	/*** ENDUSER METRIC GROUPS ***/

	public static MetricGroupReferenceInterface createEndUserErrorsMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Single-metric Browser Errors group, count-aggregated and measured by
		// EndUserErrorMeasure.
		MetricGroupReference metricGroup = new MetricGroupReference("Browser Errors", // metric group name
				MetricGroupDisplayNames.METRICGROUP_ENDUSER_ERRORS, // display name
				new MetricGroup());

		Metric metric1 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.count, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_ERRORS, // description
				EndUserErrorMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "Count", MetricDisplayNames.ENDUSER_ERRORS);

		return metricGroup;
	}

	public static MetricGroupReferenceInterface createBrowserPerformanceGeneralMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Single-metric generic browser performance group: an averaged timer duration in
		// milliseconds.
		MetricGroupReference metricGroup = new MetricGroupReference("Browser Performance - Generic", // metric group name
				MetricGroupDisplayNames.METRICGROUP_BROWSER_PERFORMANCE_GENERAL, // display name
				new MetricGroup());

		Metric metric1 = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_DURATION, // description
				BrowserPerformanceMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "Timer duration", MetricDisplayNames.BROWSER_METRIC_DURATION);

		return metricGroup;
	}

	public static MetricGroupReferenceInterface createBrowserPerformanceJavaScriptMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Browser JavaScript group of four averaged BrowserPerformanceJavaScriptMeasure metrics:
		// total time in milliseconds and three counts in Unit.count.
		MetricGroupReference metricGroup = new MetricGroupReference("Browser Performance - JavaScript", // metric group name
				MetricGroupDisplayNames.METRICGROUP_BROWSER_PERFORMANCE_JAVASCRIPT, // display name
				new MetricGroup());

		Metric metric1 = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_JAVASCRIPT_TIME, // description
				BrowserPerformanceJavaScriptMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "Total execution time", MetricDisplayNames.BROWSER_METRIC_JAVASCRIPT_TIME);

		Metric metric2 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_JAVASCRIPT_COUNT, // description
				BrowserPerformanceJavaScriptMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric2.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric2, "Number of activities", MetricDisplayNames.BROWSER_METRIC_JAVASCRIPT_COUNT);

		Metric metric3 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_JAVASCRIPT_ERROR_COUNT, // description
				BrowserPerformanceJavaScriptMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric3.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric3, "Number of errors", MetricDisplayNames.BROWSER_METRIC_JAVASCRIPT_ERROR_COUNT);

		Metric metric4 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_JAVASCRIPT_FUNCTION_COUNT, // description
				BrowserPerformanceJavaScriptMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric4.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric4, "Number of function calls", MetricDisplayNames.BROWSER_METRIC_JAVASCRIPT_FUNCTION_COUNT);
		return metricGroup;
	}

	public static MetricGroupReferenceInterface createBrowserPerformanceNetworkMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Browser network group of four averaged metrics: active time, resource count, total size
		// in bytes and domain count.
		MetricGroupReference metricGroup = new MetricGroupReference("Browser Performance - Network", // metric group name
				MetricGroupDisplayNames.METRICGROUP_BROWSER_PERFORMANCE_NETWORK, // display name
				new MetricGroup());

		Metric metric1 = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_NETWORK_TIME, // description
				BrowserPerformanceNetworkMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "Total active time", MetricDisplayNames.BROWSER_METRIC_NETWORK_TIME);

		Metric metric2 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_NETWORK_COUNT, // description
				BrowserPerformanceNetworkMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric2.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric2, "Number of resources", MetricDisplayNames.BROWSER_METRIC_NETWORK_COUNT);

		Metric metric3 = new Metric(Unit.bytes, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_NETWORK_SIZE, // description
				BrowserPerformanceNetworkMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric3.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric3, "Total resource size", MetricDisplayNames.BROWSER_METRIC_NETWORK_SIZE);

		Metric metric4 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_NETWORK_DOMAINS_COUNT, // description
				BrowserPerformanceNetworkMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric4.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric4, "Number of domains", MetricDisplayNames.BROWSER_METRIC_NETWORK_DOMAINS_COUNT);

		return metricGroup;
	}

	public static MetricGroupReferenceInterface createBrowserPerformanceRenderingMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {

		// Browser rendering group with two averaged metrics: execution time and activity count.
		MetricGroupReference metricGroup = new MetricGroupReference("Browser Performance - Rendering", // metric group name
				MetricGroupDisplayNames.METRICGROUP_BROWSER_PERFORMANCE_RENDERING, // display name
				new MetricGroup());

		Metric metric1 = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_RENDERING_TIME, // description
				BrowserPerformanceRenderingMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "Total execution time", MetricDisplayNames.BROWSER_METRIC_RENDERING_TIME);

		Metric metric2 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_RENDERING_COUNT, // description
				BrowserPerformanceRenderingMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric2.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric2, "Number of activities", MetricDisplayNames.BROWSER_METRIC_RENDERING_COUNT);

		return metricGroup;
	}

	public static MetricGroupReferenceInterface createBrowserPerformanceServerMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Browser server group of five averaged BrowserPerformanceServerMeasure metrics: active
		// time plus counts of database operations, exceptions, remote calls and method calls.
		MetricGroupReference metricGroup = new MetricGroupReference("Browser Performance - Server", // metric group name
				MetricGroupDisplayNames.METRICGROUP_BROWSER_PERFORMANCE_SERVER, // display name
				new MetricGroup());

		Metric metric1 = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_SERVER, // description
				BrowserPerformanceServerMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "Total active time", MetricDisplayNames.BROWSER_METRIC_SERVER);

		Metric metric2 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_SERVER_DB_COUNT, // description
				BrowserPerformanceServerMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric2.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric2, "Number of database operations", MetricDisplayNames.BROWSER_METRIC_SERVER_DB_COUNT);

		Metric metric3 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_SERVER_EXCEPTIONS, // description
				BrowserPerformanceServerMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric3.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric3, "Number of exceptions", MetricDisplayNames.BROWSER_METRIC_SERVER_EXCEPTIONS);

		Metric metric4 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_SERVER_REMOTING_COUNT, // description
				BrowserPerformanceServerMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric4.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric4, "Number of remote service calls", MetricDisplayNames.BROWSER_METRIC_SERVER_REMOTING_COUNT);

		Metric metric5 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.BROWSER_METRIC_SERVER_METHOD_COUNT, // description
				BrowserPerformanceServerMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric5.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric5, "Number of method calls", MetricDisplayNames.BROWSER_METRIC_SERVER_METHOD_COUNT);
		return metricGroup;
	}

	/* THRESHOLD VIOLATION METRICS: group "Threshold Violations" */
	public static MetricGroupReferenceInterface createViolationMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Single-metric Threshold Violations group: a summed ViolationMeasure count with
		// RateSupport.all.
		MetricGroupReference metricGroup = new MetricGroupReference("Threshold Violations", // metric group name
				MetricGroupDisplayNames.METRICGROUP_VIOLATION, // display name
				new MetricGroup());

		Metric metric1 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, // unit, type, aggr
				MetricDescriptions.VIOLATION_METRIC_COUNT, // description
				ViolationMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric1, "Count", MetricDisplayNames.VIOLATION_METRIC_COUNT);

		return metricGroup;
	}

	/**
	 * Builds the Error Detection group of four metrics that share one color object. All four get
	 * APPLICATION_AGENT_DEFAULT_APPLICATION_YES splitting and are registered with enabled, so
	 * setAggregationFlags is skipped for them while the flag is true. Percentages are averaged
	 * values with BaselineTestMethod.NONE; counts are summed metrics with BINOM.
	 */
	public static MetricGroupReferenceInterface createErrorDetectionMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		MetricGroupReference metricGroup = new MetricGroupReference("Error Detection", // metric group name
				MetricGroupDisplayNames.METRICGROUP_ERROR_DETECTION, // display name
				new MetricGroup());

		// A single RgbColor instance is created and handed to all four metrics, so they share one
		// color object rather than holding four equal ones.
		RgbColor color = RgbColor.createInstance(0xCD, 0x19, 0x19);
		/* failed transaction percentage */
		Metric metric1 = new Metric(Unit.percent, MetricInterface.Type.value, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.ERROR_DETECTION_METRIC_FAILED_TRANSACTION_PERCENTAGE, // description
				ErrorDetectionMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric1.setRateSupport(RateSupport.all);
		metric1.setRgbColor(color);
		SplittingDefaultsUtil.enableSplitting(metric1, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
		addMetricToGroup(map, metricGroup, metric1, "Failed Transaction Percentage", MetricDisplayNames.ERROR_DETECTION_METRIC_FAILED_TRANSACTION_PERCENTAGE, enabled);

		/* failed transaction count */
		Metric metric2 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, // unit, type, aggr
				MetricDescriptions.ERROR_DETECTION_METRIC_FAILED_TRANSACTION_COUNT, // description
				ErrorDetectionMeasure.class, BaselineTestMethod.BINOM); // measure class, test method
		// Counts are the only metrics here that use BINOM as the baseline test; the percentage
		// metrics above and below use NONE.
		metric2.setRateSupport(RateSupport.all);
		metric2.setRgbColor(color);
		SplittingDefaultsUtil.enableSplitting(metric2, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
		addMetricToGroup(map, metricGroup, metric2, "Failed Transaction Count", MetricDisplayNames.ERROR_DETECTION_METRIC_FAILED_TRANSACTION_COUNT, enabled);

		/* failed UEM action percentage */
		Metric metric3 = new Metric(Unit.percent, MetricInterface.Type.value, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.ERROR_DETECTION_METRIC_FAILED_UEM_ACTION_PERCENTAGE, // description
				ErrorDetectionMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric3.setRateSupport(RateSupport.all);
		metric3.setRgbColor(color);
		SplittingDefaultsUtil.enableSplitting(metric3, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
		addMetricToGroup(map, metricGroup, metric3, "Failed Page Action Percentage", MetricDisplayNames.ERROR_DETECTION_METRIC_FAILED_UEM_ACTION_PERCENTAGE, enabled);

		/* failed UEM action count */
		Metric metric4 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, // unit, type, aggr
				MetricDescriptions.ERROR_DETECTION_METRIC_FAILED_UEM_ACTION_COUNT, // description
				ErrorDetectionMeasure.class, BaselineTestMethod.BINOM); // measure class, test method
		metric4.setRateSupport(RateSupport.all);
		metric4.setRgbColor(color);
		SplittingDefaultsUtil.enableSplitting(metric4, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
		addMetricToGroup(map, metricGroup, metric4, "Failed Page Action Count", MetricDisplayNames.ERROR_DETECTION_METRIC_FAILED_UEM_ACTION_COUNT, enabled);

		return metricGroup;
	}
	
	/**
	 * Builds the system performance group of 37 metrics, all via addMetric and all marked
	 * agent-independent. Rate support, delta calculation and aggregation vary per metric. Several
	 * sampling metrics and the four string-cache hit ratios leave rate support at the
	 * constructor's value.
	 */
	public static MetricGroupReferenceInterface createServerPerformanceMetricGroup(final Map<MetricReferenceInterface, MetricReferenceInterface> metricReferenceMap) {
		final MetricGroupReference metricGroup = new MetricGroupReference("dynaTrace System Performance", MetricGroupDisplayNames.METRICGROUP_SERVER_PERFORMANCE, new MetricGroup());

		Metric metric;

		// Byte counters are summed with calculateDelta on, so the increase between samples is what
		// gets added; they also have RateSupport.all.
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_BYTES_SENT_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Bytes Sent per Interval", MetricDisplayNames.SERVER_PERFORMANCE_BYTES_SENT_INTERVAL);

		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Bytes Received per Interval", MetricDisplayNames.SERVER_PERFORMANCE_BYTES_RECEIVED_INTERVAL);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_MPS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "MPS (Nodes per Second)", MetricDisplayNames.SERVER_PERFORMANCE_MPS);

		// Buffer usage and saturation are averaged gauges with calculateDelta explicitly off.
		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_AGENT_BUFFERS_USED, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "EventSender Buffers Used", MetricDisplayNames.SERVER_PERFORMANCE_AGENT_BUFFERS_USED);

		metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_AGENT_BUFFER_SATURATION, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "EventSender Buffer Saturation", MetricDisplayNames.SERVER_PERFORMANCE_AGENT_BUFFER_SATURATION);

		// The network-slow indicator takes the maximum, so one slow sample in a window makes the
		// whole window report it.
		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_AGENT_COLLECTOR_NETWORK_SLOW, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "Agent-Collector Network Slow", MetricDisplayNames.SERVER_PERFORMANCE_AGENT_COLLECTOR_NETWORK_SLOW);

		metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_COLLECTORSIDE_RECEIVE_BUFFER_SATURATION, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "Collectorside Receive Buffer Saturation", MetricDisplayNames.SERVER_PERFORMANCE_COLLECTORSIDE_RECEIVE_BUFFER_SATURATION);

		metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_AGENT_WAIT_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "Agent Wait Time During Class Transformation", MetricDisplayNames.SERVER_PERFORMANCE_AGENT_WAIT_TIME);

		metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_SUD_WAIT_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "SUD Wait Time During Class Transformation", MetricDisplayNames.SERVER_PERFORMANCE_SUD_WAIT_TIME);


		// TPS is averaged with calculateDelta on, while the TMPS and skipped-measurement rates
		// below leave calculateDelta unset.
		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_TPS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "TPS (Timeseries per Second)", MetricDisplayNames.SERVER_PERFORMANCE_TPS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_TMPS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "TMPS (Timeseries Measurements per Second)", MetricDisplayNames.SERVER_PERFORMANCE_TMPS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_TSC_SKIPPED_MEASUREMENTS_PER_SEC, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Skipped outdated Timeseries Measurements per Second", MetricDisplayNames.SERVER_PERFORMANCE_TSC_SKIPPED_MEASUREMENTS_PER_SEC);


		// PurePath length keeps the maximum, so windows with lengths 120, 4000 and 800 report
		// 4000.
		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_PUREPATH_LENGTH, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "PurePath Length", MetricDisplayNames.SERVER_PERFORMANCE_PUREPATH_LENGTH);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Completed PurePaths per Interval", MetricDisplayNames.SERVER_PERFORMANCE_COMPLETED_PUREPATHS_INTERVAL);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Skipped Events per Interval", MetricDisplayNames.SERVER_PERFORMANCE_SKIPPED_EVENTS_INTERVAL);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_SKIPPED_PATHS_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Skipped PurePaths per Interval", MetricDisplayNames.SERVER_PERFORMANCE_SKIPPED_PATHS_INTERVAL);

		metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Send Buffer Queue Used Size", MetricDisplayNames.SERVER_PERFORMANCE_SENDBUFFER_QUEUE_USED_SIZE);

		metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Send Buffer Queue Committed Size", MetricDisplayNames.SERVER_PERFORMANCE_SENDBUFFER_QUEUE_COMMITTED_SIZE);

		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Bytes Read from Agent", MetricDisplayNames.SERVER_PERFORMANCE_BYTES_READ_FROM_AGENT);

		// PurePath buffer duration uses min aggregation, so the shortest lifetime in a window is
		// kept: 30, 12 and 45 s report 12 s.
		metric = new Metric(Unit.s, MetricInterface.Type.runtime, AggrType.min, false, MetricDescriptions.SERVER_PERFORMANCE_PUREPATH_LIFETIME, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "PurePath Buffer Duration", MetricDisplayNames.SERVER_PERFORMANCE_PUREPATH_LIFETIME);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_CONCURRENT_PUREPATHS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Number of Concurrent PurePaths", MetricDisplayNames.SERVER_PERFORMANCE_CONCURRENT_PUREPATHS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_CONCURRENT_LINKED_ROOTPATHS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Number of Concurrent Linked RootPaths", MetricDisplayNames.SERVER_PERFORMANCE_CONCURRENT_LINKED_ROOTPATHS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_PENDING_LINKED_ROOTPATHS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Number of Pending Linked RootPaths", MetricDisplayNames.SERVER_PERFORMANCE_PENDING_LINKED_ROOTPATHS);

		// The virtual agent time pair differs only in calculateDelta (true here, false for the
		// absolute variant below) and in their names.
		metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.min, false, MetricDescriptions.SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_DELTA, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Virtual Agent Time (Delta)", MetricDisplayNames.SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_DELTA);

		metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.min, false, MetricDescriptions.SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_ABS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "Virtual Agent Time", MetricDisplayNames.SERVER_PERFORMANCE_VIRTUAL_AGENT_TIME_ABS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_TRANSACTION_METHOD_RECORDS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "Number of Method Records (Auto Sensor)", MetricDisplayNames.SERVER_PERFORMANCE_TRANSACTION_METHOD_RECORDS);

		// Sampling run duration is in nanoseconds and sets no rate support, unlike most metrics in
		// this group.
		metric = new Metric(Unit.ns, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_TRANSACTION_SAMPLING_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Auto Sensor Run Duration", MetricDisplayNames.SERVER_PERFORMANCE_TRANSACTION_SAMPLING_TIME);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_TRANSACTION_SAMPLING_THREADS, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Transactions per Auto Sensor Run", MetricDisplayNames.SERVER_PERFORMANCE_TRANSACTION_SAMPLING_THREADS);

		// Sampling CPU time keeps the last value, passes true as the fourth constructor argument,
		// and turns on calculateDelta.
		metric = new Metric(Unit.ns, MetricInterface.Type.runtime, AggrType.last, true, MetricDescriptions.SERVER_PERFORMANCE_SAMPLING_THREAD_CPU_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Auto Sensor CPU Time", MetricDisplayNames.SERVER_PERFORMANCE_SAMPLING_THREAD_CPU_TIME);

		metric = new Metric(Unit.ns, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.SERVER_PERFORMANCE_SAMPLING_THREAD_SUSPENSION_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Auto Sensor Suspension Duration", MetricDisplayNames.SERVER_PERFORMANCE_SAMPLING_THREAD_SUSPENSION_TIME);

		// The four string-cache hit ratios are metric-typed rather than runtime-typed, average
		// percentages, and set neither rate support nor delta.
		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_JDBCADO_STRINGCACHE_HITRATIO, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "String Cache Hit Ratio (JDBC/ADO.NET SQL Statements)", MetricDisplayNames.SERVER_PERFORMANCE_JDBCADO_STRINGCACHE_HITRATIO);

		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_LOGGERNAME_STRINGCACHE_HITRATIO, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "String Cache Hit Ratio (Logger Names)", MetricDisplayNames.SERVER_PERFORMANCE_LOGGERNAME_STRINGCACHE_HITRATIO);

		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_LOGMESSAGE_STRINGCACHE_HITRATIO, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "String Cache Hit Ratio (Log Messages)", MetricDisplayNames.SERVER_PERFORMANCE_LOGMESSAGE_STRINGCACHE_HITRATIO);

		metric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_WEBREQUEST_STRINGCACHE_HITRATIO, Measure.class, BaselineTestMethod.NONE);
		metric.setAgentIndependent(true);
		addMetric(metricReferenceMap, metricGroup, metric, "String Cache Hit Ratio (Web Request)", MetricDisplayNames.SERVER_PERFORMANCE_WEBREQUEST_STRINGCACHE_HITRATIO);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.SERVER_PERFORMANCE_AGENT_ZDC_BUFFER_SATURATION, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(false);
		addMetric(metricReferenceMap, metricGroup, metric, "ZDC Event Buffer Saturation", MetricDisplayNames.SERVER_PERFORMANCE_AGENT_ZDC_BUFFER_SATURATION);

		// The instrumentation cache hits and misses are the only metrics in this class that call
		// setIncludeFirstDelta(true) on top of calculateDelta.
		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_HITS, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		metric.setIncludeFirstDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Instrumentation Cache Hits", MetricDisplayNames.SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_HITS);

		metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_MISSES, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		metric.setAgentIndependent(true);
		metric.setCalculateDelta(true);
		metric.setIncludeFirstDelta(true);
		addMetric(metricReferenceMap, metricGroup, metric, "Instrumentation Cache Misses", MetricDisplayNames.SERVER_PERFORMANCE_INSTRUMENTATION_CACHE_MISSES);

		return metricGroup;
	}

	/**
	 * Builds the server self-monitoring group. It first copies the factory's Server references
	 * into the caller's map, then clones the factory group and appends many hand-built metrics.
	 * Most use addNonSplittingMetric; a few use addMetric or explicit addMetricToGroup calls. The
	 * two skipped/unrecorded PurePath metrics are recorded as context-relevant and the three UEM
	 * channel metrics as channel-relevant. Calling it again re-adds the same names to the static
	 * sets, which the sets absorb.
	 */
	public static MetricGroupReferenceInterface createDtdServerMetricGroup(final Map<MetricReferenceInterface, MetricReferenceInterface> selfMonitoringMetricMap) {

		// add all self monitoring metrics from SelfMonitoringMeasureFactory to
		// the metricMap
		for (final MetricReferenceInterface ref : SelfMonitoringMeasureFactory.getGroup(SelfMonitoringInstance.Server).values()) {
			// Each factory reference is stored as both key and value, the same convention
			// addMetricToGroup uses, so a lookup by reference returns the reference itself.
			selfMonitoringMetricMap.put(ref, ref);
		}
		
		// getGroup is called a second time instead of reusing the loop's result. The cloned object
		// receives every metric below and is returned, so the metrics are attached to the clone
		// rather than to the object getGroup returned.
		final MetricGroupReference mg = SelfMonitoringMeasureFactory.getGroup(SelfMonitoringInstance.Server).clone();
		Metric m;

		// Throughput
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SUSPENSION_TIME, Measure.class, BaselineTestMethod.NONE);
		// Suspension time and count open the group. Both are runtime sums with calculateDelta on
		// and go through addNonSplittingMetric, so they get NO_SPLITTING and, while enabled is
		// true, no setAggregationFlags call.
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"GC Caused Suspension Time", MetricDisplayNames.DTD_SERVER_SUSPENSION_TIME);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SUSPENSION_COUNT, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"GC Caused Suspension Count", MetricDisplayNames.DTD_SERVER_SUSPENSION_COUNT);

		// Transactions per second take the maximum of a window with calculateDelta on; the RTA
		// variant below uses the same settings.
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_TRANSACTIONS_PER_SECOND, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Transactions / Second", MetricDisplayNames.DTD_SERVER_TRANSACTIONS_PER_SECOND);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_TRANSACTIONS_PER_SECOND_RTA, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Transactions / Second (RTA)", MetricDisplayNames.DTD_SERVER_TRANSACTIONS_PER_SECOND_RTA);
		
		// Four bucket percentages follow, for lengths below 10, from 10 to below 100, from 100 to
		// below 1000, and 1000 or more, as their description constants name them. Each is a
		// separate averaged metric with calculateDelta on, so nothing in this code forces the four
		// to add up to 100.
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_LESS_THAN_10, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Percentage PurePath Length < 10", 
				MetricDisplayNames.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_LESS_THAN_10);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_10_LESS_THAN_100, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Percentage PurePath 10 <= Length < 100", 
				MetricDisplayNames.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_10_LESS_THAN_100);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_100_LESS_THAN_1000, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Percentage PurePath 100 <= Length < 1000", 
				MetricDisplayNames.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_100_LESS_THAN_1000);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_1000, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Percentage PurePath 100 <= Length", 
				MetricDisplayNames.DTD_SERVER_PERCENTAGE_PUREPATH_LENGTH_GREATER_EQUAL_1000);
				
		// Garbage Collection

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_ACTIVATIONS_MAJOR, Measure.class, BaselineTestMethod.NONE);
		// Major GC activations are summed with delta and RateSupport.all; the collection time
		// below is the same without rate support.
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Major GC Activations", MetricDisplayNames.DTD_SERVER_GC_ACTIVATIONS_MAJOR);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_TIME_MAJOR, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Major GC Collection Time", MetricDisplayNames.DTD_SERVER_GC_TIME_MAJOR);

		// The two average major GC time metrics take the maximum of their averaged inputs and turn
		// on calculateDelta.
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_AVG_GC_TIME_MAJOR, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Average Major GC Collection Time, since start of the VM", MetricDisplayNames.DTD_SERVER_AVG_GC_TIME_MAJOR);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_AVG_GC_TIME_MAJOR_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Average Major GC Collection Time", MetricDisplayNames.DTD_SERVER_AVG_GC_TIME_MAJOR_PER_INTERVAL);

		// Memory
		
		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_COMMITTED_VIRTUAL_MEMORY_SIZE, Measure.class, BaselineTestMethod.NONE);
		// The virtual and physical memory metrics use RateSupport.delta, a third rate option
		// besides all and none, and neither calls setCalculateDelta.
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Virtual Memory Committed to the VM", MetricDisplayNames.DTD_SERVER_COMMITTED_VIRTUAL_MEMORY_SIZE);

		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.min, false,
				MetricDescriptions.DTD_SERVER_FREE_PHYSICAL_MEMORY_SIZE, Measure.class, BaselineTestMethod.NONE);
		// Free physical memory uses min aggregation, so the lowest reading in a window is kept:
		// 800, 650 and 700 MB report 650 MB.
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Free Physical Memory", MetricDisplayNames.DTD_SERVER_FREE_PHYSICAL_MEMORY_SIZE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_PROCESS_CPU_UTILIZATION, Measure.class, BaselineTestMethod.NONE);
		// Process CPU utilization takes the maximum percentage but, unlike the memory metrics
		// around it, turns on calculateDelta and uses RateSupport.none.
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Process CPU Utilization", MetricDisplayNames.DTD_SERVER_PROCESS_CPU_UTILIZATION);

		// Used heap keeps the maximum, while committed heap below is averaged. Samples 900, 1200
		// and 1000 MB report 1200 MB used.
		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_HEAP_MEMORY_USED, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Total Used Heap Memory", MetricDisplayNames.DTD_SERVER_HEAP_MEMORY_USED);

		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_HEAP_MEMORY_COMMITTED, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Total Committed Heap Memory", MetricDisplayNames.DTD_SERVER_HEAP_MEMORY_COMMITTED);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_HEAP_MEMORY_UTILIZATION, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Total Heap Memory Utilization", MetricDisplayNames.DTD_SERVER_HEAP_MEMORY_UTILIZATION);

		// PurePath buffer size is a maximum count with RateSupport.delta and displayAggregations
		// 23.
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_EXEC_PATH_BUFFER_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"PurePath Buffer Size", MetricDisplayNames.DTD_SERVER_EXEC_PATH_BUFFER_SIZE);

		// The time series and percentile buffer metrics are averaged counts marked
		// agent-independent; none of them turns on delta.
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TIMESERIES_BUFFER_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Measures (Time Series)", MetricDisplayNames.DTD_SERVER_TIMESERIES_BUFFER_SIZE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TIMESERIES_PATH_BASED, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Transaction Based Measures (Time Series)", MetricDisplayNames.DTD_SERVER_TIMESERIES_PATH_BASED);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TIMESERIES_NOT_PATH_BASED, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Not Transaction Based Measures (Time Series)", MetricDisplayNames.DTD_SERVER_TIMESERIES_NOT_PATH_BASED);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,  
				MetricDescriptions.DTD_SERVER_PERCENTILES_BUFFER_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Measures (Percentiles)", MetricDisplayNames.DTD_SERVER_PERCENTILES_BUFFER_SIZE);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,  
				MetricDescriptions.DTD_SERVER_PERCENTILES_HIGH_QUEUE_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Percentiles High Queue Size", MetricDisplayNames.DTD_SERVER_PERCENTILES_HIGH_QUEUE_SIZE);

		// Performance Warehouse
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Writing Measurements Time", Measure.class, BaselineTestMethod.NONE);
		// Performance Warehouse metrics pass their internal name as the constructor's description
		// and then call setDescription with the MetricDescriptions text. The thresholds here are
		// 55000.0 and 40000.0 milliseconds, that is 55 s and 40 s.
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_MEASUREMENTS_TIME);
		m.setThresholds(new Thresholds(55000.0, Double.NaN, Double.NaN, 40000.0));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Measurements Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_MEASUREMENTS_TIME);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Percentage of time spent writing measurements", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_MEASUREMENTS_PERC);
		// Percent thresholds written as products: 60.0 * 1.5 = 90.0 and 40.0 * 1.5 = 60.0, so the
		// first threshold value is 90 and the last is 60.
		m.setThresholds(new Thresholds(60.0 * 1.5, Double.NaN, Double.NaN, 40.0 * 1.5));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Percentage of time spent writing measurements",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_MEASUREMENTS_PERC);
		

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Writing Baseline Measurements Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_TIME);
		// An explicit Thresholds object with all four values NaN is set, instead of leaving
		// setThresholds uncalled as the incident-writing metric further down does.
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Baseline Measurements Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_TIME);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Percentage of time spent writing baseline measurements", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_PERC);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Percentage of time spent writing baseline measurements",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_BASELINE_MEASUREMENTS_PERC);

		// Baselining
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_BASELINE_UPDATE_TIME, Measure.class, BaselineTestMethod.NONE);
		// The baselining timings are summed milliseconds without delta or agent-independence, each
		// registered through addNonSplittingMetric.
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Overall Baseline Update Time",
				MetricDisplayNames.DTD_SERVER_BASELINE_UPDATE_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_PROCESS_DELAYED_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Baselining Process Delayed",
				MetricDisplayNames.DTD_SERVER_PROCESS_DELAYED_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_RTBASELINE_UPDATE_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Response Baseline Update Time",
				MetricDisplayNames.DTD_SERVER_RTBASELINE_UPDATE_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_LOADBASELINE_UPDATE_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Load Baseline Update Time",
				MetricDisplayNames.DTD_SERVER_LOADBASELINE_UPDATE_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_ERRORBASELINE_UPDATE_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Error Baseline Update Time",
				MetricDisplayNames.DTD_SERVER_ERRORBASELINE_UPDATE_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_RETEST_MEASUREMENTS_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Retest Measurements Time",
				MetricDisplayNames.DTD_SERVER_RETEST_MEASUREMENTS_TIME);
		
		// The three count metrics use AggrType.count in Unit.count, unlike the summed timings
		// before them.
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.count, false, MetricDescriptions.DTD_SERVER_NR_OF_UPDATES_BSUMIS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of updated BS UMIs per Interval",
				MetricDisplayNames.DTD_SERVER_NR_OF_UPDATES_BSUMIS_PER_INTERVAL);

		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.count, false, MetricDescriptions.DTD_SERVER_BASELINESBUFFER_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Baselinesbuffer Size",
				MetricDisplayNames.DTD_SERVER_BASELINESBUFFER_SIZE);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.count, false, MetricDescriptions.DTD_SERVER_NR_IM_PROCESSED_MSMNTS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of immediately processed events",
				MetricDisplayNames.DTD_SERVER_NR_IM_PROCESSED_MSMNTS);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_SERVER_BASELINE_DELAYED_QUEUE_STATS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);		
		// Registered through addMetric, so it gets no NO_SPLITTING default and does go through
		// setAggregationFlags, unlike the baselining metrics around it.
		addMetric(selfMonitoringMetricMap, mg, m, "Baselining Delayed Queue Size",
				MetricDisplayNames.DTD_SERVER_BASELINE_DELAYED_QUEUE_STATS);

		// Performance Warehouse
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Writing Dynamic Measures Time", Measure.class, BaselineTestMethod.NONE);
		// Second Performance Warehouse block: dynamic and temporary measure timings and shares,
		// all with all-NaN Thresholds objects.
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_TIME);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Dynamic Measures Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_TIME);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Percentage of time spent writing dynamic measures", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_PERC);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Percentage of time spent writing dynamic measures",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_DYNAMIC_MEASURES_PERC);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Writing Temporary Measurements Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_TIME);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Temporary Measurements Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_TIME);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false, "Performance Warehouse - Percentage of time spent writing temporary measurements", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_PERC);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Percentage of time spent writing temporary measurements",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_TEMPORARY_MEASUREMENTS_PERC);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Writing Percentiles Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_PERCENTILES_TIME);
		// Thresholds derived in milliseconds: 10.0 * 60.0 * 1000.0 = 600000 ms (ten minutes) and
		// 5.0 * 60.0 * 1000.0 = 300000 ms (five minutes).
		m.setThresholds(new Thresholds(10.0 * 60.0 * 1000.0, Double.NaN, Double.NaN, 5.0 * 60.0 * 1000.0));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Percentiles Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_PERCENTILES_TIME);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Writing Measurements Throughput (Inserts per Second)", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_INSERTS_PER_SECOND);
		m.setThresholds(new Thresholds(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Measurements Throughput (Inserts per Second)",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_INSERTS_PER_SECOND);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Writing Incidents Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_WRITING_INCIDENTS_TIME);
		// No setThresholds call here, unlike the all-NaN metrics above.
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Writing Incidents Time",
				MetricDisplayNames.DTD_REPOSITORY_WRITING_INCIDENTS_TIME);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Number of Measurements Written ", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_NR_OF_MEASUREMENTS_WRITTEN);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Number of Measurements Written ",
				MetricDisplayNames.DTD_REPOSITORY_NR_OF_MEASUREMENTS_WRITTEN);		
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Switching Temp Tables Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		// 20.0 * 60.0 * 1000.0 = 1200000 ms (twenty minutes) and 15.0 * 60.0 * 1000.0 = 900000 ms
		// (fifteen minutes). Here thresholds are set before the description, the reverse of the
		// earlier metrics, which has no effect since the two setters are independent.
		m.setThresholds(new Thresholds(20.0 * 60.0 * 1000.0, Double.NaN, Double.NaN, 15.0 * 60.0 * 1000.0));
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_SWITCH_TEMP_TABLES_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Switching Temp Tables Time",
				MetricDisplayNames.DTD_REPOSITORY_SWITCH_TEMP_TABLES_TIME);		
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Reading Charting data (Percentiles)", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_READING_PERCENTILES_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Reading Charting data (Percentiles)",
				MetricDisplayNames.DTD_REPOSITORY_READING_PERCENTILES_TIME);		
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Reading Incidents", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_READING_INCIDENTS_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Reading Incidents",
				MetricDisplayNames.DTD_REPOSITORY_READING_INCIDENTS_TIME);		
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Reading Charting data (Measurements)", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_READING_MEASUREMENTS_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Reading Charting data (Measurements)",
				MetricDisplayNames.DTD_REPOSITORY_READING_MEASUREMENTS_TIME);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Time elapsed by the Clean Up Task", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_REPOSITORY_AGINGTASK_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Time elapsed by the Clean Up Task",
				MetricDisplayNames.DTD_REPOSITORY_AGINGTASK_TIME);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Reading Baselining Settings Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_READ_BASELININGSETTINGS_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Reading Baselining Settings Time",
				MetricDisplayNames.DTD_READ_BASELININGSETTINGS_TIME);
		
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				"Performance Warehouse - Saving Baselining Settings Time", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setAgentIndependent(true);
		m.setDescription(MetricDescriptions.DTD_SAVE_BASELININGSETTINGS_TIME);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Performance Warehouse - Saving Baselining Settings Time",
				MetricDisplayNames.DTD_SAVE_BASELININGSETTINGS_TIME);
			
		// Communication		

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_COMMUNICATION_SKIPPED_EXECPATHS, Measure.class, BaselineTestMethod.NONE);
		// Skipped PurePaths are summed with delta and RateSupport.all, like the other skip and
		// unrecorded counters in this method.
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Skipped PurePaths", MetricDisplayNames.DTD_SERVER_COMMUNICATION_SKIPPED_EXECPATHS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_ANALYZED_PATHS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		// Analyzed PurePaths explicitly turn calculateDelta off, while the neighbouring
		// per-interval counters turn it on.
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Analyzed PurePaths", MetricDisplayNames.DTD_SERVER_ANALYZED_PATHS_PER_INTERVAL);

		// Purepath Analysis

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_POST_PROCESS_PATH_TIME, Measure.class, BaselineTestMethod.NONE);
		// The post-process and analyze times are averaged milliseconds with calculateDelta on and
		// no rate support.
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Time needed to post-process a PurePath",
				MetricDisplayNames.DTD_SERVER_POST_PROCESS_PATH_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_ANALYZE_PATH_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Time needed to analyze a PurePath",
				MetricDisplayNames.DTD_SERVER_ANALYZE_PATH_TIME);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SKIPPED_NOT_ANALYZED_PATHS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		// The first of two context-relevant metrics. The helper registers it like addMetric
		// (setAggregationFlags runs, no NO_SPLITTING) and then adds "Skipped Non-Analyzed
		// PurePaths" to contextRelevantMetrics.
		addContextRelevantMetric(selfMonitoringMetricMap, mg, m, "Skipped Non-Analyzed PurePaths",
				MetricDisplayNames.DTD_SERVER_SKIPPED_NOT_ANALYZED_PATHS_PER_INTERVAL);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SKIPPED_EVENTS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Skipped Events",
				MetricDisplayNames.DTD_SERVER_SKIPPED_EVENTS_PER_INTERVAL);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SKIPPED_ALIEN_PATHS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Skipped foreign PurePaths",
				MetricDisplayNames.DTD_SERVER_SKIPPED_ALIEN_PATHS_PER_INTERVAL);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_NONLINKABLE_ROOTPATHS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Non-linkable PurePaths",
				MetricDisplayNames.DTD_SERVER_NONLINKABLE_ROOTPATHS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUM_REALTIMEANALYZER_THREADS, Measure.class, BaselineTestMethod.NONE);
		// Thread counts and queue sizes take the maximum with RateSupport.delta and
		// displayAggregations 23.
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Realtime Path Analyzer Threads",
				MetricDisplayNames.DTD_SERVER_NUM_REALTIMEANALYZER_THREADS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUM_CYCLIC_EVENT_ANALYZER_THREADS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Cyclic Event Analyzer Threads",
				MetricDisplayNames.DTD_SERVER_NUM_CYCLIC_EVENT_ANALYZER_THREADS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_REALTIMEANALYZER_QUEUE_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Size of Realtime Path Analyzer Queue",
				MetricDisplayNames.DTD_SERVER_REALTIMEANALYZER_QUEUE_SIZE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_REALTIMEANALYZER_QUEUE_SATURATION, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		// The realtime analyzer saturation sets the same 90/80 pattern as the builder-made
		// saturations, but through a Thresholds object on the Metric.
		m.setThresholds(new Thresholds(90.0, Double.NaN, Double.NaN, 80.0));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Saturation of the Realtime Path Analyzer Queue",
				MetricDisplayNames.DTD_SERVER_REALTIMEANALYZER_QUEUE_SATURATION);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_CYCLIC_EVENT_QUEUE_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Size of Cyclic Event Queue",
				MetricDisplayNames.DTD_SERVER_CYCLIC_EVENT_QUEUE_SIZE);

		// This queue size is expressed in percent, while the other queue sizes in the method are
		// plain numbers.
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_HOSTMETRICCENTER_QUEUE_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Size of HostMeasureCenter Queue (Percent)",
				MetricDisplayNames.DTD_SERVER_HOSTMETRICCENTER_QUEUE_SIZE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_HOSTMETRICCENTER_WORKERTHREADS_COUNT, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of HostMeasure Worker Threads",
				MetricDisplayNames.DTD_SERVER_HOSTMETRICCENTER_WORKERTHREADS_COUNT);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_NOT_STORED_PATHS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		// The second context-relevant metric: "Unrecorded PurePaths" is added to
		// contextRelevantMetrics, while the unrecorded visits metric after it is registered
		// through addNonSplittingMetric and stays out of the set.
		addContextRelevantMetric(selfMonitoringMetricMap, mg, m, "Unrecorded PurePaths",
				MetricDisplayNames.DTD_SERVER_NOT_STORED_PATHS_PER_INTERVAL);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_NOT_STORED_VISITS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Unrecorded Visits",
				MetricDisplayNames.DTD_SERVER_NOT_STORED_VISITS_PER_INTERVAL);

		// Garbage Collection

		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_MEMORY_POOL, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
		// Memory-pool metrics here use MemoryPoolMeasure as the measure class, unlike the plain
		// Measure used by most metrics in this group.
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Memory Pool",
				MetricDisplayNames.DTD_SERVER_MEMORY_POOL);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_MEMORY_POOL_UTILIZATION, MemoryPoolMeasure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Memory Pool Utilization",
				MetricDisplayNames.DTD_SERVER_MEMORY_POOL_UTILIZATION);

		// Free disk space keeps the minimum of a window, like free physical memory.
		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.min, false,
				MetricDescriptions.DTD_SERVER_FREE_DISKSPACE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Free Disk Space",
				MetricDisplayNames.DTD_SERVER_FREE_DISKSPACE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_ACTIVATIONS_MINOR, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Minor GC Activations",
				MetricDisplayNames.DTD_SERVER_GC_ACTIVATIONS_MINOR);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_TIME_MINOR, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Minor GC Collection Time",
				MetricDisplayNames.DTD_SERVER_GC_TIME_MINOR);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_ACTIVATIONS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		// The combined GC activation count goes through addMetric, while the combined GC time
		// below uses addNonSplittingMetric, so only the count gets setAggregationFlags.
		addMetric(selfMonitoringMetricMap, mg, m, "GC Activations (major + minor)",
				MetricDisplayNames.DTD_SERVER_GC_ACTIVATIONS);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_GC_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "GC Collection Time (major + minor)",
				MetricDisplayNames.DTD_SERVER_GC_TIME);

		m = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_COMMUNICATION_BYTES_TRANSPORTED, Measure.class, BaselineTestMethod.NONE);
		// Bytes transported is summed with delta, RateSupport.all and displayAggregations 23.
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Communication Bytes Transported", MetricDisplayNames.DTD_SERVER_COMMUNICATION_BYTES_TRANSPORTED);

		// Compression rate is an averaged number with calculateDelta explicitly off.
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_COMMUNICATION_COMPRESSIONRATE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Communication Compression Rate", MetricDisplayNames.DTD_SERVER_COMMUNICATION_COMPRESSIONRATE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUMBER_COLLECTORS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Collectors",
				MetricDisplayNames.DTD_SERVER_NUMBER_COLLECTORS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_NUMBER_COLLECTOR_REQUESTS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Collector Requests",
				MetricDisplayNames.DTD_SERVER_NUMBER_COLLECTOR_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUMBER_CLIENTS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Clients",
				MetricDisplayNames.DTD_SERVER_NUMBER_CLIENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_NUMBER_CLIENT_REQUESTS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Client Requests",
				MetricDisplayNames.DTD_SERVER_NUMBER_CLIENT_REQUESTS);

		// Broadcast counts take the maximum but still turn on calculateDelta and RateSupport.all.
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_CLIENT_NUMBER_BROADCAST_REQUESTS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Server-Client Broadcasts",
				MetricDisplayNames.DTD_SERVER_CLIENT_NUMBER_BROADCAST_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_FRONTEND_LINK_NUMBER_BROADCAST_REQUESTS, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Server-FrontendLink Broadcasts", MetricDisplayNames.DTD_SERVER_FRONTEND_LINK_NUMBER_BROADCAST_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_CONNECTED_AGENTS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		// Explicit NO_SPLITTING plus addMetricToGroup with enabled gives the same result as
		// addNonSplittingMetric; the three agent-count metrics are written out this way.
		SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		addMetricToGroup(selfMonitoringMetricMap, mg, m, "Number of connected Agents",
				MetricDisplayNames.DTD_SERVER_CONNECTED_AGENTS, enabled);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_CONNECTED_DOTNET_AGENTS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		addMetricToGroup(selfMonitoringMetricMap, mg, m, "Number of connected .net Agents",
				MetricDisplayNames.DTD_SERVER_CONNECTED_DOTNET_AGENTS, enabled);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_LICENSED_AGENTS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		addMetricToGroup(selfMonitoringMetricMap, mg, m, "Number of licensed Agents",
				MetricDisplayNames.DTD_SERVER_LICENSED_AGENTS, enabled);
		
		// Adds one agent-hours metric per entry of Constants.DTD_SERVER_AGENT_HOURS_TECHNOLOGIES.
		// The key is the internal name, and the technology's display name fills both text
		// patterns. An empty map adds none of them, and each entry's metrics are registered in the
		// map's iteration order.
		for (final Map.Entry<String, LicenseReservationTechnology> dtd : Constants.DTD_SERVER_AGENT_HOURS_TECHNOLOGIES.entrySet()) {
			final String dtdServerAgentHours = dtd.getKey();
			final LicenseReservationTechnology tech = dtd.getValue();
			m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
										TextUtils.merge(MetricDescriptions.DTD_PATTERN_SERVER_AGENT_HOURS, new Object[]{tech.getDisplayName()}), Measure.class, BaselineTestMethod.NONE);
			m.setRateSupport(RateSupport.none);
			m.setCalculateDelta(false);
			SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
			addMetricToGroup(selfMonitoringMetricMap, mg, m, dtdServerAgentHours,
										TextUtils.merge(MetricDisplayNames.DTD_PATTERN_SERVER_AGENT_HOURS, new Object[]{tech.getDisplayName()}), enabled);
		}

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_AGENT_HOURS_AVAILABLE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		// NO_SPLITTING is set here and then again inside addNonSplittingMetric. Both calls pass
		// the same setting, so the metric ends up with NO_SPLITTING either way.
		SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Available Agent Hours",
				MetricDisplayNames.DTD_SERVER_AGENT_HOURS_AVAILABLE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_AGENT_HOURS_USED, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		SplittingDefaultsUtil.enableSplitting(m, SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Used Agent Hours",
				MetricDisplayNames.DTD_SERVER_AGENT_HOURS_USED);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_CONNECTIONS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		// Connection and session counts take the maximum with calculateDelta explicitly off.
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Total number of socket connections",
				MetricDisplayNames.DTD_SERVER_CONNECTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_ANALYSIS_SERVER_CONNECTIONS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Analysis Server socket connections",
				MetricDisplayNames.DTD_SERVER_ANALYSIS_SERVER_CONNECTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUMBER_OF_SESSIONS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of Sessions",
				MetricDisplayNames.DTD_SERVER_NUMBER_OF_SESSIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_NUMBER_OF_LOCKED_SESSIONS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Number of locked Sessions",
				MetricDisplayNames.DTD_SERVER_NUMBER_OF_LOCKED_SESSIONS);
		
		// Session sizes use RateSupport.delta. The total is averaged while the locked total takes
		// the maximum.
		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TOTAL_SESSION_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Total Session size", MetricDisplayNames.DTD_SERVER_TOTAL_SESSION_SIZE);
		
		m = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_TOTAL_LOCKED_SESSION_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Total locked Session size", MetricDisplayNames.DTD_SERVER_TOTAL_LOCKED_SESSION_SIZE);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_CREATED_INCIDENTS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"Number of Created Incidents", MetricDisplayNames.DTD_SERVER_CREATED_INCIDENTS_PER_INTERVAL);
		
		// Last aggregation with calculateDelta off, so the final sample of a window is reported:
		// 5, 9 and 7 give 7.
		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.last, false,
										MetricDescriptions.DTD_SERVER_GLOBAL_AGENT_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
					"Global Agent Time (Delta)", MetricDisplayNames.DTD_SERVER_GLOBAL_AGENT_TIME);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_EXEC_PATH_BUFFER_NODE_COUNT, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"PurePath Buffer Node Count", MetricDisplayNames.DTD_SERVER_EXEC_PATH_BUFFER_NODE_COUNT);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_SERVERSIDE_SKIPPED_EVENTS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		// Server-side skipped events and early discarded PurePaths go through addMetric and
		// therefore do get setAggregationFlags, unlike the other skip counters.
		addMetric(selfMonitoringMetricMap, mg, m,
				"Skipped Events (Server)", MetricDisplayNames.DTD_SERVER_SERVERSIDE_SKIPPED_EVENTS_PER_INTERVAL);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_EARLY_DISCARDED_PUREPATHS_PER_INTERVAL, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addMetric(selfMonitoringMetricMap, mg, m,
				"Early Discarded PurePaths (Server)", MetricDisplayNames.DTD_SERVER_EARLY_DISCARDED_PUREPATHS_PER_INTERVAL);
		
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_PUREPATH_LENGTH, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m,
				"PurePath Length (Server)", MetricDisplayNames.DTD_SERVER_PUREPATH_LENGTH);


		// UEM - THREADS

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				"", Measure.class, BaselineTestMethod.NONE);
		// The UEM queue and activity gauges in this block are maxima with RateSupport.delta and
		// displayAggregations 23; the processed and dropped counters that follow are summed with
		// delta.
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of enqueued partial events",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ENQUEUED_PARTIAL_EVENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of enqueued events",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ENQUEUED_EVENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active sessions",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_SESSIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active actions",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.delta);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		// The summed UEM counters all share RateSupport.all and calculateDelta(true), differing
		// only in names.
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of dropped events",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_DROPPED_EVENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed actions (excl. subactions)",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_ROOT_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed actions (incl. subactions)",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed action previews",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_ACTION_PREVIEWS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed websocket requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_WEBSOCKET_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of linked web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_LINKED_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of unlinked web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_UNLINKED_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of linked mobile web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_LINKED_MOBILE_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of unlinked mobile web requests",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_UNLINKED_MOBILE_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of internal errors",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_INTERNAL_ERRORS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of Streaming Media Event Errors",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_STREAMING_MEDIA_INFO_ERRORS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active Streaming Media Events",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_STREAMING_MEDIA_INFOS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed Streaming Media Events",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_STREAMING_MEDIA_INFOS);
		

		// mobile
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
							"", Measure.class, BaselineTestMethod.NONE);
		// The two enqueued/active mobile metrics are averaged but still turn on calculateDelta,
		// while the processed mobile counters after them are summed.
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of enqueued mobile events",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_ENQUEUED_MOBILE_EVENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active mobile web requests",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_MOBILE_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile actions (excl. subactions)",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ROOT_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile actions (incl. subactions)",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile lifecycle actions",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_LIFECYCLE_ACTIONS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile requests",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_REQUESTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile custom values",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_CUSTOM_VALUES);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile errors",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_ERRORS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of skipped mobile events",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_SKIPPED_MOBILE_EVENTS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
							"", Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of processed mobile named events",
							MetricDisplayNames.DTD_SERVER_UEM_NUM_PROCESSED_MOBILE_NAMED_EVENTS);

		// UEM - VISITS

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_NUM_VISITS, Measure.class, BaselineTestMethod.NONE);
		// The visit counters in this block are summed with delta and RateSupport.all.
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of visits",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_VISITS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_NUM_SPLIT_VISITS, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of long lasting visits",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_SPLIT_VISITS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_NUM_BOUNCES, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of bounce visits",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_BOUNCES);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_NUM_DYNATRACE_SYNTHETIC, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of Gomez visits",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_DYNATRACE_SYNTHETIC);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_UEM_VISIT_STORE_AGING_LOCK_TIME, Measure.class, BaselineTestMethod.NONE);
		// Visit-store lock time and visit analysis time average milliseconds with delta on and no
		// rate support.
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - VisitStore aging lock time",
				MetricDisplayNames.DTD_SERVER_UEM_VISIT_STORE_AGING_LOCK_TIME);

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_UEM_VISIT_ANALYSIS_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Visit analysis time",
				MetricDisplayNames.DTD_SERVER_UEM_VISIT_ANALYSIS_TIME);

		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_UEM_NUM_ACTIVE_VISITS, Measure.class, BaselineTestMethod.NONE);
		// Active visits take the maximum in Unit.count with calculateDelta on.
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Number of active visits",
				MetricDisplayNames.DTD_SERVER_UEM_NUM_ACTIVE_VISITS);

		// UEM - CHANNEL/CORRELATION

		m = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.max, false,
				MetricDescriptions.DTD_SERVER_UEM_ACTION_CORRELATION_TIME, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		// The three UEM channel metrics go through addChannelRelevantMetric. Each is registered
		// like addMetric and its internal name is added to channelRelevantMetrics.
		addChannelRelevantMetric(selfMonitoringMetricMap, mg, m, "UEM - action correlation time",
				MetricDisplayNames.DTD_SERVER_UEM_ACTION_CORRELATION_TIME);

		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_DROPPED_ACTIONS, Measure.class, BaselineTestMethod.NONE);
		m.setCalculateDelta(true);
		m.setRateSupport(RateSupport.none);
		addChannelRelevantMetric(selfMonitoringMetricMap, mg, m, "UEM - dropped actions",
				MetricDisplayNames.DTD_SERVER_UEM_DROPPED_ACTIONS);

		m = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DTD_SERVER_UEM_BEACONS_SERVER, Measure.class, BaselineTestMethod.NONE);
		// The beacon byte total is summed with calculateDelta explicitly off, unlike the two
		// channel metrics before it.
		m.setCalculateDelta(false);
		m.setRateSupport(RateSupport.none);
		addChannelRelevantMetric(selfMonitoringMetricMap, mg, m, "UEM - Beacons (server)",
				MetricDisplayNames.DTD_SERVER_UEM_BEACONS_SERVER);

		// UEM - SERVER

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_UEM_LICENSE_VOLUME, Measure.class, BaselineTestMethod.NONE);
		// License volume and its used percentage are averages with calculateDelta off.
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Available License Volume",
				MetricDisplayNames.DTD_SERVER_UEM_LICENSE_VOLUME);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_UEM_LICENSE_VOLUME_PERCENTAGE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		m.setCalculateDelta(false);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "UEM - Used License Volume Percentage",
				MetricDisplayNames.DTD_SERVER_UEM_LICENSE_VOLUME_PERCENTAGE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		// The CPU-by-activity percentages are averaged with displayAggregations 23 and no rate
		// support.
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - Event Correlation",
				MetricDisplayNames.DTD_SERVER_CPU_EVENT_CORRELATION);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - UEM Correlation",
				MetricDisplayNames.DTD_SERVER_CPU_UEM_CORRELATION);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - Realtime Analysis",
				MetricDisplayNames.DTD_SERVER_CPU_REALTIME_ANALYSIS);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - Session Storage",
				MetricDisplayNames.DTD_SERVER_CPU_SESSION_STORAGE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - Repository",
				MetricDisplayNames.DTD_SERVER_CPU_REPOSITORY);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				"", Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - Client Requests",
				MetricDisplayNames.DTD_SERVER_CPU_CLIENT_REQUESTS);

		// The three JVM CPU shares for young, old and internal collections use the same recipe as
		// the activity percentages above.
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_CPU_JVM_GC_YOUNG, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - JVM - Young Generation Collections",
				MetricDisplayNames.DTD_SERVER_CPU_JVM_GC_YOUNG);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_CPU_JVM_GC_OLD, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - JVM - Old Generation Collections",
				MetricDisplayNames.DTD_SERVER_CPU_JVM_GC_OLD);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_CPU_JVM_GC_INTERNAL, Measure.class, BaselineTestMethod.NONE);
		m.setDisplayAggregations(23);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "CPU Utilization - JVM - Internal",
				MetricDisplayNames.DTD_SERVER_CPU_JVM_GC_INTERNAL);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_SHARE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Session storage - Share of writing PurePaths", 
				MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_SHARE);

		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_SHARE, Measure.class, BaselineTestMethod.NONE);
		// The measurements share is the only metric here that sets displayAggregations to 1; the
		// other writing shares leave it unset.
		m.setDisplayAggregations(1);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Session storage - Share of writing measurements", 
				MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_SHARE);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_SHARE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Session storage - Share of writing incidents", 
				MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_SHARE);
		
		m = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_SESSION_STORAGE_UPDATE_WRITING_SHARE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Session storage - Share of writing updates", 
				MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_UPDATE_WRITING_SHARE);

		//Dynamic Measures
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_BT, Measure.class, BaselineTestMethod.NONE);
		// The per-transaction and per-topic measure counts go through addMetric, while the two
		// totals below use addNonSplittingMetric.
		m.setRateSupport(RateSupport.none);
		addMetric(selfMonitoringMetricMap, mg, m, "Business Transaction Measure Count", 
				MetricDisplayNames.DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_BT);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_TOPIC, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addMetric(selfMonitoringMetricMap, mg, m, "Non Business Transaction Measure Count", 
				MetricDisplayNames.DTD_SERVER_DYNAMIC_MEASURE_QUANTITIES_PER_TOPIC);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TOTAL_MEASURE_QUANTITIES_BT, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Total Business Transaction Measure Count", 
				MetricDisplayNames.DTD_SERVER_TOTAL_MEASURE_QUANTITIES_BT);
		
		m = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false,
				MetricDescriptions.DTD_SERVER_TOTAL_MEASURE_QUANTITIES_TOPIC, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.none);
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Total Non Business Transaction Measure Count", 
				MetricDisplayNames.DTD_SERVER_TOTAL_MEASURE_QUANTITIES_TOPIC);

		// DCRUM
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DCRUM_DATA_RECORDS, Measure.class, BaselineTestMethod.NONE);
		// The DC-RUM counters are summed with delta and RateSupport.all. Each gets its own color
		// instance from RgbColorFactory, unlike the single shared color in the error detection
		// group.
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		m.setRgbColor(RgbColorFactory.createInstance(50, 205, 50)); /// lime green
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "DC-RUM Records", MetricDisplayNames.DCRUM_DATA_RECORDS);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DCRUM_DATA_RECORDS_LIVE_PP, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		m.setRgbColor(RgbColorFactory.createInstance(0, 255, 0));
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "DC-RUM Records for live PurePath", MetricDisplayNames.DCRUM_DATA_RECORDS_LIVE_PP);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DCRUM_DATA_RECORDS_STORED_PP, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		m.setRgbColor(RgbColorFactory.createInstance(244, 164, 96)); /// Sandy brown
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "DC-RUM Records for stored PurePath", MetricDisplayNames.DCRUM_DATA_RECORDS_STORED_PP);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DCRUM_DATA_RECORDS_WITHOUT_PP, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		m.setRgbColor(RgbColorFactory.createInstance(0, 139, 139)); /// Dark cyan
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "DC-RUM Records without PurePath", MetricDisplayNames.DCRUM_DATA_RECORDS_WITHOUT_PP);

		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.DCRUM_DATA_STORED_PP_LOOKUP_FAILED, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(true);
		m.setRgbColor(RgbColorFactory.createInstance(139, 0, 0)); /// Dark red
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "DC-RUM Failed PurePath lookup in Stored Session",
				MetricDisplayNames.DCRUM_DATA_STORED_PP_LOOKUP_FAILED);

		// The recent-PurePath cache size is summed with calculateDelta explicitly off and
		// RateSupport.all.
		m = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false,
				MetricDescriptions.SERVER_RECENT_PP_CACHE_SIZE, Measure.class, BaselineTestMethod.NONE);
		m.setRateSupport(RateSupport.all);
		m.setCalculateDelta(false);
		m.setRgbColor(RgbColorFactory.createInstance(70, 130, 180)); /// Steel Blue
		addNonSplittingMetric(selfMonitoringMetricMap, mg, m, "Recently stored PurePath cache size",
				MetricDisplayNames.SERVER_RECENT_PP_CACHE_SIZE);

		// The returned group is the clone taken from the factory's Server group, now extended with
		// every metric added above.
		return mg;
	}

	/**
	 * Builds the frontend self-monitoring group in the same way: copy the FrontendServer factory
	 * references into the map, clone the factory group, append metrics. Seven metrics use
	 * addNonSplittingMetric; analyzer activity and session bytes read use addMetric. Most set
	 * displayAggregations 7, and the two GC metrics set 23.
	 */
	public static MetricGroupReferenceInterface createDtdFrontendMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metrics) {
		// add a metric group for DTFE
		for (MetricReferenceInterface mri : SelfMonitoringMeasureFactory.getGroup(SelfMonitoringInstance.FrontendServer).values()) {
			// Stored with the same key-equals-value convention as the server method.
			metrics.put(mri, mri);
		}
		MetricGroupReference dtfeGroup = SelfMonitoringMeasureFactory.getGroup(SelfMonitoringInstance.FrontendServer).clone();
		// CPU usage is a percent sum with calculateDelta on, unlike the max-aggregated CPU
		// utilization in the server group.
		Metric metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.DTD_FRONTEND_CPU_USAGE, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "CPU Utilization", MetricDisplayNames.DTD_FRONTEND_CPU_USAGE);
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_MEM_USAGE, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Total Used Memory", MetricDisplayNames.DTD_FRONTEND_MEM_USAGE);
		metric = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_GC_ACTIVATIONS, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(23);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Garbage Collection Activations", MetricDisplayNames.DTD_FRONTEND_GC_ACTIVATIONS);
		metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_GC_TIME, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(23);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Garbage Collection Time", MetricDisplayNames.DTD_FRONTEND_GC_TIME);
		// Analyzer activity goes through addMetric, so it gets setAggregationFlags and no
		// NO_SPLITTING default.
		metric = new Metric(Unit.count, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_ANALYZER_ACTIVITY, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addMetric(metrics, dtfeGroup, metric, "Frontend Analyzer Activity", MetricDisplayNames.DTD_FRONTEND_ANALYZER_ACTIVITY);
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_LINK_BYTES_TRANSPORTED, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Frontend Link Bytes Transported", MetricDisplayNames.DTD_FRONTEND_LINK_BYTES_TRANSPORTED);
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_CLIENT_BYTES_TRANSPORTED, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Frontend-Client Bytes Transported", MetricDisplayNames.DTD_FRONTEND_CLIENT_BYTES_TRANSPORTED);
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_BACKEND_BYTES_TRANSPORTED, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addNonSplittingMetric(metrics, dtfeGroup, metric, "Frontend-Backend Bytes Transported", MetricDisplayNames.DTD_FRONTEND_BACKEND_BYTES_TRANSPORTED);
		// Session bytes read leave calculateDelta unset, while the three bytes-transported metrics
		// before it turn it on.
		metric = new Metric(Unit.bytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.DTD_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER, Measure.class, BaselineTestMethod.NONE);
		metric.setDisplayAggregations(7);
		metric.setRateSupport(RateSupport.none);
		addMetric(metrics, dtfeGroup, metric, "Session Bytes Read by Analyzer", MetricDisplayNames.DTD_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER);

		return dtfeGroup;
	}

	/**
	 * Builds the Client Statistics group of two ClientMeasure maxima. Each is created in its own
	 * block so the local name metric can be reused without reassignment.
	 */
	public static MetricGroupReferenceInterface createDtdClientMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metrics) {
		MetricGroupReference dtcGroup = new MetricGroupReference("dynaTrace Client Statistics", MetricGroupDisplayNames.METRICGROUP_DTD_CLIENT, new MetricGroup());
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.CLIENT_SOCKET_CONNECTIONS, ClientMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcGroup, metric, "Client socket connections", MetricDisplayNames.CLIENT_SOCKET_CONNECTIONS);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.CLIENT_COMMUNICATION_THREADS, ClientMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcGroup, metric, "Client communication threads", MetricDisplayNames.CLIENT_COMMUNICATION_THREADS);
		}

		return dtcGroup;
	}

	/**
	 * Builds the Collector Statistics group of 22 CollectorMeasure metrics, all via addMetric.
	 * Each sits in its own block scope, so every metric variable is a fresh local and a copied
	 * block cannot accidentally modify the previous metric.
	 */
	public static MetricGroupReferenceInterface createDtdCollectorMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metrics) {
		// add a metric group for DTCO
		MetricGroupReference dtcoGroup = new MetricGroupReference("dynaTrace Collector Statistics", MetricGroupDisplayNames.METRICGROUP_DTD_COLLECTOR, new MetricGroup());
		{
			Metric metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_INSTRUMENTOR_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.none);
			addMetric(metrics, dtcoGroup, metric, "Instrumentor Response Time", MetricDisplayNames.COLLECTOR_INSTRUMENTOR_TIME);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_TRANSFORMATION_COUNT, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Transformation Count", MetricDisplayNames.COLLECTOR_TRANSFORMATION_COUNT);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_LOADED_CLASSES_COUNT, CollectorMeasure.class, BaselineTestMethod.NONE);
			// The loaded-classes count combines RateSupport.delta with calculateDelta on.
			metric.setRateSupport(RateSupport.delta);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Loaded Classes Count", MetricDisplayNames.COLLECTOR_LOADED_CLASSES_COUNT);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_CLASS_CACHE_SIZE, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.delta);
			addMetric(metrics, dtcoGroup, metric, "Class Cache Size", MetricDisplayNames.COLLECTOR_CLASS_CACHE_SIZE);
		}
		{
			// Cache accesses take the maximum and set RateSupport.all, but leave calculateDelta
			// unset.
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_CLASS_CACHE_ACCESSES, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			addMetric(metrics, dtcoGroup, metric, "Class Cache Accesses", MetricDisplayNames.COLLECTOR_CLASS_CACHE_ACCESSES);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_CLASS_CACHE_FILE_ADD_COUNT, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Class Cache File Add Count", MetricDisplayNames.COLLECTOR_CLASS_CACHE_FILE_ADD_COUNT);
		}
		{
			// The collector's CPU utilization takes the maximum with calculateDelta on, like the
			// server's process CPU metric.
			Metric metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_PROCESS_CPU_UTILIZATION, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.none);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Process CPU Utilization", MetricDisplayNames.COLLECTOR_PROCESS_CPU_UTILIZATION);
		}
		{
			// Free physical memory here is averaged, while the server group keeps the minimum for
			// the same kind of value.
			Metric metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.avg, false, MetricDescriptions.COLLECTOR_FREE_PHYSICAL_MEMORY_SIZE, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.delta);
			addMetric(metrics, dtcoGroup, metric, "Free Physical Memory", MetricDisplayNames.COLLECTOR_FREE_PHYSICAL_MEMORY_SIZE);
		}
		{
			Metric metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_COMMITTED_VIRTUAL_MEMORY_SIZE, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.delta);
			addMetric(metrics, dtcoGroup, metric, "Virtual Memory Committed to the VM", MetricDisplayNames.COLLECTOR_COMMITTED_VIRTUAL_MEMORY_SIZE);
		}
		{
			Metric metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_HEAP_MEMORY_USED, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.delta);
			addMetric(metrics, dtcoGroup, metric, "Total Used Heap Memory", MetricDisplayNames.COLLECTOR_HEAP_MEMORY_USED);
		}
		{
			Metric metric = new Metric(Unit.megabytes, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_HEAP_MEMORY_COMMITTED, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.delta);
			addMetric(metrics, dtcoGroup, metric, "Total Committed Heap Memory", MetricDisplayNames.COLLECTOR_HEAP_MEMORY_COMMITTED);
		}
		{
			Metric metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_HEAP_MEMORY_UTILIZATION, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setDisplayAggregations(23);
			metric.setRateSupport(RateSupport.none);
			addMetric(metrics, dtcoGroup, metric, "Total Heap Memory Utilization", MetricDisplayNames.COLLECTOR_HEAP_MEMORY_UTILIZATION);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_MAJOR_GC_ACTIVATIONS, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Major Garbage Collection Activations", MetricDisplayNames.COLLECTOR_MAJOR_GC_ACTIVATIONS);
		}
		{
			Metric metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_MAJOR_GC_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.none);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Major Garbage Collection Activations Time", MetricDisplayNames.COLLECTOR_MAJOR_GC_TIME);
		}
		{
			Metric metric = new Metric(Unit.ms, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_MINOR_GC_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.none);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Minor Garbage Collection Activations Time", MetricDisplayNames.COLLECTOR_MINOR_GC_TIME);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.sum, false, MetricDescriptions.COLLECTOR_MINOR_GC_ACTIVATIONS, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Minor Garbage Collection Activations", MetricDisplayNames.COLLECTOR_MINOR_GC_ACTIVATIONS);
		}
		{
			// Connected agents take the maximum with calculateDelta on and RateSupport.all.
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_CONNECTED_AGENTS, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(true);
			addMetric(metrics, dtcoGroup, metric, "Number of Agents", MetricDisplayNames.COLLECTOR_CONNECTED_AGENTS);
		}
		{
			Metric metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_SERVERSIDE_RECEIVE_BUFFER_SATURATION, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcoGroup, metric, "Serverside Receive Buffer Saturation", MetricDisplayNames.COLLECTOR_SERVERSIDE_RECEIVE_BUFFER_SATURATION);
		}
		{
			Metric metric = new Metric(Unit.percent, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_SEND_QUEUE_SATURATION, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			// The send-queue saturation uses the same 90/80 threshold pattern, passed as int
			// literals that widen to double.
			metric.setThresholds(new Thresholds(90, Double.NaN, Double.NaN, 80));
			addMetric(metrics, dtcoGroup, metric, "Send Queue Saturation", MetricDisplayNames.COLLECTOR_SEND_QUEUE_SATURATION);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_NETWORK_SLOW, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcoGroup, metric, "Collector-Server Network Slow", MetricDisplayNames.COLLECTOR_NETWORK_SLOW);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_SOCKET_CONNECTIONS, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcoGroup, metric, "Collector socket connections", MetricDisplayNames.COLLECTOR_SOCKET_CONNECTIONS);
		}
		{
			Metric metric = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, false, MetricDescriptions.COLLECTOR_COMMUNICATION_THREADS, CollectorMeasure.class, BaselineTestMethod.NONE);
			metric.setRateSupport(RateSupport.all);
			metric.setCalculateDelta(false);
			addMetric(metrics, dtcoGroup, metric, "Collector communication threads", MetricDisplayNames.COLLECTOR_COMMUNICATION_THREADS);
		}

		return dtcoGroup;
	}
	
	/**
	 * Builds the Job Center group of 18 CollectorMeasure metrics, all via addMetric and all with
	 * RateSupport.none. Sixteen take the maximum; the next-trigger and cancellation counts are
	 * sums with delta. Unlike its siblings, this method returns the concrete MetricGroupReference
	 * type.
	 */
	public static MetricGroupReference createDtdCollectorJobCenterMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricMap) {
		MetricGroupReference mgr = new MetricGroupReference(
				"dynaTrace Collector Job Center Statistics", 
				MetricGroupDisplayNames.METRICGROUP_DTD_COLLECTOR_JOB_CENTER, 
				new MetricGroup());
		
		// Type here is the imported MetricInterface.Type, the same enum other methods write out in
		// full.
		Metric metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_MAX_CONCURRENT_TREADS, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(metricMap, mgr, metric, 
				"Peak Concurrent Threads", MetricDisplayNames.COLLECTOR_JOB_CENTER_MAX_CONCURRENT_TREADS);
		
		// One of only two summed, delta-calculated metrics in the group; the other is the
		// cancellation count below.
		metric = new Metric(Unit.number, Type.runtime, AggrType.sum, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_NEXT_TRIGGERS, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addMetric(metricMap, mgr, metric, 
				"Nr of Next Triggers", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_NEXT_TRIGGERS);
		
		metric = new Metric(Unit.number, Type.runtime, AggrType.sum, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_JOB_CANCELLATIONS, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		metric.setCalculateDelta(true);
		addMetric(metricMap, mgr, metric, 
				"Cancelled Executions due to running Job", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_JOB_CANCELLATIONS);
		
		metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_EXECUTIONS, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(metricMap, mgr, metric, 
				"Job Executions", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_EXECUTIONS);
		
		// Execution and CPU times are in nanoseconds, while the blocked and waited times below are
		// in milliseconds, so 2,000,000 ns here corresponds to 2 ms there.
		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_EXEC_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job Execution Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_EXEC_TIME);

		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_CPU_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job CPU Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_CPU_TIME);

		metric = new Metric(Unit.ms, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_BLOCKED_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job Blocked Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_BLOCKED_TIME);
		
		metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_BLOCKED_COUNT, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job Blocked Count", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_BLOCKED_COUNT);
		
		metric = new Metric(Unit.ms, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_WAITED_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job Waited Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_WAITED_TIME);
		
		metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_JOB_WAITED_COUNT, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Accumulated Job Waited Count", MetricDisplayNames.COLLECTOR_JOB_CENTER_JOB_WAITED_COUNT);

		// Thread pool load and thread utilization are maximum percentages without thresholds.
		metric = new Metric(Unit.percent, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_THREAD_POOL_LOAD, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Thread Pool Load", MetricDisplayNames.COLLECTOR_JOB_CENTER_THREAD_POOL_LOAD);

		metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_WAITS_FOR_THREAD, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Nr of waits for Thread", MetricDisplayNames.COLLECTOR_JOB_CENTER_WAITS_FOR_THREAD);

		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_AVERAGE_WAIT_TIME_FOR_THREAD, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Average waiting time for a Thread", MetricDisplayNames.COLLECTOR_JOB_CENTER_AVERAGE_WAIT_TIME_FOR_THREAD);

		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_WAIT_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Scheduler Thread Wait Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_WAIT_TIME);

		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_EXEC_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Scheduler Thread Exec Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_EXEC_TIME);

		metric = new Metric(Unit.ns, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_BLOCK_TIME, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Scheduler Thread Block Time", MetricDisplayNames.COLLECTOR_JOB_CENTER_SCHEDULER_THREAD_BLOCK_TIME);

		metric = new Metric(Unit.number, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_MISSED_TRIGGERS, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Missed Triggers", MetricDisplayNames.COLLECTOR_JOB_CENTER_MISSED_TRIGGERS);

		metric = new Metric(Unit.percent, Type.runtime, AggrType.max, false, 
				MetricDescriptions.COLLECTOR_JOB_CENTER_THREAD_THREAD_TIME_UTILITZATION, CollectorMeasure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.none);		
		addMetric(metricMap, mgr, metric, 
				"Thread Utilization", MetricDisplayNames.COLLECTOR_JOB_CENTER_THREAD_THREAD_TIME_UTILITZATION);

		return mgr;
	}
	

	/**
	 * Single-metric Memory group: an averaged byte metric with RateSupport.all.
	 */
	public static MetricGroupReferenceInterface createMemoryMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricMap) {
		MetricGroupReference mgr = new MetricGroupReference(
				"Memory", 
				MetricGroupDisplayNames.METRICGROUP_MEMORYDUMP, new MetricGroup());
					
		Metric metric = new Metric(Unit.bytes, Type.metric, AggrType.avg, false, 
				MetricDescriptions.MEMORYDUMP_METRIC, Measure.class, BaselineTestMethod.NONE);
		metric.setRateSupport(RateSupport.all);
		addMetric(metricMap, mgr, metric, 
				"Memory Dump", MetricDisplayNames.MEMORYDUMP_METRIC);
		return mgr;
	}


	/**
	 * Single-metric Business Transaction Results group. It is the only metric in this class that
	 * uses BaselineTestMethod.KS.
	 */
	public static MetricGroupReferenceInterface createTransactionMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricMap) {
		MetricGroupReference mgr = new MetricGroupReference(
				"Business Transaction Results", 
				MetricGroupDisplayNames.METRICGROUP_TRANSACTION, new MetricGroup());
		
		Metric metric = new Metric(Unit.number, Type.value, AggrType.avg, false, 
				MetricDescriptions.BTT_METRIC_VALUE, TransactionMeasure.class, BaselineTestMethod.KS);
		metric.setRateSupport(RateSupport.all);
		addMetric(metricMap, mgr, metric, 
				"Value", MetricDisplayNames.BTT_METRIC_VALUE);
		
		return mgr;
	}

	/**
	 * Builds the group of value metrics for business transaction evaluation, filtering and
	 * grouping. Nearly all are value-typed with RateSupport.none, all are registered via
	 * addMetric, and they draw on method, web request, messaging, page action, visit, streaming,
	 * mobile, web service and mainframe measure classes.
	 */
	public static MetricGroupReferenceInterface createTransactionGroupMetricGroup(
				Map<MetricReferenceInterface, MetricReferenceInterface> metricGroupReferenceConverters) {
		MetricGroupReference transactionGroupMetricGroup = new MetricGroupReference("Business Transaction Evaluation/Filter/Grouping Values", MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_DISPLAY, new MetricGroup());

		// The method-based values (argument, return, class name, method name, external service
		// pattern) are summed, while most web request values below are averaged.
		Metric methodMetricArgValue = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum, false,
			MetricDescriptions.METHOD_METRIC_ARGVALUE, MethodMeasure.class,
			BaselineTestMethod.NONE);
		methodMetricArgValue.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, methodMetricArgValue, "Argument Value",
			MetricDisplayNames.METHOD_METRIC_ARGVALUE);

		Metric methodMetricRetValue = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum, false,
			MetricDescriptions.METHOD_METRIC_RETVALUE, MethodMeasure.class,
			BaselineTestMethod.NONE);
		methodMetricRetValue.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, methodMetricRetValue, "Return Value",
			MetricDisplayNames.METHOD_METRIC_RETVALUE);

		Metric methodMetricClassname = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum, false,
			MetricDescriptions.METHOD_METRIC_CLASSNAME_VALUE, MethodMeasure.class,
			BaselineTestMethod.NONE);
		methodMetricClassname.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, methodMetricClassname, "Classname Value",
			MetricDisplayNames.METHOD_METRIC_CLASSNAME_VALUE);

		Metric methodMetricMethodname = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum, false,
			MetricDescriptions.METHOD_METRIC_METHODNAME_VALUE, MethodMeasure.class,
			BaselineTestMethod.NONE);
		methodMetricMethodname.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, methodMetricMethodname, "Methodname Value",
		MetricDisplayNames.METHOD_METRIC_METHODNAME_VALUE);

		Metric methodMetricExtServicePatternName = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.sum, false, MetricDescriptions.METHOD_METRIC_CUSTOM_EXTERNAL_CALL_PATTERN_VALUE,
			MethodMeasure.class, BaselineTestMethod.NONE);
		methodMetricExtServicePatternName.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, methodMetricExtServicePatternName,
			"External API Service Pattern Value", MetricDisplayNames.METHOD_METRIC_CUSTOM_EXTERNAL_CALL_PATTERN_VALUE);

		Metric webrequestMetricHeaderString = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_HEADER_VALUE, WebrequestMeasure.class,
			BaselineTestMethod.NONE);
		webrequestMetricHeaderString.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricHeaderString,
			"Header Value", MetricDisplayNames.WEBREQUEST_METRIC_HEADER_VALUE);

		Metric webrequestMetricTaggedHeader = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_TAGGED_HEADER_VALUE, WebrequestMeasure.class,
			BaselineTestMethod.NONE);
		webrequestMetricTaggedHeader.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricTaggedHeader,
			"Tagged Header Value", MetricDisplayNames.WEBREQUEST_METRIC_TAGGED_HEADER_VALUE);

		// Built with the same description and display-name constants and the same internal name as
		// the tagged header metric just above.
		Metric webrequestMetricTaggedHeaderString = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.WEBREQUEST_METRIC_TAGGED_HEADER_VALUE,
			WebrequestMeasure.class, BaselineTestMethod.NONE);
		webrequestMetricTaggedHeaderString.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricTaggedHeaderString,
			"Tagged Header Value", MetricDisplayNames.WEBREQUEST_METRIC_TAGGED_HEADER_VALUE);

		Metric webrequestMetricFormParameter = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.WEBREQUEST_METRIC_PARAMETER_VALUE, WebrequestMeasure.class,
			BaselineTestMethod.NONE);
		webrequestMetricFormParameter.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricFormParameter,
			"Parameter Value", MetricDisplayNames.WEBREQUEST_METRIC_PARAMETER_VALUE);

		Metric webrequestMetricRequestAttribute = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.WEBREQUEST_METRIC_REQUEST_ATTRIBUTE_VALUE,
			WebrequestMeasure.class, BaselineTestMethod.NONE);
		webrequestMetricRequestAttribute.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricRequestAttribute,
			"Request Attribute Value (Servlet)", MetricDisplayNames.WEBREQUEST_METRIC_REQUEST_ATTRIBUTE_VALUE);

		Metric webrequestMetricSessionAttribute = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.WEBREQUEST_METRIC_SESSION_ATTRIBUTE_VALUE,
			WebrequestMeasure.class, BaselineTestMethod.NONE);
		webrequestMetricSessionAttribute.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricSessionAttribute,
			"Session Attribute Value", MetricDisplayNames.WEBREQUEST_METRIC_SESSION_ATTRIBUTE_VALUE);

		Metric webrequestMetricCookieValue = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_COOKIE_VALUE, WebrequestMeasure.class,
			BaselineTestMethod.NONE);
		webrequestMetricCookieValue.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricCookieValue,
			"Cookie Value (.Net)", MetricDisplayNames.WEBREQUEST_METRIC_COOKIE_VALUE);

		Metric webrequestMetricCookieAllValue = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_COOKIE_ALL_VALUE, WebrequestMeasure.class,
			BaselineTestMethod.NONE);
		webrequestMetricCookieAllValue.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricCookieAllValue,
			"Cookie Value", MetricDisplayNames.WEBREQUEST_METRIC_COOKIE_ALL_VALUE);

		Metric webrequestMetricServerVarValue = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_SERVER_VAR_VALUE, WebrequestMeasure.class,
			BaselineTestMethod.NONE);
		webrequestMetricServerVarValue.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricServerVarValue,
			"Server Variable Value (.Net)", MetricDisplayNames.WEBREQUEST_METRIC_SERVER_VAR_VALUE);

		Metric webrequestMetricUriPattern = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_URI_PATTERN_VALUE, WebrequestMeasure.class,
			BaselineTestMethod.NONE);
		webrequestMetricUriPattern.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricUriPattern,
			"URI Pattern Value", MetricDisplayNames.WEBREQUEST_METRIC_URI_PATTERN_VALUE);

		Metric webrequestMetricGeoInfo = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_GEO_INFO, WebrequestMeasure.class, BaselineTestMethod.NONE);
		webrequestMetricGeoInfo.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricGeoInfo,
			"Geo Information", MetricDisplayNames.WEBREQUEST_METRIC_GEO_INFO);

		Metric webrequestResponseHeader = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_RESPONSE_HEADER_VALUE, WebrequestMeasure.class,
			BaselineTestMethod.NONE);
		webrequestResponseHeader.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestResponseHeader,
			"Web Requests - Response Header", MetricDisplayNames.WEBREQUEST_METRIC_RESPONSE_HEADER_VALUE);

		Metric webrequestResponseStatusCode = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.WEBREQUEST_METRIC_RESPONSE_STATUS_CODE, WebrequestMeasure.class,
			BaselineTestMethod.NONE);
		webrequestResponseStatusCode.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestResponseStatusCode,
			"Web Requests - Response Status Code", MetricDisplayNames.WEBREQUEST_METRIC_RESPONSE_STATUS_CODE);

		Metric webrequestMetricRequestMethod = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_METHOD, WebrequestMeasure.class, BaselineTestMethod.NONE);
		webrequestMetricRequestMethod.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricRequestMethod,
			"Web Requests - Method", MetricDisplayNames.WEBREQUEST_METRIC_METHOD);

		Metric webrequestMetricBrowser = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_USER_AGENT, WebrequestMeasure.class, BaselineTestMethod.NONE);
		webrequestMetricBrowser.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricBrowser,
			"Web Requests - Browser", MetricDisplayNames.WEBREQUEST_METRIC_USER_AGENT);

		Metric webrequestMetricClientIp = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_CLIENT_IP, WebrequestMeasure.class, BaselineTestMethod.NONE);
		webrequestMetricClientIp.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricClientIp,
			"Web Requests - Client IP", MetricDisplayNames.WEBREQUEST_METRIC_CLIENT_IP);

		Metric webrequestMetricWebappId = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.WEBREQUEST_METRIC_WEBAPPLICATION_ID, WebrequestMeasure.class, BaselineTestMethod.NONE);
		webrequestMetricWebappId.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricWebappId,
			"Webapplication Id", MetricDisplayNames.WEBREQUEST_METRIC_WEBAPPLICATION_ID);

		Metric webrequestMetricServletName = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.WEBREQUEST_METRIC_SERVLETNAME, WebrequestMeasure.class,
			BaselineTestMethod.NONE);
		webrequestMetricServletName.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, webrequestMetricServletName,
			"Servlet/Page Name", MetricDisplayNames.WEBREQUEST_METRIC_SERVLETNAME);

		Metric jmsMetricDestination = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.JMS_METRIC_DESTINATION, JmsMeasure.class,
			BaselineTestMethod.NONE);
		jmsMetricDestination.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, jmsMetricDestination,
			"Messaging - Destination", MetricDisplayNames.JMS_METRIC_DESTINATION);

		Metric metricPageActionName = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg, false,
			MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_NAME, EndUserPageActionMeasure.class,
			BaselineTestMethod.NONE);
		metricPageActionName.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricPageActionName,
			"Page Actions - Name", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_NAME);

		Metric metricPageActionActionGroup = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg, false,
			MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_ACTION_GROUP, EndUserPageActionMeasure.class,
			BaselineTestMethod.NONE);
		metricPageActionActionGroup.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricPageActionActionGroup,
			"Page Actions - Action Group", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_ACTION_GROUP);

		// The slowest-image and metadata entries are metric-typed with RateSupport.all, differing
		// from the value-typed entries around them.
		Metric metricPageActionPerceivedRenderTimeImage = new Metric(Unit.number, MetricInterface.Type.metric,
			AggrType.avg, false, MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_PERCEIVED_RENDER_TIME_SLOWEST_IMAGE,
			EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		metricPageActionPerceivedRenderTimeImage.setRateSupport(RateSupport.all);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricPageActionPerceivedRenderTimeImage,
			"Slowest Image", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_PERCEIVED_RENDER_TIME_SLOWEST_IMAGE);

		Metric metricPageActionPerceivedMetaData = new Metric(Unit.number, MetricInterface.Type.metric,
			AggrType.avg, false, MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_META_DATA,
			EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		metricPageActionPerceivedMetaData.setRateSupport(RateSupport.all);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricPageActionPerceivedMetaData,
			"Page Actions - Metadata", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_META_DATA);

		Metric metricPageActionApdexZone = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg, false,
			MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_APDEX_ZONE, EndUserPageActionMeasure.class,
			BaselineTestMethod.NONE);
		metricPageActionApdexZone.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricPageActionApdexZone,
			"Page Actions - Apdex Performance Zone", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_APDEX_ZONE);

		// The third-party and CDN hotspot values are summed, unlike the averaged page action
		// values before them.
		Metric metricThirdPartyHotspot = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum, false,
			MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_THIRD_PARTY_HOTSPOT, EndUserPageActionMeasure.class,
			BaselineTestMethod.NONE);
		metricThirdPartyHotspot.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricThirdPartyHotspot,
			"Page Actions - Third party hot spot", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_THIRD_PARTY_HOTSPOT);

		Metric metricCdnHotspot = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum, false,
			MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_CDN_HOTSPOT,
			EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		metricCdnHotspot.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricCdnHotspot,
			"Page Actions - CDN hot spot", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_CDN_HOTSPOT);

		Metric metricUserExperienceZone = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_VISIT_METRIC_USER_EXPERIENCE_ZONE, EndUserVisitMeasure.class,
			BaselineTestMethod.NONE);
		metricUserExperienceZone.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricUserExperienceZone,
			"Visits - User Experience", MetricDisplayNames.ENDUSER_VISIT_METRIC_USER_EXPERIENCE_ZONE);

		Metric metricUserExperienceZoneReason = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.ENDUSER_VISIT_METRIC_USER_EXPERIENCE_ZONE_REASON,
			EndUserVisitMeasure.class, BaselineTestMethod.NONE);
		metricUserExperienceZoneReason.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricUserExperienceZoneReason,
			"Visits - User Experience Reason", MetricDisplayNames.ENDUSER_VISIT_METRIC_USER_EXPERIENCE_ZONE_REASON);

		Metric metricVisitBrowser = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg, false,
			MetricDescriptions.ENDUSER_VISIT_METRIC_BROWSER, EndUserVisitMeasure.class, BaselineTestMethod.NONE);
		metricVisitBrowser.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitBrowser,
			"Visits - Browser", MetricDisplayNames.ENDUSER_VISIT_METRIC_BROWSER);

		Metric metricVisitOperatingSystem = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_VISIT_METRIC_OPERATING_SYSTEM, EndUserVisitMeasure.class,
			BaselineTestMethod.NONE);
		metricVisitOperatingSystem.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitOperatingSystem,
			"Visits - Operating System", MetricDisplayNames.ENDUSER_VISIT_METRIC_OPERATING_SYSTEM);

		Metric metricVisitClientType = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_VISIT_METRIC_CLIENT_TYPE, EndUserVisitMeasure.class,
			BaselineTestMethod.NONE);
		metricVisitClientType.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitClientType,
			"Visits - Operating System Type", MetricDisplayNames.ENDUSER_VISIT_METRIC_CLIENT_TYPE);

		Metric metricVisitGeoInfo = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg, false,
			MetricDescriptions.ENDUSER_VISIT_METRIC_GEO_INFO, EndUserVisitMeasure.class,
			BaselineTestMethod.NONE);
		metricVisitGeoInfo.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitGeoInfo,
			"Visits - Geo Information", MetricDisplayNames.ENDUSER_VISIT_METRIC_GEO_INFO);

		Metric metricVisitConnectionType = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_VISIT_METRIC_CONNECTION_TYPE, EndUserVisitMeasure.class,
			BaselineTestMethod.NONE);
		metricVisitConnectionType.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitConnectionType,
			"Visits - Connection Type", MetricDisplayNames.ENDUSER_VISIT_METRIC_CONNECTION_TYPE);

		Metric metricVisitCarrier = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_VISIT_METRIC_CARRIER, EndUserVisitMeasure.class,
			BaselineTestMethod.NONE);
		metricVisitCarrier.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitCarrier,
			"Visits - Carrier", MetricDisplayNames.ENDUSER_VISIT_METRIC_CARRIER);

		// The landing and exit page values use EndUserPageActionMeasure, while the other visit
		// values use EndUserVisitMeasure.
		Metric metricVisitLandingPage = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_VISIT_METRIC_LANDINGPAGE,
			EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		metricVisitLandingPage.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitLandingPage,
			"Visits - Landing Page", MetricDisplayNames.ENDUSER_VISIT_METRIC_LANDINGPAGE);

		Metric metricVisitExitPage = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_VISIT_METRIC_EXITPAGE, EndUserPageActionMeasure.class,
			BaselineTestMethod.NONE);
		metricVisitExitPage.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitExitPage,
			"Visits - Exit Page", MetricDisplayNames.ENDUSER_VISIT_METRIC_EXITPAGE);

		Metric metricVisitIp = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_VISIT_METRIC_IP,
			EndUserVisitMeasure.class, BaselineTestMethod.NONE);
		metricVisitIp.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitIp,
			"Visits - IP Address", MetricDisplayNames.ENDUSER_VISIT_METRIC_IP);

		Metric metricVisitConversionGoal = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_VISIT_CONVERSION_MEASURE,
			EndUserVisitMeasure.class, BaselineTestMethod.NONE);
		metricVisitConversionGoal.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitConversionGoal,
			"Conversion Goal", MetricDisplayNames.ENDUSER_VISIT_CONVERSION_MEASURE);

		Metric metricStreamingMediaUri = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_URI,
			EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		metricStreamingMediaUri.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricStreamingMediaUri,
			"Media Stream - URI", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_URI);

		Metric metricMobileActionName = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.BT_MOBILEACTION_METRIC_NAME,
			MobileActionMeasure.class, BaselineTestMethod.NONE);
		metricMobileActionName.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricMobileActionName,
			"Mobile Actions - Name", MetricDisplayNames.BT_MOBILEACTION_METRIC_NAME);

		Metric metricMobileActionCustomValueName = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.BT_MOBILEACTION_CUSTOM_VALUE_METRIC_NAME,
			MobileActionMeasure.class, BaselineTestMethod.NONE);
		metricMobileActionCustomValueName.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricMobileActionCustomValueName,
			"Mobile Actions - Value", MetricDisplayNames.BT_MOBILEACTION_CUSTOM_VALUE_METRIC_NAME);

		Metric metricWebServiceEndPointValue = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum,
			false, MetricDescriptions.WEBSERVICE_METRIC_ENDPOINT_VALUE,
			WebServiceMeasure.class, BaselineTestMethod.NONE);
		metricWebServiceEndPointValue.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricWebServiceEndPointValue,
			"Web Services - End Point Value", MetricDisplayNames.WEBSERVICE_METRIC_ENDPOINT_VALUE);

		Metric metricWebServiceMethodValue = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum,
			false, MetricDescriptions.WEBSERVICE_METRIC_METHOD_VALUE,
			WebServiceMeasure.class, BaselineTestMethod.NONE);
		metricWebServiceMethodValue.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricWebServiceMethodValue,
			"Web Services - Method Value", MetricDisplayNames.WEBSERVICE_METRIC_METHOD_VALUE);

		Metric metricPageActionBrowserWindowSize = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_BROWSER_WINDOW_SIZE,
			EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		metricPageActionBrowserWindowSize.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricPageActionBrowserWindowSize,
			"Page Actions - Browser window size", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_BROWSER_WINDOW_SIZE);

		Metric metricMainframeCicsTransactionName = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.CICS_METRIC_TRANSACTION,
			CicsTransactionMeasure .class, BaselineTestMethod.NONE);
		metricMainframeCicsTransactionName.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricMainframeCicsTransactionName,
			"Mainframe - CICS Transaction", MetricDisplayNames.CICS_METRIC_TRANSACTION);

		// The longer constructor with four extra true flags is used only for this ADK string and
		// the custom business transaction value below.
		Metric metricAdkString = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_ADK_STRING, EndUserPageActionMeasure.class, true, true,
			true, true, BaselineTestMethod.NONE);
		metricAdkString.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricAdkString,
			"JavaScript ADK String value", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_ADK_STRING);

		Metric metricBusinessTransactionString = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.BT_VALUE_METRIC,
			BtValueMeasure.class, true, true, true, true, BaselineTestMethod.NONE);
		metricBusinessTransactionString.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricBusinessTransactionString,
			"Custom Business Transaction Value", MetricDisplayNames.BT_VALUE_METRIC);

		Metric metricMainframeImsTransactionName = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.IMS_METRIC_TRANSACTION,ImsTransactionMeasure.class, BaselineTestMethod.NONE);
		metricMainframeImsTransactionName.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricMainframeImsTransactionName,
			"Mainframe - IMS Transaction", MetricDisplayNames.IMS_METRIC_TRANSACTION);

		Metric metricMainframeImsApplicationName = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.IMS_METRIC_APPLICATION,ImsApplicationMeasure.class, BaselineTestMethod.NONE);
		metricMainframeImsApplicationName.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricMainframeImsApplicationName,
			"Mainframe - IMS Application", MetricDisplayNames.IMS_METRIC_APPLICATION);

		Metric metricVisitAppVersion = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
				false, MetricDescriptions.ENDUSER_VISIT_METRIC_APP_VERSION, EndUserVisitMeasure.class, BaselineTestMethod.NONE);
		metricVisitAppVersion.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricVisitAppVersion,
				"Visits - App Version", MetricDisplayNames.ENDUSER_VISIT_METRIC_APP_VERSION);

		return transactionGroupMetricGroup;
	}
	
	/**
	 * Builds the Availability group. Connected agents take the minimum with the fourth flag true,
	 * agent availability is an averaged metric, and connected .NET agents take the maximum. Only
	 * the .NET metric uses addNonSplittingMetric.
	 */
	public static MetricGroupReferenceInterface createAvailabilityMetricGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("Availability", MetricGroupDisplayNames.METRICGROUP_AVAILABILITY, new MetricGroup());
		
		// Min aggregation keeps the lowest connected count in a window: 1, 1 and 0 report 0.
		Metric connectedAgents = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.min, true, MetricDescriptions.METRIC_AGENT_CONNECTED, Measure.class, BaselineTestMethod.NONE);
		connectedAgents.setRateSupport(RateSupport.none);
		
		addMetric(allMetrics, metricGroup, connectedAgents, "Connected Agents", MetricDisplayNames.METRIC_AGENT_CONNECTED);
		
		Metric agentAvailability = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.METRIC_AGENT_AVAILABLE, Measure.class, BaselineTestMethod.NONE);
		agentAvailability.setRateSupport(RateSupport.none);
		addMetric(allMetrics, metricGroup, agentAvailability, "Agent Available", MetricDisplayNames.METRIC_AGENT_AVAILABLE);
		
		Metric connectedDotnetAgents = new Metric(Unit.number, MetricInterface.Type.runtime, AggrType.max, true, MetricDescriptions.METRIC_DOTNET_AGENTS_CONNECTED, Measure.class, BaselineTestMethod.NONE);
		connectedDotnetAgents.setRateSupport(RateSupport.none);
		addNonSplittingMetric(allMetrics, metricGroup, connectedDotnetAgents, "Connected .net Agents", MetricDisplayNames.METRIC_DOTNET_AGENTS_CONNECTED);
		
		return metricGroup;
	}

	/**
	 * Builds the PurePaths group. Duration, CPU duration, duration without suspension and response
	 * time get APPLICATION_AGENT_DEFAULT_APPLICATION_YES and are registered with enabled. Node
	 * count and suspension duration use addMetric.
	 */
	public static MetricGroupReferenceInterface createPurePathMetricGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("PurePaths", MetricGroupDisplayNames.METRICGROUP_PUREPATH, new MetricGroup());
		
		Metric purePathDuration = new Metric(Unit.ms, MetricInterface.Type.value, AggrType.max, false, MetricDescriptions.PUREPATH_METRIC_DURATION, Measure.class, BaselineTestMethod.NONE);
		purePathDuration.setRateSupport(RateSupport.none);
		SplittingDefaultsUtil.enableSplitting(purePathDuration, 
				SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);

		addMetricToGroup(allMetrics, metricGroup, purePathDuration, "PurePath Duration", MetricDisplayNames.PUREPATH_METRIC_DURATION, enabled);
		
		Metric purePathCpuDuration = new Metric(Unit.ms, MetricInterface.Type.value, AggrType.max, false, MetricDescriptions.PUREPATH_METRIC_CPU_DURATION, Measure.class, BaselineTestMethod.NONE);
		purePathCpuDuration.setRateSupport(RateSupport.none);
		SplittingDefaultsUtil.enableSplitting(purePathCpuDuration, 
				SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);

		addMetricToGroup(allMetrics, metricGroup, purePathCpuDuration, "PurePath CPU Duration", MetricDisplayNames.PUREPATH_METRIC_CPU_DURATION, enabled);
		
		Metric pathNodeCount = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg, false, MetricDescriptions.PUREPATH_METRIC_NODE_COUNT, Measure.class, BaselineTestMethod.NONE);
		pathNodeCount.setRateSupport(RateSupport.none);
		// Node count is averaged, while the duration metrics in this group take the maximum.
		addMetric(allMetrics, metricGroup, pathNodeCount, "PurePath Node Count", MetricDisplayNames.PUREPATH_METRIC_NODE_COUNT);
		
		Metric pathDurationWoSuspension = new Metric(Unit.ms, MetricInterface.Type.value, AggrType.max, false, MetricDescriptions.PUREPATH_METRIC_DURATION_WITHOUT_SUSPENSION, Measure.class, BaselineTestMethod.NONE);
		pathDurationWoSuspension.setRateSupport(RateSupport.none);
		SplittingDefaultsUtil.enableSplitting(pathDurationWoSuspension, 
				SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
		addMetricToGroup(allMetrics, metricGroup, pathDurationWoSuspension, "PurePath Duration w/o Suspension", MetricDisplayNames.PUREPATH_METRIC_DURATION_WITHOUT_SUSPENSION, enabled);
		
		Metric suspensionDuration = new Metric(Unit.ms, MetricInterface.Type.value, AggrType.max, false, MetricDescriptions.PUREPATH_METRIC_SUSPENSION_DURATION, Measure.class, BaselineTestMethod.NONE);
		suspensionDuration.setRateSupport(RateSupport.none);
		addMetric(allMetrics, metricGroup, suspensionDuration, "PurePath Suspension Duration", MetricDisplayNames.PUREPATH_METRIC_SUSPENSION_DURATION);
		
		Metric responseTime = new Metric(Unit.ms, MetricInterface.Type.value, AggrType.max, false, MetricDescriptions.PUREPATH_METRIC_RESPONSE_TIME, Measure.class, BaselineTestMethod.NONE);
		responseTime.setRateSupport(RateSupport.none);
		SplittingDefaultsUtil.enableSplitting(responseTime, 
				SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
		addMetricToGroup(allMetrics, metricGroup, responseTime, "PurePath Response Time", MetricDisplayNames.PUREPATH_METRIC_RESPONSE_TIME, enabled);
		
		return metricGroup;
	}

	/**
	 * Single-metric Calculation group: an averaged percent rate measured by RateMeasure with
	 * RateSupport.all.
	 */
	public static MetricGroupReferenceInterface createCalculationMetricGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("Calculation", MetricGroupDisplayNames.METRICGROUP_CALCULATION, new MetricGroup());
		
		Metric rate = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.CALCULATION_RATE, RateMeasure.class, BaselineTestMethod.NONE);
		rate.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, rate, "Rate", MetricDisplayNames.CALCULATION_RATE);
		
		return metricGroup;
	}
	
	/**
	 * Builds the Mobile Actions group of eight MobileActionMeasure metrics via addMetric. The
	 * two-argument MetricGroupReference constructor is used, so no display-name constant is passed
	 * for the group.
	 */
	public static MetricGroupReferenceInterface createMobileActionMeasureGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {

		MetricGroupReference metricGroup = new MetricGroupReference("Mobile Actions", new MetricGroup());
		
		Metric intervalEventCount = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_INTERVAL_EVENT_COUNT, MobileActionMeasure.class, BaselineTestMethod.NONE);
		intervalEventCount.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, intervalEventCount, "Interval Event Count", MetricDisplayNames.MOBILE_ACTION_INTERVAL_EVENT_COUNT);
		
		Metric namedEventCount = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_NAMED_EVENT_COUNT, MobileActionMeasure.class, BaselineTestMethod.NONE);
		namedEventCount.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, namedEventCount, "Named Event Count", MetricDisplayNames.MOBILE_ACTION_NAMED_EVENT_COUNT);
		
		// Interval event duration is the only averaged metric in the group; the counts and values
		// around it are summed.
		Metric intervalEventDuration = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, 
				MetricDescriptions.MOBILE_ACTION_INTERVAL_EVENT_DURATION, MobileActionMeasure.class, BaselineTestMethod.NONE);
		intervalEventDuration.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, intervalEventDuration, "Interval Event Duration", MetricDisplayNames.MOBILE_ACTION_INTERVAL_EVENT_DURATION);
		
		Metric integerValue = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_INTEGER_VALUE, MobileActionMeasure.class, BaselineTestMethod.NONE);
		integerValue.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, integerValue, "Custom Value", MetricDisplayNames.MOBILE_ACTION_INTEGER_VALUE);

		Metric doubleValue = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_DOUBLE_VALUE, MobileActionMeasure.class, BaselineTestMethod.NONE);
		doubleValue.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, doubleValue, "Double Value", MetricDisplayNames.MOBILE_ACTION_DOUBLE_VALUE);

		Metric stringValueCount = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_STRING_VALUE_COUNT, MobileActionMeasure.class, BaselineTestMethod.NONE);
		stringValueCount.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, stringValueCount, "String Value Count", MetricDisplayNames.MOBILE_ACTION_STRING_VALUE_COUNT);
		
		Metric errorCode = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_ERROR_CODE, MobileActionMeasure.class, BaselineTestMethod.NONE);
		errorCode.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, errorCode, "Error Code", MetricDisplayNames.MOBILE_ACTION_ERROR_CODE);
		
		Metric errorEventCount = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, 
				MetricDescriptions.MOBILE_ACTION_ERROR_EVENT_COUNT, MobileActionMeasure.class, BaselineTestMethod.NONE);
		errorEventCount.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, errorEventCount, "Error Event Count", MetricDisplayNames.MOBILE_ACTION_ERROR_EVENT_COUNT);

		return metricGroup;
	}
	
	/**
	 * Single-metric Mobile Web Request Response group, also built with the two-argument group
	 * constructor. Its response time is an averaged number rather than milliseconds.
	 */
	public static MetricGroupReferenceInterface createMobileWebRequestResponseTimeMeasureGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {

		MetricGroupReference metricGroup = new MetricGroupReference("Mobile Web Request Response", new MetricGroup());
		
		Metric webRequestResponseTime = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, 
				MetricDescriptions.MOBILE_ACTION_WEB_REQUEST_RESPONSE_TIME, MobileWebRequestResponseTimeMeasure.class, BaselineTestMethod.NONE);
		webRequestResponseTime.setRateSupport(RateSupport.all);
		addMetric(allMetrics, metricGroup, webRequestResponseTime, "Web Request Response Time", MetricDisplayNames.MOBILE_ACTION_WEB_REQUEST_RESPONSE_TIME);
		
		return metricGroup;
	}

	/**
	 * The three database groups are filled from their descriptor tables through
	 * addDescriptorMetrics, each with its own measure class.
	 */
	public static MetricGroupReferenceInterface createDbOraclePerformanceMeasureGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("Oracle Database performance", 
				MetricGroupDisplayNames.METRICGROUP_DB_ORACLE_PERFORMANCE, new MetricGroup());
		
		addDescriptorMetrics(allMetrics, metricGroup, 
				MetricDescriptor.oracleDatabaseMetrics, DbOraclePerformanceMeasure.class);
		
		return metricGroup;
	}
	
	/**
	 * SQL Server variant: same delegation, with the sqlServerDatabaseMetrics table and
	 * DbSqlServerPerformanceMeasure.
	 */
	public static MetricGroupReferenceInterface createDbSqlServerPerformanceMeasureGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("SQL Server Database performance", 
				MetricGroupDisplayNames.METRICGROUP_DB_SQLSERVER_PERFORMANCE, new MetricGroup());

		addDescriptorMetrics(allMetrics, metricGroup, 
				MetricDescriptor.sqlServerDatabaseMetrics, DbSqlServerPerformanceMeasure.class);

		return metricGroup;
	}

	/**
	 * MySQL variant, using the mySqlDatabaseMetrics table and DbMySQLPerformanceMeasure.
	 */
	public static MetricGroupReferenceInterface createMySQLPerformanceMeasureGroup(
			Map<MetricReferenceInterface,MetricReferenceInterface> allMetrics) {
		
		MetricGroupReference metricGroup = new MetricGroupReference("MySQL Database performance", 
				MetricGroupDisplayNames.METRICGROUP_DB_MYSQL_PERFORMANCE, new MetricGroup());

		addDescriptorMetrics(allMetrics, metricGroup, 
				MetricDescriptor.mySqlDatabaseMetrics, DbMySQLPerformanceMeasure.class);

		return metricGroup;
	}

	/**
	 * Default registration path. It passes false as doNotSetAggFlag, so setAggregationFlags always
	 * runs for metrics added here, whatever the enabled flag holds, and no splitting default is
	 * set.
	 */
	private static void addMetric(Map<MetricReferenceInterface, MetricReferenceInterface> allMetrics,
			MetricGroupReference metricGroup, Metric metric, String name, String diplayName) 
	{
		addMetricToGroup(allMetrics, metricGroup, metric, name, diplayName, false);
	}

	/**
	 * Registers like addMetric, then remembers the internal name so
	 * isContextRelevantSelfMonitoringMetric can recognise it.
	 */
	private static void addContextRelevantMetric(
			Map<MetricReferenceInterface, MetricReferenceInterface> allMetrics,
			MetricGroupReference metricGroup, Metric metric, 
			String name, String diplayName) 
	{
		addMetricToGroup(allMetrics, metricGroup, metric, name, diplayName, false);
		
		// The name is added only after the reference is in the map. The set is keyed by internal
		// name alone, so two metrics with the same name in different groups cannot be told apart
		// by the query.
		contextRelevantMetrics.add(name);
	}
	
	/**
	 * Exact, case-sensitive lookup by internal name: a display name or a differently cased name
	 * returns false. Null also returns false unless null was added.
	 */
	public static boolean isContextRelevantSelfMonitoringMetric(String metricName)
	{
		return contextRelevantMetrics.contains(metricName);
	}

	/**
	 * Same as addContextRelevantMetric but records into channelRelevantMetrics.
	 */
	private static void addChannelRelevantMetric(
			Map<MetricReferenceInterface, MetricReferenceInterface> allMetrics,
			MetricGroupReference metricGroup, Metric metric, 
			String name, String diplayName) 
	{
		addMetricToGroup(allMetrics, metricGroup, metric, name, diplayName, false);
		
		channelRelevantMetrics.add(name);
	}
	
	/**
	 * Answers from channelRelevantMetrics with the same exact-match rules as the context query.
	 */
	public static boolean isChannelRelevantSelfMonitoringMetric(String metricName)
	{
		return channelRelevantMetrics.contains(metricName);
	}

	/**
	 * Forces NO_SPLITTING on the metric and then registers it with enabled as doNotSetAggFlag.
	 * While enabled is true, these metrics skip setAggregationFlags.
	 */
	private static void addNonSplittingMetric(
			Map<MetricReferenceInterface, MetricReferenceInterface> allMetrics,
			MetricGroupReference metricGroup, Metric metric, 
			String name, String diplayName) 
	{
		// The splitting default must be on the metric before addMetricToGroup builds the
		// MetricReference from it.
		SplittingDefaultsUtil.enableSplitting(metric, 
				SplittingDefaultsUtil.SPLITTSETTING.NO_SPLITTING);
		
		addMetricToGroup(allMetrics, metricGroup, metric, name, diplayName, enabled);
	}
	
	/**
	 * Single place where a MetricReference is created and stored. Every create method reaches it,
	 * so a change here affects all groups at once.
	 */
	private static void addMetricToGroup(Map<MetricReferenceInterface, MetricReferenceInterface> allMetrics,
			MetricGroupReference metricGroup, Metric metric, String name,
			String diplayName, boolean doNotSetAggFlag) {

		// The reference binds the internal name, display name, metric and group. The parameter
		// spelled diplayName carries the display text.
		MetricReference metricRef = new MetricReference(name, diplayName, metric, metricGroup);
		// Aggregation flags are set only when the caller passes false. addMetric and the two
		// relevance helpers always pass false; addNonSplittingMetric and the direct calls pass
		// enabled.
		if (!doNotSetAggFlag)
		{
			SplittingDefaultsUtil.setAggregationFlags(metricGroup, metricRef);
		}
		// Key and value are the same reference. For a key equal under MetricReference's equals,
		// Map.put replaces the earlier value, so registering an equal reference twice leaves one
		// entry.
		allMetrics.put(metricRef, metricRef);
	}
}
