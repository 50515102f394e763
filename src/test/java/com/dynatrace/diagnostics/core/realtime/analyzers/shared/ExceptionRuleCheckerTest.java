/*
 * Checks that a rule list ending in a semicolon and a blank yields no empty entry that matches
 * everything: the listed IOException matches, an IllegalStateException does not.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExceptionRuleCheckerTest {

	@Test
	void blankEntryAfterTrailingSemicolonMatchesNoException() {
		ExceptionRuleChecker checker = new ExceptionRuleChecker("java.io.IOException; ");
		assertTrue(checker.checkReturnValue("[java.io.IOException: disk full]"));
		assertFalse(checker.checkReturnValue("[java.lang.IllegalStateException: closed]"));
	}
}
