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
import com.dynatrace.diagnostics.util.ui.RgbColor;
import java.util.Map;

/**
 *
 * Helper class that creates all MetricGroupReferences/Metrics
 *
 */
public class MetricGroups {

	/**
	 * Passed as the last argument of every addMetricToGroup call in
	 * createErrorDetectionMetricGroup. Nothing in this class assigns it after initialization, so
	 * all four Error Detection metrics receive true, and changing it here changes all four
	 * together.
	 */
	private static boolean enabled = true;

	/*** END USER METRIC GROUPS ***/

	public static MetricGroupReferenceInterface createEndUserVisitsMetricGroup (Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		// Each call builds a new group object, so calling twice gives two separate groups. The
		// caller's map is handed to every addMetric call in this method. The literal is the group
		// name; the display text comes from MetricGroupDisplayNames, so the two change
		// independently.
		MetricGroupReference metricGroup = new MetricGroupReference("Visits", // metric group name
				MetricGroupDisplayNames.METRICGROUP_ENDUSER_VISITS, // display name
				new MetricGroup());

		// Every metric in this group uses EndUserVisitMeasure and BaselineTestMethod.NONE; only
		// unit and aggregation differ. Concurrent visits and duration use max, visit count uses
		// count, bounces, crashes and conversions use sum, and the rest use avg.
		Metric metric1 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.max, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISITS_CONCURRENT, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		// Every metric in this class is given RateSupport.all before it is added. A metric that
		// needs a different value must set it here, at its own call.
		metric1.setRateSupport(RateSupport.all);
		// The literal is the metric name, separate from the display-name constant. In this class,
		// names repeat only across groups, never within one. "Count", "Total execution time",
		// "Number of activities" and "Total active time" each appear in two groups.
		addMetric(map, metricGroup, metric1, "Concurrent Visits", MetricDisplayNames.ENDUSER_VISITS_CONCURRENT);

		Metric metric2 = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.max, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_DURATION, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric2.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric2, "Visit Duration", MetricDisplayNames.ENDUSER_VISIT_DURATION);

		Metric metric3 = new Metric(Unit.count, MetricInterface.Type.metric, AggrType.count, false, // unit, type, aggr
				MetricDescriptions.ENDUSER_VISIT_COUNT, // description
				EndUserVisitMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		metric3.setRateSupport(RateSupport.all);
		addMetric(map, metricGroup, metric3, "Visit Count", MetricDisplayNames.ENDUSER_VISIT_COUNT);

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
		// A single-metric group whose error count uses count aggregation. The PHP Errors and
		// Browser Errors groups have the same shape, each with its own measure class.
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

	/**
	 * Compilation time is summed. The millisecond metrics of the browser performance groups all
	 * use avg instead.
	 */
	public static MetricGroupReferenceInterface createPhpMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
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

	/**
	 * Each Browser Performance group binds all of its metrics to one measure class of its own. The
	 * generic, JavaScript, network, rendering and server groups each use a different class.
	 */
	public static MetricGroupReferenceInterface createBrowserPerformanceGeneralMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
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

	/**
	 * All four metrics here use avg, including the counts. Each count is therefore averaged over
	 * samples rather than totalled.
	 */
	public static MetricGroupReferenceInterface createBrowserPerformanceJavaScriptMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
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

		// The only metric in this class with Unit.bytes. The other sizes and counts in this group
		// use Unit.count.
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

		// This group reuses the metric names "Total execution time" and "Number of activities"
		// from the JavaScript group. Only the group and the measure class differ.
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
		// Violations are summed as a plain number with no baseline test. The metric name "Count"
		// is shared with the Browser Errors group.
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

	public static MetricGroupReferenceInterface createErrorDetectionMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> map) {
		MetricGroupReference metricGroup = new MetricGroupReference("Error Detection", // metric group name
				MetricGroupDisplayNames.METRICGROUP_ERROR_DETECTION, // display name
				new MetricGroup());

		// One color instance is shared by all four Error Detection metrics, so they all carry the
		// same color. Giving one metric its own color needs a separate RgbColor, not a change to
		// this one.
		RgbColor color = RgbColor.createInstance(0xCD, 0x19, 0x19);
		/* failed transaction percentage */
		Metric metric1 = new Metric(Unit.percent, MetricInterface.Type.value, AggrType.avg, false, // unit, type, aggr
				MetricDescriptions.ERROR_DETECTION_METRIC_FAILED_TRANSACTION_PERCENTAGE, // description
				ErrorDetectionMeasure.class, BaselineTestMethod.NONE); // measure class, test method
		// The percentages in this group are averaged, not summed. Two samples of 10% and 30% give
		// 20%, while a sum would report 40%.
		metric1.setRateSupport(RateSupport.all);
		metric1.setRgbColor(color);
		// All four Error Detection metrics get the same splitting setting. Metrics in the other
		// groups of this class never call enableSplitting.
		SplittingDefaultsUtil.enableSplitting(metric1, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
		// Error Detection metrics go through addMetricToGroup with the enabled flag, while every
		// other group in this class uses addMetric without one. All setters on a metric run before
		// it is added, and that order is kept throughout the class.
		addMetricToGroup(map, metricGroup, metric1, "Failed Transaction Percentage", MetricDisplayNames.ERROR_DETECTION_METRIC_FAILED_TRANSACTION_PERCENTAGE, enabled);

		/* failed transaction count */
		Metric metric2 = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, // unit, type, aggr
				MetricDescriptions.ERROR_DETECTION_METRIC_FAILED_TRANSACTION_COUNT, // description
				ErrorDetectionMeasure.class, BaselineTestMethod.BINOM); // measure class, test method
		// This count is built with BaselineTestMethod.BINOM, type metric and sum aggregation,
		// unlike the percentage before it. In this class only the two failed counts use a test
		// method other than NONE. The percentages paired with them use type value, avg and NONE.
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

}
