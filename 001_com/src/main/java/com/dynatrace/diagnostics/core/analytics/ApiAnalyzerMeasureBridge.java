/*
 * Maps analyzer records to default measures of the "API Breakdown" metric group. An ApiRecord
 * supplies its own API name; any other record is offered to a fixed, ordered list of analyzer
 * bridges, each paired with a provider that yields that record's API name, either a constant or
 * one read from the record. The first accepting bridge with a non-null API decides, and one
 * measure reference is built per metric of the group for that API.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ApiAnalyzerMeasureBridge implements AnalyzerMeasureBridge {

    /**
     * Order matters: getDefaultMeasures uses the first bridge that accepts a record and yields a
     * non-null API.
     */
    private static final List<Tuple<AnalyzerMeasureBridge, ApiProvider>> BRIDGES;

    static {
        final List<Tuple<AnalyzerMeasureBridge, ApiProvider>> bridges = Arrays.asList(
            bridgeWithApiProvider(new MethodCallAnalyzerMeasureBridge(), new ApiProvider() {
                @Override
                public String getApi(Record record) {
                    // Only method call records yield an API here; any other record accepted by
                    // this bridge gives null, and the search moves on.
                    if(record instanceof MethodCallRecord) {
                        return ((MethodCallRecord) record).getMostSignificantApi();
                    }
                    return null;
                }
            }),
            bridgeWithApiName(new EJBAnalyzerMeasureBridge(), "EJB"),
            bridgeWithApiName(new ExceptionAnalyzerMeasureBridge(), "Exception"),
            bridgeWithApiName(new DatabaseAnalyzerMeasureBridge(), "JDBC"),
            bridgeWithApiName(new JMSAnalyzerMeasureBridge(), "JMS"),
            bridgeWithApiName(new JNDIAnalyzerMeasureBridge(), "JNDI"),
            bridgeWithApiProvider(new LoggingAnalyzerMeasureBridge(), new ApiProvider() {
                @Override
                public String getApi(Record record) {
                    // The cast assumes the paired logging bridge accepts only LoggingRecord
                    // instances; the API is then derived from the logging class name.
                    String className = ((LoggingRecord) record).getClassName();
                    return LoggingSeverityHelper.getAPI(className);
                }
            }),
            bridgeWithApiName(new WebrequestAnalyzerMeasureBridge(), "Servlet"),
            bridgeWithApiName(new WebServiceAnalyzerMeasureBridge(), "Java Web Services"),
            bridgeWithApiName(new RemotingAnalyzerMeasureBridge(), "RMI"),
            bridgeWithApiName(new GUIControlAnalyzerMeasureBridge(), ".NET WinForms")
        );

        BRIDGES = Collections.unmodifiableList(bridges);
    }

    @Override
    public Collection<MeasureReference<?>> getDefaultMeasures(Record record, MetricGroupReferenceInterface metricGroupReference) {
        // No group means no measures at all, returned as null rather than an empty collection.
        if (metricGroupReference == null) {
            return null;
        }

        if (record instanceof ApiRecord) {
            String api = ((ApiRecord) record).getMostSignificantApi();
            return createMeasureReferences(api, metricGroupReference);
        }

        for (Tuple<AnalyzerMeasureBridge, ApiProvider> bridge : BRIDGES) {
            // A bridge that accepts the record but yields a null API does not end the search;
            // later bridges may still match.
            if (bridge.getValue1().canAnalyze(record)) {
                String api = bridge.getValue2().getApi(record);
                if (api != null) {
                    return createMeasureReferences(api, metricGroupReference);
                }
            }
        }
        // Null when no bridge both accepts the record and yields an API.
        return null;
    }

    private Collection<MeasureReference<?>> createMeasureReferences(String api, MetricGroupReferenceInterface metricGroupReference) {
        final List<MeasureReference<?>> measures = new ArrayList();
        // Any other group gives an empty list, not null, so callers see two different empty
        // results.
        if ("API Breakdown".equals(metricGroupReference.getKeyId())) {
            for (MetricReferenceInterface metric : (Collection<MetricReferenceInterface>) (Collection) metricGroupReference.values()) {
                // Each reference is named by the metric key, a space and the API, so a metric key
                // K with API JDBC gives "K JDBC".
                measures.add(new MeasureReference(metric.getKeyId() + " " + api, new ApiMeasure(metric, api)));
            }
        }
        return measures;
    }

    @Override
    public String getMetricGroupName() {
        return "API Breakdown";
    }

    /**
     * Acceptance needs only a bridge's canAnalyze, so this can be true for a record whose provider
     * yields null and for which getDefaultMeasures returns null.
     */
    @Override
    public boolean canAnalyze(Record record) {
        if (record instanceof ApiRecord) {
            return true;
        }

        for (Tuple<AnalyzerMeasureBridge, ApiProvider> bridge : BRIDGES) {
            if (bridge.getValue1().canAnalyze(record)) {
                return true;
            }
        }
        return false;
    }

    private interface ApiProvider {
        String getApi(Record record);
    }

    /**
     * Returns the same fixed API name for every record, ignoring the record.
     */
    private static class DefaultApiProvider implements ApiProvider {
        private final String api;

        public DefaultApiProvider(String api) {
            this.api = api;
        }

        @Override
        public String getApi(Record record) {
            return this.api;
        }
    }

    private static Tuple<AnalyzerMeasureBridge, ApiProvider> bridgeWithApiName(AnalyzerMeasureBridge bridge, String api) {
        return bridgeWithApiProvider(bridge, new DefaultApiProvider(api));
    }

    private static Tuple<AnalyzerMeasureBridge, ApiProvider> bridgeWithApiProvider(AnalyzerMeasureBridge bridge, ApiProvider apiProvider) {
        return new Tuple(bridge, apiProvider);
    }
}
