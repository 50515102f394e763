/*
 * Reads the splittings as text, replaces them, and expects the next read to contain the new value.
 * Text built on an earlier read therefore may not outlast a change.
 */
package com.dynatrace.diagnostics.core.analytics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Reads the splittings of a business transaction record as text.
 */
class TransactionRecordTest {

	@Test
	void newSplittingsReplaceTheTextReadBefore() {
		TransactionRecord record = new TransactionRecord();
		record.setSplittings(new String[] { "Linz" });
		record.getSplittingsAsString();
		record.setSplittings(new String[] { "Vienna" });
		assertTrue(record.getSplittingsAsString().contains("Vienna"));
	}
}
