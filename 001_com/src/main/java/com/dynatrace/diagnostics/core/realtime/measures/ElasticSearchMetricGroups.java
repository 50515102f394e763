/*
 * Defines twelve self-monitoring metric references for an Elasticsearch connector, six bound to
 * the Server instance and six mirroring them on the FrontendServer instance. Each constant is
 * built once, during class initialization, through the SelfMonitoringMeasureFactory builder chain
 * and is then shared as a package-visible static field. Within each group, request counts, errors
 * and skipped items use sum aggregation with calculateDelta(true). Request size, request duration
 * and queue size use max aggregation and make no calculateDelta call. All twelve are runtime
 * metrics with isSum(false) and RateSupport.none.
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

/**
 * Abstract with a private constructor, so code outside this class can neither instantiate nor
 * subclass it; it is reached only through its static fields.
 */
public abstract class ElasticSearchMetricGroups {

	private ElasticSearchMetricGroups() { }

	/**
	 * Backend request count: Unit.count with sum aggregation and calculateDelta(true), the same
	 * aggregation and delta pair used by the errors and skipped-items metrics in this group.
	 */
	static final MetricReference numberOfRequestsBackend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.Server, "ElasticsearchConnectorNumberOfRequestsBackend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_BACKEND)
		.unit(Unit.count)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.sum)
		.isSum(false)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_BACKEND)
		.rateSupport(RateSupport.none)
		.calculateDelta(true)
		.build();

	/**
	 * Backend errors use Unit.number instead of count and add a thresholds call with 1.0 as the
	 * first argument and NaN for the other three. skippedItemsBackend and both frontend
	 * counterparts pass exactly the same four values.
	 */
	static final MetricReference errorsBackend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.Server, "ElasticsearchConnectorErrorsBackend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_ERRORS_BACKEND)
		.unit(Unit.number)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.sum)
		.isSum(false)
		.thresholds(1.0, Double.NaN, Double.NaN, Double.NaN)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_ERRORS_BACKEND)
		.rateSupport(RateSupport.none)
		.calculateDelta(true)
		.build();

	/**
	 * Configured like errorsBackend apart from its id, display-name and description constants.
	 */
	static final MetricReference skippedItemsBackend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.Server, "ElasticsearchConnectorSkippedItemsBackend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_BACKEND)
		.unit(Unit.number)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.sum)
		.isSum(false)
		.thresholds(1.0, Double.NaN, Double.NaN, Double.NaN)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_BACKEND)
		.rateSupport(RateSupport.none)
		.calculateDelta(true)
		.build();

	/**
	 * Largest backend request size in bytes. Max aggregation keeps the peak sample rather than
	 * adding samples together, and this chain makes no calculateDelta call.
	 */
	static final MetricReference maxRequestSizeBackend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.Server, "ElasticsearchConnectorMaxRequestSizeBackend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_BACKEND)
		.unit(Unit.bytes)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.max)
		.isSum(false)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_BACKEND)
		.rateSupport(RateSupport.none)
		.build();

	/**
	 * Largest backend request duration in milliseconds, max-aggregated like the request size.
	 */
	static final MetricReference maxRequestDurationBackend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.Server, "ElasticsearchConnectorMaxRequestDurationBackend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_BACKEND)
		.unit(Unit.ms)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.max)
		.isSum(false)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_BACKEND)
		.rateSupport(RateSupport.none)
		.build();

	/**
	 * Uses Unit.count like the request counter but, unlike it, is aggregated with max and makes no
	 * calculateDelta call.
	 */
	static final MetricReference queueSizeBackend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.Server, "ElasticsearchConnectorQueueSizeBackend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_BACKEND)
		.unit(Unit.count)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.max)
		.isSum(false)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_BACKEND)
		.rateSupport(RateSupport.none)
		.build();

	/**
	 * Frontend group: each metric repeats its backend counterpart's unit, aggregation and delta
	 * settings. It is bound to SelfMonitoringInstance.FrontendServer and uses its own id, display
	 * name and description.
	 */
	static final MetricReference numberOfRequestsFrontend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.FrontendServer, "ElasticsearchConnectorNumberOfRequestsFrontend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_FRONTEND)
		.unit(Unit.count)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.sum)
		.isSum(false)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_NUMBER_OF_REQUESTS_FRONTEND)
		.rateSupport(RateSupport.none)
		.calculateDelta(true)
		.build();

	/**
	 * Same settings as errorsBackend; thresholds is called before isSum here, the only difference
	 * in call order among the twelve builder chains.
	 */
	static final MetricReference errorsFrontend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.FrontendServer, "ElasticsearchConnectorErrorsFrontend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_ERRORS_FRONTEND)
		.unit(Unit.number)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.sum)
		.thresholds(1.0, Double.NaN, Double.NaN, Double.NaN)
		.isSum(false)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_ERRORS_FRONTEND)
		.rateSupport(RateSupport.none)
		.calculateDelta(true)
		.build();

	/**
	 * Mirrors skippedItemsBackend, including the 1.0/NaN threshold arguments.
	 */
	static final MetricReference skippedItemsFrontend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.FrontendServer, "ElasticsearchConnectorSkippedItemsFrontend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_FRONTEND)
		.unit(Unit.number)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.sum)
		.isSum(false)
		.thresholds(1.0, Double.NaN, Double.NaN, Double.NaN)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_SKIPPED_ITEMS_FRONTEND)
		.rateSupport(RateSupport.none)
		.calculateDelta(true)
		.build();

	/**
	 * Frontend peak request size in bytes, max-aggregated with no delta calculation.
	 */
	static final MetricReference maxRequestSizeFrontend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.FrontendServer, "ElasticsearchConnectorMaxRequestSizeFrontend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_FRONTEND)
		.unit(Unit.bytes)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.max)
		.isSum(false)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_SIZE_FRONTEND)
		.rateSupport(RateSupport.none)
		.build();

	/**
	 * Frontend peak request duration in milliseconds.
	 */
	static final MetricReference maxRequestDurationFrontend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.FrontendServer, "ElasticsearchConnectorMaxRequestDurationFrontend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_FRONTEND)
		.unit(Unit.ms)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.max)
		.isSum(false)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_MAXIMUM_REQUEST_DURATION_FRONTEND)
		.rateSupport(RateSupport.none)
		.build();

	/**
	 * Last of the twelve initializers, max-aggregated like queueSizeBackend.
	 */
	static final MetricReference queueSizeFrontend = SelfMonitoringMeasureFactory.builder(
		SelfMonitoringInstance.FrontendServer, "ElasticsearchConnectorQueueSizeFrontend", MetricDisplayNames.DTD_SERVER_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_FRONTEND)
		.unit(Unit.count)
		.type(MetricInterface.Type.runtime)
		.aggregation(AggrType.max)
		.isSum(false)
		.description(MetricDescriptions.DTD_SERVER_ELASTICSEARCHCONNECTOR_QUEUE_SIZE_FRONTEND)
		.rateSupport(RateSupport.none)
		.build();

}
