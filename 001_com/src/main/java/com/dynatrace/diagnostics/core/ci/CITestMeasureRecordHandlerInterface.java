package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;

import java.util.Set;

/**
 * Measure-record handler that can also name the favorite dashlets suited to a record.
 */
public interface CITestMeasureRecordHandlerInterface extends AbstractTestRecordHandlerInterface<TestMeasureRecord> {

    /**
     * Gets the favorite dashlets which can be used for this record
     * @param testMeasureRecord the record
     * @return the ids of the favorite dashlets
     */
    Set<String> getFavoriteDashletIds(TestMeasureRecord testMeasureRecord);

}
