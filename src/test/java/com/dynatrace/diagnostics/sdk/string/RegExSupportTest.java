/*
 * Checks the shared regex helper for matching and group extraction, its handling of empty, null
 * and broken patterns, and the stall detector. A monitor records when a match starts and ends. The
 * detector compares how long a run has lasted with its threshold and counts each stalled pattern
 * once.
 */
package com.dynatrace.diagnostics.sdk.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RegExSupportTest {

	@Test
	void matchesAndExtractsGroups() {
		RegExSupport support = RegExSupport.getInstance();
		assertTrue(support.matchesRegEx(".*/orders/\\d+", "/shop/orders/42"));
		assertFalse(support.matchesRegEx(".*/orders/\\d+", "/shop/orders/abc"));
		assertEquals("42", support.getFirstGroupForPattern(".*/orders/(\\d+)", "/shop/orders/42"));
		// Group numbers start at 1, as with a standard regex matcher, so group 1 is the first
		// bracketed part.
		assertEquals("shop", support.getGroupForPattern("/(\\w+)/orders/(\\d+)", "/shop/orders/42", 1));
		assertEquals("42", support.getGroupForPattern("/(\\w+)/orders/(\\d+)", "/shop/orders/42", 2));
	}

	@Test
	void emptyNullAndBrokenPatterns() {
		RegExSupport support = RegExSupport.getInstance();
		assertFalse(support.matchesRegEx("", "x"));
		assertFalse(support.matchesRegEx(null, "x"));
		// An empty pattern returns the whole input unchanged, while a null pattern returns null.
		assertEquals("value", support.getFirstGroupForPattern("", "value"));
		assertNull(support.getFirstGroupForPattern(null, "value"));
		// a pattern that does not compile yields null instead of an exception
		assertNull(support.getFirstGroupForPattern("(unclosed", "value"));
	}

	@Test
	void stallingRegExIsReportedOncePerPattern() throws InterruptedException {
		// The lambda ignores the task it is given and returns null, so nothing runs on a timer;
		// the test calls evaluate itself. The second argument acts as the threshold: a run of 80
		// passes 20.
		StallingRegExDetector detector = new StallingRegExDetector((command, delay, unit) -> null, 20);
		RegExPerformanceMonitor monitor = new RegExPerformanceMonitor(true);

		// Marks the match as started without ending it, so the monitor sees it as still running.
		monitor.beforeMatches("(a+)+b", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaac");
		Thread.sleep(80);
		detector.evaluate(monitor);
		assertEquals(1, detector.getStallCount());

		// the same pattern still running is not reported again
		detector.evaluate(monitor);
		assertEquals(1, detector.getStallCount());

		// Ending the run removes it from what the detector sees, so the count stays at 1.
		monitor.afterMatches("(a+)+b", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaac", false);
		detector.evaluate(monitor);
		assertEquals(1, detector.getStallCount());
	}

	@Test
	void runBelowThresholdIsNoStall() {
		StallingRegExDetector detector = new StallingRegExDetector((command, delay, unit) -> null, 60_000);
		RegExPerformanceMonitor monitor = new RegExPerformanceMonitor(true);
		// A group run that has just started is far under a threshold of 60 000, so it is not
		// counted.
		monitor.beforeGroup("(\\d+)", "12345");
		detector.evaluate(monitor);
		assertEquals(0, detector.getStallCount());
	}
}
