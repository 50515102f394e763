/*
 * Handler contract specialized to test detail records, adding no members.
 */
package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.ci.record.TestDetailRecord;

public interface CITestRecordHandlerInterface extends AbstractTestRecordHandlerInterface<TestDetailRecord> {

}
