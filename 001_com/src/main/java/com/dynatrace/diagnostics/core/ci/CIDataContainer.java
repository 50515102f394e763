/*
 * Holds one query result made of test overview records and test measure records, together with the
 * timeframe and query time kept by the base result. Partial results can be merged into one
 * container with add. updateTimeframe then widens the timeframe so that it covers every record's
 * timestamps.
 */
package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.common.AbstractQueryResult;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class CIDataContainer extends AbstractQueryResult {

    private static final long serialVersionUID = 5335542931305367309L;

    /**
     * The constructor replaces these initial lists with the caller's lists as passed, so add
     * appends into those lists, and they must be modifiable.
     */
    private List<TestOverviewRecord> overviewRecords = new ArrayList<TestOverviewRecord>();
    private List<TestMeasureRecord> measureRecords = new ArrayList<TestMeasureRecord>();

    public CIDataContainer(Timeframe timeframe, long queryTime, List<TestOverviewRecord> overviewRecords, List<TestMeasureRecord> measureRecords) {
        super(timeframe, queryTime);
        this.overviewRecords = overviewRecords;
        this.measureRecords = measureRecords;
    }

    public List<TestOverviewRecord> getOverviewRecords() {
        return overviewRecords;
    }

    public void setOverviewRecords(List<TestOverviewRecord> overviewRecords) {
        this.overviewRecords = overviewRecords;
    }

    public List<TestMeasureRecord> getMeasureRecords() {
        return measureRecords;
    }

    public void setMeasureRecords(List<TestMeasureRecord> measureRecords) {
        this.measureRecords = measureRecords;
    }

    public boolean isEmpty() {
        return overviewRecords.isEmpty() && measureRecords.isEmpty();
    }

    /**
     * Ignores null or empty input and otherwise appends both record lists of the other container;
     * the timeframe is not adjusted here.
     */
    public void add(CIDataContainer resultToAdd) {
        if (resultToAdd == null || resultToAdd.isEmpty()) {
            return;
        }

        overviewRecords.addAll(resultToAdd.getOverviewRecords());
        measureRecords.addAll(resultToAdd.getMeasureRecords());
    }

    /**
     * Both bounds start at startTime, so the result always includes it. For example, startTime 100
     * with overview timestamps 50 and 300 yields 50..300, and with no records at all it yields
     * 100..100.
     */
    public void updateTimeframe(long startTime) {
        long minTimestamp = startTime;
        long maxTimestamp = startTime;

        for (TestOverviewRecord record : overviewRecords) {
            minTimestamp = Math.min(minTimestamp, record.getExecTimestamp());
            maxTimestamp = Math.max(maxTimestamp, record.getExecTimestamp());
        }

        for (TestMeasureRecord record : measureRecords) {
            // Measure records also count their test run's timestamp, reached through the detail
            // record, so both must be non-null here.
            minTimestamp = NumberUtils.min(minTimestamp, record.getTimestamp(), record.getTestDetailRecord().getTestRunRecord().getTimestamp());
            maxTimestamp = NumberUtils.max(maxTimestamp, record.getTimestamp(), record.getTestDetailRecord().getTestRunRecord().getTimestamp());
        }

        setTimeframe(new Timeframe(minTimestamp, maxTimestamp));
    }
}
