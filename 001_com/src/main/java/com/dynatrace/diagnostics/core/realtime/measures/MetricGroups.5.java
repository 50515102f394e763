package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.MetricDescriptions;
import com.dynatrace.diagnostics.core.realtime.MetricDisplayNames;
import com.dynatrace.diagnostics.core.realtime.MetricGroupDisplayNames;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.types.purepath.BaselineTestMethod;
import com.dynatrace.diagnostics.types.purepath.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import java.util.Map;

// Factory methods that build the end-user page action, streaming media and tier subpath metric groups.
public class MetricGroups {

	private static boolean enabled = true;

	/**
	 * Builds the "Page Actions" group with 29 metrics, each passed to addMetric together with the
	 * same map, and returns a new group on every call. All metrics here are of Type.metric, use
	 * BaselineTestMethod.NONE and are bound to EndUserPageActionMeasure; a new metric copied from
	 * its neighbours should keep those three unless there is a reason to differ.
	 */
	public static MetricGroupReferenceInterface createEndUserPageActionMetricGroup(final Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// The plain string is the group's name and the constant is its display name. Each call
		// creates its own MetricGroup, so groups from separate calls share no state except the map
		// passed in.
		MetricGroupReference group = new MetricGroupReference("Page Actions", MetricGroupDisplayNames.METRICGROUP_ENDUSER_PAGEACTION, new MetricGroup());
		final Metric apdexMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_APDEX,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		// Rate support is set before addMetric, so the metric is fully configured when it is
		// registered. Every metric in this class follows that order.
		apdexMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, apdexMetric, "Apdex", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_APDEX);

		// This one takes its description and display name from the USER_ACTION_* constants, not
		// the ENDUSER_PAGEACTION_* ones, even though it belongs to the page action group.
		final Metric userActionsMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.USER_ACTION_METRIC_COUNT,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		userActionsMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, userActionsMetric, "User Action Count", MetricDisplayNames.USER_ACTION_METRIC_COUNT);

		final Metric clientTimeMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_PAGEACTION_METRIC_CLIENT_TIME,
				EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		clientTimeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, clientTimeMetric, "Client Time", MetricDisplayNames.ENDUSER_PAGEACTION_METRIC_CLIENT_TIME);

		// The name "Count" is also used in the tier subpath group. Anything that resolves these
		// names must also know which group it is in.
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

		// Unlike the other page action counts, which use AggrType.sum, this count uses
		// AggrType.last. It is not added up like its neighbours.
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

		// The third party and CDN counts use Unit.count, while the other page action counts use
		// Unit.number. Match whichever unit the metric's consumers expect when adding a similar
		// count.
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

		// This is the only page action metric with AggrType.count. Its aggregation differs from
		// the sum used by the other counts, though its unit is Unit.number like theirs.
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
	 * Builds the "Streaming Media" group with eight metrics bound to EndUserStreamingMediaMeasure.
	 * Durations here are in seconds (Unit.s), whereas the page action times use Unit.ms.
	 */
	public static MetricGroupReferenceInterface createEndUserStreamingMediaMetricGroup(final Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		MetricGroupReference group = new MetricGroupReference("Streaming Media", MetricGroupDisplayNames.METRICGROUP_ENDUSER_STREAMING_MEDIA, new MetricGroup());
		// The stream count is aggregated with AggrType.count and Unit.count, unlike the page
		// action counts, which mostly use sum and Unit.number.
		final Metric streamingCountMetric = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.count, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_COUNT,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingCountMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingCountMetric, "Media Stream - Count", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_COUNT);

		// The stream length uses AggrType.last, while play time and rebuffer time use avg. The
		// length is therefore not averaged like the other durations.
		final Metric streamingLengthMetric = new Metric(Unit.s, MetricInterface.Type.metric, AggrType.last, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_DURATION,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingLengthMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingLengthMetric, "Media Stream - Length", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_DURATION);

		final Metric streamingPlayTimeMetric = new Metric(Unit.s, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_PLAYTIME,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingPlayTimeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingPlayTimeMetric, "Media Stream - Play Time", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_PLAYTIME);

		// Viewed percentage and rebuffer ratio use Unit.percent.
		final Metric streamingViewedPercentageMetric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_VIEWED_PERCENTAGE,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingViewedPercentageMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingViewedPercentageMetric, "Media Stream - Viewed Percentage", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_VIEWED_PERCENTAGE);

		final Metric streamingBufferTimeMetric = new Metric(Unit.s, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_TIME,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingBufferTimeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingBufferTimeMetric, "Media Stream - Rebuffer Time", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_TIME);

		// Rebuffer events carry Unit.count but are aggregated with avg, not sum.
		final Metric streamingBufferEventsMetric = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_EVENTS,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingBufferEventsMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingBufferEventsMetric, "Media Stream - Rebuffer Events", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_EVENTS);

		final Metric streamingBufferRatioMetric = new Metric(Unit.percent, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_RATIO,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingBufferRatioMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingBufferRatioMetric, "Media Stream - Rebuffer Ratio", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_BUFFER_RATIO);

		// The play ratio uses Unit.number rather than Unit.percent like the rebuffer ratio.
		// Changing it alters the unit every consumer of this metric receives.
		final Metric streamingPlayRatioMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.avg, false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_PLAY_RATIO,
				EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		streamingPlayRatioMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, streamingPlayRatioMetric, "Media Stream - Play Ratio", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_PLAY_RATIO);

		return group;
	}

	/**
	 * Builds the "Tier Subpaths" group with two metrics bound to TierSubPathMeasure. Both use
	 * AggrType.sum.
	 */
	public static MetricGroupReferenceInterface createTierSubPathMetricGroup(final Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		MetricGroupReference group = new MetricGroupReference("Tier Subpaths", MetricGroupDisplayNames.METRICGROUP_TIER_SUBPATH, new MetricGroup());
		final Metric countMetric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.TIER_SUBPATH_COUNT_METRIC, TierSubPathMeasure.class, BaselineTestMethod.NONE);
		countMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, countMetric, "Count", MetricDisplayNames.TIER_SUBPATH_COUNT_METRIC);

		// Time is summed here, not averaged as the page action times are. It uses the same
		// Unit.ms, so only the aggregation distinguishes the two.
		final Metric timeMetric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.TIER_SUBPATH_TIME_METRIC, TierSubPathMeasure.class, BaselineTestMethod.NONE);
		timeMetric.setRateSupport(RateSupport.all);
		addMetric(map, group, timeMetric, "Time", MetricDisplayNames.TIER_SUBPATH_TIME_METRIC);

		return group;
	}
}
