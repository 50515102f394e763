package com.dynatrace.diagnostics.core.realtime.measures;
import com.dynatrace.diagnostics.core.realtime.MetricDescriptions;
import com.dynatrace.diagnostics.core.realtime.MetricDisplayNames;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.selfmonitoring.SelfMonitoringInstance;
import com.dynatrace.diagnostics.server.selfmonitoring.SelfMonitoringMeasureFactory;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;

/**
 * Holds self-monitoring metric definitions as static final constants, each built once when this
 * class is initialized. Static fields are set in source order, so a constant may only refer to
 * constants declared above it or in other classes.
 */
public class MetricGroups {

	/**
	 * These twelve constants are assigned from ElasticSearchMetricGroups, so each refers to the
	 * same MetricReference object as the field there. Initializing this class therefore also
	 * initializes ElasticSearchMetricGroups.
	 */
	public static final MetricReference ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_BACKEND = ElasticSearchMetricGroups.numberOfRequestsBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_ERRORS_BACKEND = ElasticSearchMetricGroups.errorsBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_BACKEND = ElasticSearchMetricGroups.skippedItemsBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_BACKEND = ElasticSearchMetricGroups.maxRequestSizeBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_BACKEND = ElasticSearchMetricGroups.maxRequestDurationBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_QUEUE_SIZE_BACKEND = ElasticSearchMetricGroups.queueSizeBackend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_FRONTEND = ElasticSearchMetricGroups.numberOfRequestsFrontend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_ERRORS_FRONTEND = ElasticSearchMetricGroups.errorsFrontend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_FRONTEND = ElasticSearchMetricGroups.skippedItemsFrontend;

    public static final MetricReference ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_FRONTEND = ElasticSearchMetricGroups.maxRequestSizeFrontend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_FRONTEND = ElasticSearchMetricGroups.maxRequestDurationFrontend;

	public static final MetricReference ELASTICSEARCHCONNECTOR_QUEUE_SIZE_FRONTEND = ElasticSearchMetricGroups.queueSizeFrontend;

	/**
	 * Uses AggrType.max, so the reported value is the largest sample in the interval rather than
	 * an average. It also sets displayAggregations(23), which only the two correlation-queue
	 * metrics do.
	 */
	public static final MetricReference CORRELATION_QUEUE_SIZES = SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Size of Correlation-Queues", MetricDisplayNames.DTD_SERVER_CORRELATION_QUEUESIZES)
			.unit(Unit.number).aggregation(AggrType.max).description(MetricDescriptions.DTD_SERVER_CORRELATION_QUEUESIZES)
            .displayAggregations(23)
			.rateSupport(RateSupport.all).build();

	/**
	 * The thresholds tuple (90.0, NaN, NaN, 80.0) is repeated on every saturation metric in this
	 * file. Keep the copies in step when one is changed.
	 */
	public static final MetricReference CORRELATION_QUEUE_SATURATION = SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Saturation of Correlation-Queues", MetricDisplayNames.DTD_SERVER_CORRELATION_QUEUESATURATION)
			.unit(Unit.percent).aggregation(AggrType.max).thresholds(90.0, Double.NaN, Double.NaN, 80.0).description(MetricDescriptions.DTD_SERVER_CORRELATION_QUEUESATURATION)
            .displayAggregations(23)
			.rateSupport(RateSupport.all).build();

