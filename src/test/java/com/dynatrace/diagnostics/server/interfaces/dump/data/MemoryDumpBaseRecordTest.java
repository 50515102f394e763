/*
 * Checks that two object records built from the same three values are equal and hash alike, so a
 * HashSet keeps only one of them.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MemoryDumpBaseRecordTest {

	@Test
	void recordsOfTheSameObjectAreEqual() {
		MemoryDumpObjectRecord record = new MemoryDumpObjectRecord(7, 3, 16L);
		Set<MemoryDumpBaseRecord> records = new HashSet<MemoryDumpBaseRecord>();
		records.add(record);
		// This is a separate instance with the same values; the set stays at size one only if
		// equals and hashCode agree.
		records.add(new MemoryDumpObjectRecord(7, 3, 16L));

		assertTrue(records.contains(record));
		assertEquals(1, records.size());
	}
}
