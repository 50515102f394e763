/*
 * A chart series holds timestamped records of type T together with a second sequence of
 * timestamped thresholds, the source they came from, an optional parent and child series, baseline
 * measurements per test result type, and a limit-exceeded flag. put merges another series' records
 * and thresholds into this one, and clamp trims both sequences to a time window, so callers can
 * build a series from several pieces and then cut it to the requested range. clone gives a new
 * series with fresh containers, while equals and hashCode look only at records, source and
 * thresholds.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdsTimeStampAware;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The default implementation of ChartSeries, backed by an ChartRecordSequence
 * Adds the ability to put() another ChartSeries of the same type
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class DefaultChartSeries<T> implements ChartSeries<T> {
    private static final long serialVersionUID = 1;

    // Records and thresholds start as empty sequences in the constructor, but the setters accept
    // any value including null, which is why put, clamp, hashCode and equals check them for null.
    private ChartRecordSequence<T> records;
    private ChartSource source;
    private ChartRecordSequence<Thresholds> thresholds;
    // Parent and children form a tree of series that is ignored by equals, hashCode and toString.
    private ChartSeries<T> parent;
    private List<ChartSeries<T>> children;
    private Map<StatisticsUtils.TestResultType, List<BaselineChartingMeasurement>> baselineMeasurements;
    private boolean limitExceeded;

    public DefaultChartSeries() {
        records = new DefaultChartRecordSequence<T>();
        thresholds = new DefaultChartRecordSequence<Thresholds>();
        // Children start empty with capacity 0, and the list grows on the first addChild.
        children = new ArrayList<ChartSeries<T>>(0);
    }

    public DefaultChartSeries(ChartSource chartSource) {
        this();
        this.source = chartSource;
    }

    @Override
    public ChartRecordSequence<T> getRecords() {
        return records;
    }

    @Override
    public ChartSource getSource() {
        return source;
    }

    public void setSource(ChartSource source) {
        this.source = source;
    }

    @Override
    public ChartRecordSequence<Thresholds> getThresholds() {
        return thresholds;
    }

    @Override
    public void setChartRecordSequence(ChartRecordSequence<T> records) {
        this.records = records;
    }

    @Override
    public void setThresholds(ThresholdTimeStampAwareSequence thresholdsSequence) {
        // A new sequence is built and then swapped in, so earlier thresholds are replaced rather
        // than extended; entries are added in the order that getAsSortedList returns them.
        ChartRecordSequence<Thresholds> thresholds = new DefaultChartRecordSequence<Thresholds>();

        for (ThresholdsTimeStampAware threshold : thresholdsSequence.getAsSortedList()) {
            thresholds.addChartRecord(new DefaultChartRecord<Thresholds>(threshold.getTimestamp(), threshold.getThresholdBean()), true);
        }

        this.thresholds = thresholds;
    }

    @Override
    public void setThresholds(ChartRecordSequence<Thresholds> thresholds) {
        this.thresholds = thresholds;
    }

    @Override
    public void put(ChartSeries<T> chartSeries) {
        // Merging works per sequence: if this series has no records sequence, the other series'
        // records are dropped, and the same applies to thresholds.
        if (records != null) {
            records.put(chartSeries.getRecords());
        }
        if (thresholds != null) {
            thresholds.put(chartSeries.getThresholds());
        }
    }

    @Override
    public void clamp(long minTimestamp, long maxTimestamp) {
        // Records and thresholds are clamped with the same bounds so the two sequences keep
        // covering the same time window.
        if (records != null) {
            records.clamp(minTimestamp, maxTimestamp);
        }
        if (thresholds != null) {
            thresholds.clamp(minTimestamp, maxTimestamp);
        }
    }

        @Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal series produce equal hashes; baselines,
		// the limit flag, parent and children play no part.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((records == null) ? 0 : records.hashCode());
		result = prime * result + ((source== null) ? 0 : source.hashCode());
		result = prime * result + ((thresholds == null) ? 0 : thresholds.hashCode());
		return result;
    }
    
    /**
     * compares records, source and thresholds for equality
     * parent and children members are neglected
     */
    @Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of a subclass is never equal to a plain
        // DefaultChartSeries even with the same data.
        if (getClass() != obj.getClass())
            return false;
        DefaultChartSeries<?> other = (DefaultChartSeries<?>) obj;
        if (records == null) {
            if (other.records != null)
                return false;
        } else if (!records.equals(other.records))
            return false;
        if (source == null) {
            if (other.source != null)
                return false;
        } else if (!source.equals(other.source))
            return false;
        if (thresholds == null) {
            if (other.thresholds != null)
                return false;
        } else if (!thresholds.equals(other.thresholds))
            return false;
        return true;
	}

    @Override
    public void addChild(ChartSeries<T> child) {
        children.add(child);
    }

    @Override
    public List<ChartSeries<T>> getChildren() {
        return children;
    }

    @Override
    public ChartSeries<T> getParent() {
        return parent;
    }

    @Override
    public void setParent(ChartSeries<T> parent) {
        this.parent = parent;
    }

    @Override
    public boolean hasChildren() {
        return (children != null && !children.isEmpty());
    }

    @Override
    public boolean hasParent() {
        return parent != null;
    }

    @Override
    public DefaultChartSeries<T> clone() {
        // The no-arg constructor gives the clone its own empty sequences, which then receive the
        // entries from getAll; records and thresholds are used without a null check, so both must
        // be non-null when clone is called.
        DefaultChartSeries<T> cloned = new DefaultChartSeries<T>();
        cloned.records.addChartRecords(records.getAll(), false);
        cloned.thresholds.addChartRecords(thresholds.getAll(), false);
        if (source != null) {
            cloned.source = source.clone();
        }
        // The parent reference is shared, and the children list is new but holds the same child
        // objects.
        cloned.parent = parent;
        cloned.children.addAll(children);
        // The baseline map and each of its lists are rebuilt, so adding or removing entries in the
        // clone leaves the original untouched; the measurement objects inside are shared. The
        // limit flag is not copied, so the clone starts with false.
        if (baselineMeasurements != null) {
            cloned.baselineMeasurements = New.HashMap();
            for (Map.Entry<StatisticsUtils.TestResultType, List<BaselineChartingMeasurement>> value : baselineMeasurements.entrySet()) {
                cloned.baselineMeasurements.put(value.getKey(), New.ArrayList(value.getValue()));
            }
        }
        return cloned;
    }

    @Override
    public String toString() {
        // Only the source and records appear in the text; thresholds, baselines and the tree are
        // left out.
        final StringBuilder builder = new StringBuilder();
        builder.append("DefaultChartSeries [chartSource=");
        builder.append(source);
        builder.append(", chartRecordSequence=");
        builder.append(records);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public Map<StatisticsUtils.TestResultType, List<BaselineChartingMeasurement>> getBaselineMeasurements() {
        return baselineMeasurements;
    }

    @Override
    public void setBaseLineChartingMeasurements(Map<StatisticsUtils.TestResultType, List<BaselineChartingMeasurement>> baselineMeasurements) {
        // The map is kept by reference, and getBaselineMeasurements returns null until this is
        // called.
        this.baselineMeasurements = baselineMeasurements;
    }

    @Override
    public boolean isLimitExceeded() {
        return limitExceeded;
    }

    @Override
    public void setLimitExceeded(boolean limit) {
        limitExceeded = limit;
    }
}
