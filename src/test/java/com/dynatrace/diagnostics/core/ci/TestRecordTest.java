/*
 * Checks that equals tells a record with a null grouping name from one named "JUnit", with the
 * null name on either side of the call.
 */
package com.dynatrace.diagnostics.core.ci;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class TestRecordTest {

	@Test
	void recordWithoutGroupingNameDiffersFromNamedOne() {
		TestRecord unnamed = new TestRecord(null, TestRecord.TestRecordType.testTypeRecord, TestType.UNIT);
		TestRecord named = new TestRecord("JUnit", TestRecord.TestRecordType.testTypeRecord, TestType.UNIT);

		assertNotEquals(unnamed, named);
		assertNotEquals(named, unnamed);
	}
}