	/**
	 * This is the only definition here that sets calculateDelta(true), and the only one that pairs
	 * AggrType.sum with isSum(false). The builder receives these as separate settings, so changing
	 * one leaves the others as they are.
	 */
	public static final MetricReference SESSION_STORAGE_PATHS_PER_INTERVAL =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Recorded PurePaths", MetricDisplayNames.DTD_SERVER_STORED_PATHS_PER_INTERVAL)
					.unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.sum).isSum(false).description(MetricDescriptions.DTD_SERVER_STORED_PATHS_PER_INTERVAL)
                    .rateSupport(RateSupport.all).calculateDelta(true)
					.build();

	/**
	 * Samples are averaged, while the saturation metric for this queue uses max. The MAX in the
	 * constant name does not set the aggregation.
	 */
	public static final MetricReference SESSION_STORAGE_MAX_QUEUE_SIZE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Size of Session Storage Queue", MetricDisplayNames.DTD_SERVER_STORAGE_QUEUE_SIZE)
					.unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_STORAGE_QUEUE_SIZE)
                    .rateSupport(RateSupport.all)
					.build();

	/**
	 * Like the other saturation metrics, this is a percent value combined by max, with the shared
	 * thresholds tuple.
	 */
	public static final MetricReference SESSION_STORAGE_MAX_QUEUE_SATURATION =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Saturation of Session Storage Queue", MetricDisplayNames.DTD_SERVER_STORAGE_QUEUE_SATURATION)
					.unit(Unit.percent).type(MetricInterface.Type.runtime).thresholds(90.0, Double.NaN, Double.NaN, 80.0).aggregation(AggrType.max).isSum(false).description(MetricDescriptions.DTD_SERVER_STORAGE_QUEUE_SATURATION)
                    .rateSupport(RateSupport.all)
					.build();


	/**
	 * This follows the same pattern as the session storage queue pair above: size averaged with
	 * Unit.number, saturation maxed in percent. Keep the two pairs consistent.
	 */
	public static final MetricReference SESSION_STORAGE_MAX_VISIT_QUEUE_SIZE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Size of Session Storage Visit Queue", MetricDisplayNames.DTD_SERVER_STORAGE_VISIT_QUEUE_SIZE)
					.unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_STORAGE_VISIT_QUEUE_SIZE)
                    .rateSupport(RateSupport.all)
					.build();

	/**
	 * The saturation half of the visit-queue pair uses the same thresholds and max aggregation as
	 * the other saturation metrics.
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
	 * The session storage timing metrics use RateSupport.none, unlike the queue metrics above,
	 * which use RateSupport.all.
	 */
	public static final MetricReference SESSION_STORAGE_VISIT_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Visit writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_VISIT_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_VISIT_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	public static final MetricReference SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Visit update writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_VISIT_UPDATE_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * This is a percent value like the saturation metrics, but it is averaged and has no
	 * thresholds.
	 */
	public static final MetricReference SESSION_STORAGE_UTILIZATION =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Percentage of time spent writing sessions", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_UTILIZATION)
					.unit(Unit.percent).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_UTILIZATION)
                    .rateSupport(RateSupport.none)
					.build();

	public static final MetricReference SESSION_STORAGE_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Session writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	public static final MetricReference SESSION_STORAGE_PUREPATH_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - PurePath writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_PUREPATH_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	public static final MetricReference SESSION_STORAGE_SINGLE_PUREPATH_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Writing time of a single PurePath", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_SINGLE_PUREPATH_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_SINGLE_PUREPATH_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	public static final MetricReference SESSION_STORAGE_TIMESERIES_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Measurements writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_TIMESERIES_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	public static final MetricReference SESSION_STORAGE_INCIDENT_WRITING_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "Session storage - Incident writing time", MetricDisplayNames.DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_SESSION_STORAGE_INCIDENT_WRITING_TIME)
                    .rateSupport(RateSupport.none)
					.build();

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
	 * Age is in milliseconds and averaged over samples, not maxed.
	 */
	public static final MetricReference ANALYSISCACHE_OLDEST_ENTRY_AGE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Age", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_OLDEST_ENTRY_AGE)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_OLDEST_ENTRY_AGE)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * Hits and misses share unit, aggregation and rate support, so their series stay directly
	 * comparable. Change both together.
	 */
	public static final MetricReference ANALYSISCACHE_CACHE_HITS =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Hits", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_HITS)
					.unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_HITS)
                    .rateSupport(RateSupport.none)
					.build();

	public static final MetricReference ANALYSISCACHE_CACHE_MISSES =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Misses", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_MISSES)
					.unit(Unit.number).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_MISSES)
                    .rateSupport(RateSupport.none)
					.build();

	public static final MetricReference ANALYSISCACHE_ACCESS_TIME =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Access Time", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_ACCESS_TIME)
					.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_ACCESS_TIME)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * allowSplits(true) is set only on this metric and the two after it, the "by ..." metrics.
	 * Every other definition here leaves it at the builder's default.
	 */
	public static final MetricReference ANALYSISCACHE_CACHE_SIZE_BY_ANALYZER_CONFIGURATION = SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Size by Analyzer Configuration", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_CACHE_SIZE_BY_ANALYZER_CONFIGURATION)
			.unit(Unit.bytes).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_CACHE_SIZE_BY_ANALYZER_CONFIGURATION)
            .rateSupport(RateSupport.none).allowSplits(true).build();

	public static final MetricReference ANALYSISCACHE_CACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE = SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache session read time by SystemProfile", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE)
			.unit(Unit.ms).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE)
            .rateSupport(RateSupport.none).allowSplits(true).build();

	/**
	 * Uses Unit.s, while the read-time metric above it uses Unit.ms. Values fed to this metric
	 * must be in seconds: a skip of 1500 ms is reported as 1.5.
	 */
	public static final MetricReference ANALYSISCACHE_CACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE = SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache session skip time by SystemProfile", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE)
			.unit(Unit.s).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE)
            .rateSupport(RateSupport.none).allowSplits(true).build();

	/**
	 * The frontend queue metrics are attached to SelfMonitoringInstance.FrontendServer. Their
	 * backend counterparts from line 202 use SelfMonitoringInstance.Server.
	 */
	public static final MetricReference ANALYSISCACHE_FRONTEND_QUEUE_SATURATION =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Queue Saturation (Frontend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_SATURATION)
					.unit(Unit.percent).type(MetricInterface.Type.runtime).thresholds(90.0, Double.NaN, Double.NaN, 80.0).aggregation(AggrType.max).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_SATURATION).rateSupport(RateSupport.none)
					.build();

	/**
	 * Queue weight and executor queue size use Unit.count, whereas the other queue sizes in this
	 * file use Unit.number.
	 */
	public static final MetricReference ANALYSISCACHE_FRONTEND_QUEUE_WEIGHT =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Queue Weight (Frontend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_WEIGHT)
					.unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_FRONTEND_CACHE_QUEUE_WEIGHT)
                    .rateSupport(RateSupport.none)
					.build();

	public static final MetricReference ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.FrontendServer, "AnalysisCache Executor Queue Size (Frontend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE)
					.unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_FRONTEND_EXECUTOR_QUEUE_SIZE)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * This is the backend variant, registered on SelfMonitoringInstance.Server instead of
	 * FrontendServer. It keeps the frontend variant's unit, thresholds and max aggregation.
	 */
	public static final MetricReference ANALYSISCACHE_BACKEND_QUEUE_SATURATION =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "AnalysisCache Queue Saturation (Backend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_SATURATION)
					.unit(Unit.percent).type(MetricInterface.Type.runtime).thresholds(90.0, Double.NaN, Double.NaN, 80.0).aggregation(AggrType.max).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_SATURATION).rateSupport(RateSupport.none)
					.build();

	/**
	 * This matches the frontend weight metric in unit and aggregation and differs only in instance
	 * and names.
	 */
	public static final MetricReference ANALYSISCACHE_BACKEND_QUEUE_WEIGHT =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "AnalysisCache Queue Weight (Backend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_WEIGHT)
					.unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_BACKEND_CACHE_QUEUE_WEIGHT)
                    .rateSupport(RateSupport.none)
					.build();

	/**
	 * This matches the frontend executor-queue metric in unit and aggregation and differs only in
	 * instance and names.
	 */
	public static final MetricReference ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE =
			SelfMonitoringMeasureFactory.builder(SelfMonitoringInstance.Server, "AnalysisCache Executor Queue Size (Backend)", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE)
					.unit(Unit.count).type(MetricInterface.Type.runtime).aggregation(AggrType.avg).isSum(false).description(MetricDescriptions.DTD_SERVER_ANALYSISCACHE_BACKEND_EXECUTOR_QUEUE_SIZE).rateSupport(RateSupport.none)
					.build();
}
