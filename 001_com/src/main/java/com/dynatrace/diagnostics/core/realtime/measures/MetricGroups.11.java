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

/**
 * Static factory for metric group references. Nothing is cached here: each call builds a new group
 * and new Metric objects, so two calls give two distinct groups.
 */
public class MetricGroups {

	/** Enabled flag. */
	private static boolean enabled = true;

	/**
	 * Builds the grouping-values metric group: one MetricGroupReference holding value metrics for
	 * method, web request, messaging, end-user page action, visit, streaming media, mobile action,
	 * web service, mainframe and custom business transaction measures. The converter map is passed
	 * on to every addMetric call together with the group. This method never reads, checks or
	 * replaces the map itself, so the handling of a null or empty map is left to addMetric.
	 */
	public static MetricGroupReferenceInterface createTransactionGroupMetricGroup(
				Map<MetricReferenceInterface, MetricReferenceInterface> metricGroupReferenceConverters) {
		// The group name is a literal and the display name comes from MetricGroupDisplayNames.
		// Every metric below follows the same split: a literal name plus a MetricDisplayNames
		// constant, both passed to addMetric.
		MetricGroupReference transactionGroupMetricGroup = new MetricGroupReference("Business Transaction Evaluation/Filter/Grouping Values", MetricGroupDisplayNames.METRICGROUP_BTM_GROUP_DISPLAY, new MetricGroup());

		// Every block below has the same three steps: build the Metric, set its rate support, then
		// register it with addMetric. Rate support is set before addMetric, so the metric is fully
		// configured before it is handed over; keep that order when adding entries. Unit.number,
		// the false flag and BaselineTestMethod.NONE are shared by every entry. Type.value is
		// shared by all but two entries, and only two entries use the longer constructor.
		Metric methodMetricArgValue = new Metric(Unit.number, MetricInterface.Type.value, AggrType.sum, false,
			MetricDescriptions.METHOD_METRIC_ARGVALUE, MethodMeasure.class,
			BaselineTestMethod.NONE);
		// RateSupport.none goes with MetricInterface.Type.value throughout this method. Only the
		// two Type.metric entries use RateSupport.all.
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

		// From here the web request entries use AggrType.avg, while the method entries above use
		// AggrType.sum. Aggregation is set per entry, not per measure class, so copy it from the
		// entry being imitated rather than assuming one per measure.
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

		// Messaging uses JmsMeasure with avg aggregation, like the web request entries.
		Metric jmsMetricDestination = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.JMS_METRIC_DESTINATION, JmsMeasure.class,
			BaselineTestMethod.NONE);
		jmsMetricDestination.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, jmsMetricDestination,
			"Messaging - Destination", MetricDisplayNames.JMS_METRIC_DESTINATION);

		// Page action entries use EndUserPageActionMeasure. Most use avg, but the hotspot entries
		// further down use sum.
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

		// This is one of only two entries built with MetricInterface.Type.metric instead of
		// Type.value. In both of them it is paired with RateSupport.all, while every Type.value
		// entry has RateSupport.none. If either setting is edited, keep the pair matched.
		Metric metricPageActionPerceivedRenderTimeImage = new Metric(Unit.number, MetricInterface.Type.metric,
			AggrType.avg, false, MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_PERCEIVED_RENDER_TIME_SLOWEST_IMAGE,
			EndUserPageActionMeasure.class, BaselineTestMethod.NONE);
		metricPageActionPerceivedRenderTimeImage.setRateSupport(RateSupport.all);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricPageActionPerceivedRenderTimeImage,
			"Slowest Image", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_PERCEIVED_RENDER_TIME_SLOWEST_IMAGE);

		// This is the second Type.metric entry. It keeps the same Type.metric and RateSupport.all
		// pairing as the slowest-image entry above.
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

		// This uses AggrType.sum although most EndUserPageActionMeasure entries use avg. The CDN
		// hotspot entry below also uses sum.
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

		// The visit entries start here with EndUserVisitMeasure and avg aggregation.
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

		// The streaming media URI is the only entry using EndUserStreamingMediaMeasure.
		Metric metricStreamingMediaUri = new Metric(Unit.number, MetricInterface.Type.value, AggrType.avg,
			false, MetricDescriptions.ENDUSER_STREAMING_MEDIA_METRIC_URI,
			EndUserStreamingMediaMeasure.class, BaselineTestMethod.NONE);
		metricStreamingMediaUri.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricStreamingMediaUri,
			"Media Stream - URI", MetricDisplayNames.ENDUSER_STREAMING_MEDIA_METRIC_URI);

		// Both mobile action entries use MobileActionMeasure with avg aggregation.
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

		// The web service entries switch back to AggrType.sum, like the method entries at the top.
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

		// This uses the longer Metric constructor. It takes four extra boolean arguments, all
		// true, between the measure class and the baseline method. Only this entry and the custom
		// business transaction value below use it. The four flags are positional, so their order
		// must follow that constructor's signature.
		Metric metricAdkString = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.ENDUSER_BT_PAGEACTION_METRIC_ADK_STRING, EndUserPageActionMeasure.class, true, true,
			true, true, BaselineTestMethod.NONE);
		metricAdkString.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricAdkString,
			"JavaScript ADK String value", MetricDisplayNames.ENDUSER_BT_PAGEACTION_METRIC_ADK_STRING);

		// This uses the same longer constructor and four true flags as the ADK string entry above,
		// but with BtValueMeasure as the measure class.
		Metric metricBusinessTransactionString = new Metric(Unit.number, MetricInterface.Type.value,
			AggrType.avg, false, MetricDescriptions.BT_VALUE_METRIC,
			BtValueMeasure.class, true, true, true, true, BaselineTestMethod.NONE);
		metricBusinessTransactionString.setRateSupport(RateSupport.none);
		addMetric(metricGroupReferenceConverters, transactionGroupMetricGroup, metricBusinessTransactionString,
			"Custom Business Transaction Value", MetricDisplayNames.BT_VALUE_METRIC);

		// The IMS transaction and IMS application entries each have their own measure class. The
		// CICS entry above has a transaction entry only.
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

		// The object returned is the same one passed to every addMetric call above; no copy is
		// made here.
		return transactionGroupMetricGroup;
	}
}
