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
 * Some functions to create {@link MetricGroup}s and the embedded {@link Metric}s
 */
public class MetricGroups {

    /**
     * Passed as the last argument to every addMetricToGroup call. Because it is static, a change
     * to it applies to every group built afterwards, across all factory methods.
     */
    private static boolean enabled = true;

    /**
     * Builds the API breakdown group: four millisecond totals, all summed, none with rate support,
     * and all split by default at application level. Each call creates a new group and new
     * metrics; only the pool is shared between calls.
     */
    public static MetricGroupReferenceInterface createApiMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        // The literal is the group's name, and the constant supplies its display name separately.
        final MetricGroupReference group = new MetricGroupReference("API Breakdown", MetricGroupDisplayNames.METRICGROUP_API, new MetricGroup());

        // The variable is reassigned to a new Metric for each entry, so settings made on one
        // metric never carry over to the next.
        Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.API_BREAKDOWN_METRIC_TIME, ApiMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        // The API group is the only one using APPLICATION_DEFAULT_YES; the other groups use the
        // APPLICATION_AGENT variants.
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
     * Builds the remoting group. Neither metric gets splitting defaults, so both are added through
     * addMetric.
     */
    public static MetricGroupReferenceInterface createRmiMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        final MetricGroupReference group = new MetricGroupReference("Remoting", MetricGroupDisplayNames.METRICGROUP_REMOTING, new MetricGroup());

        Metric metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.REMOTING_METRIC_TIME, MethodMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        // Throughout this class, a metric given splitting defaults is added with addMetricToGroup
        // and the enabled flag, and every other metric is added with addMetric. Keep that pairing
        // when adding a metric.
        addMetric(metricReferencePool, group, metric, "Time", MetricDisplayNames.REMOTING_METRIC_TIME);

        metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.REMOTING_METRIC_COUNT, MethodMeasure.class,
                BaselineTestMethod.NONE);
        // Counts and byte totals get RateSupport.all, while time totals get RateSupport.none.
        metric.setRateSupport(RateSupport.all);
        addMetric(metricReferencePool, group, metric, "Count", MetricDisplayNames.REMOTING_METRIC_COUNT);

        return group;
    }

    /**
     * Builds the database group. Only total time and the two counts are split by default; the CPU
     * and preparation times are not.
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
        addMetric(metricReferencePool, group, metric, "CPU Time", MetricDisplayNames.JDBC_METRIC_CPU_TIME);

        metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JDBC_METRIC_PREPARE_TIME, JdbcMeasure.class, BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricReferencePool, group, metric, "Preparation Time", MetricDisplayNames.JDBC_METRIC_PREPARE_TIME);

        metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.sum, false, MetricDescriptions.JDBC_METRIC_PREPARE_CPU_TIME, JdbcMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricReferencePool, group, metric, "Preparation CPU Time", MetricDisplayNames.JDBC_METRIC_PREPARE_CPU_TIME);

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
     * Builds the web request group. Time is split by default at application level, while the count
     * and byte totals use BOTH_NO.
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
        // Count is set up differently from Time in this group: BOTH_NO instead of APPLICATION_YES.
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

        // Aggregated with count rather than sum. Three responses with codes 200, 404 and 500 give
        // 3, while a sum would give 1104, which has no meaning as a status.
        metric = new Metric(Unit.number, MetricInterface.Type.metric, AggrType.count, false, MetricDescriptions.WEBSERVER_METRIC_STATUS, WebrequestMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        addMetric(metricReferencePool, group, metric, "HTTP Response Status Code", MetricDisplayNames.WEBSERVER_METRIC_STATUS);

        // This is the only metric here aggregated by max, so it reports the largest value rather
        // than a total. It has no rate and no splitting defaults. Its name must stay distinct from
        // the "Time" metric in the same group.
        metric = new Metric(Unit.ms, MetricInterface.Type.metric, AggrType.max, false, MetricDescriptions.WEBREQUEST_METRIC_RESPONSE_TIME, WebrequestMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.none);
        addMetric(metricReferencePool, group, metric, "Web Requests - Response Time", MetricDisplayNames.WEBREQUEST_METRIC_RESPONSE_TIME);

        return group;
    }

    /**
     * Builds the web service group. It follows the web request pattern but has no status code or
     * response time metric.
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
     * Builds the exception group with a single count.
     */
    public static MetricGroupReferenceInterface createExceptionMetricGroup(Map<MetricReferenceInterface, MetricReferenceInterface> metricReferencePool) {
        final MetricGroupReference group = new MetricGroupReference("Exceptions", MetricGroupDisplayNames.METRICGROUP_EXCEPTION, new MetricGroup());

        // Typed as event, not metric, like the logging count; every other group uses metric.
        Metric metric = new Metric(Unit.number, MetricInterface.Type.event, AggrType.sum, false, MetricDescriptions.EXCEPTION_METRIC_COUNT, ExceptionMeasure.class,
                BaselineTestMethod.NONE);
        metric.setRateSupport(RateSupport.all);
        SplittingDefaultsUtil.enableSplitting(metric, SplittingDefaultsUtil.SPLITTSETTING.APPLICATION_AGENT_DEFAULT_APPLICATION_YES);
        addMetricToGroup(metricReferencePool, group, metric, "Count", MetricDisplayNames.EXCEPTION_METRIC_COUNT, enabled);

        return group;
    }

    /**
     * Builds the logging group with a single event count, set up the same way as the exception
     * count.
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

}
