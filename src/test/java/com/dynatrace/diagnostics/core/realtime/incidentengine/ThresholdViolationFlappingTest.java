/*
 * Feeds measured values through RealtimeUtils.checkThresholds into a ViolationCheckRecord and
 * passes the resulting severity to FlappingDetection. It checks both the severity the thresholds
 * give and the flapping states that follow. The helper measure is the Time metric of one method,
 * with an upper warning of 500 and an upper severe of 1000 when thresholds are requested.
 * severityOf keeps the record's state between calls, so each test's sequence of values builds on
 * the ones before.
 */
package com.dynatrace.diagnostics.core.realtime.incidentengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.ThresholdViolationType;

class ThresholdViolationFlappingTest {

	/**
	 * Without thresholds the measure has no bounds at all, which the second test expects to show
	 * as nothreshold.
	 */
	private static MeasureReference<MethodMeasure> checkoutTime(boolean withThresholds) {
		MetricGroupFactory factory = new MetricGroupFactory();
		MethodMeasure measure = new MethodMeasure(factory.createMethodMetricGroup().get("Time"), "com.example.Shop", "checkout",
				new ArrayList<String>());
		if (withThresholds) {
			measure.setThresholdUpperWarning(500);
			measure.setThresholdUpperSevere(1000);
		}
		return new MeasureReference<MethodMeasure>("checkout time", measure);
	}

	private static Severity severityOf(ViolationCheckRecord record, double value, MeasureReference<?> ref) {
		// The threshold result is computed from the reference on each call and stored with the
		// value in the record, whose severity is then read back.
		record.update(value, RealtimeUtils.checkThresholds(value, ref));
		return record.getSeverity();
	}

	@Test
	void alternatingSevereViolationsStartFlappingAndSteadyValuesStopIt() {
		MeasureReference<MethodMeasure> ref = checkoutTime(true);
		ViolationCheckRecord record = new ViolationCheckRecord(null, new StatCounter());
		FlappingDetection flapping = new FlappingDetection();

		for (int i = 0; i < 8; i++) {
			// Even checks give 1200, above the severe bound, and odd checks give 100, below the
			// warning bound; the eighth check used 100, hence informational afterwards.
			double value = i % 2 == 0 ? 1200 : 100;
			assertEquals(FlappingDetection.State.nonflapping, flapping.check(severityOf(record, value, ref)), "check " + i);
		}
		assertEquals(Severity.informational, record.getSeverity());
		assertEquals(FlappingDetection.State.started, flapping.check(severityOf(record, 1200, ref)));
		assertEquals(Severity.severe, record.getSeverity());
		assertEquals(FlappingDetection.State.flapping, flapping.check(severityOf(record, 100, ref)));

		// steady values inside the thresholds: the hysteresis keeps the flapping state until the share of changes sinks to 25%
		for (int i = 0; i < 13; i++) {
			assertEquals(FlappingDetection.State.flapping, flapping.check(severityOf(record, 100, ref)), "steady check " + i);
		}
		assertEquals(FlappingDetection.State.stopped, flapping.check(severityOf(record, 100, ref)));
		assertEquals(FlappingDetection.State.nonflapping, flapping.check(severityOf(record, 100, ref)));
	}

	@Test
	void thresholdsGiveSeverityFromTheHighestBoundReached() {
		MeasureReference<MethodMeasure> ref = checkoutTime(true);
		ViolationCheckRecord record = new ViolationCheckRecord(null, new StatCounter());

		// 500 equals the warning bound and counts as reached, as 1000 does for severe; 499 drops
		// back to informational with type none.
		assertEquals(Severity.warning, severityOf(record, 500, ref));
		assertEquals(ThresholdViolationType.upperWarning, record.getType());
		assertEquals(Severity.severe, severityOf(record, 1000, ref));
		assertEquals(Severity.informational, severityOf(record, 499, ref));
		assertEquals(ThresholdViolationType.none, record.getType());

		ViolationCheckRecord unguarded = new ViolationCheckRecord(null, new StatCounter());
		assertEquals(Severity.informational, severityOf(unguarded, 5000, checkoutTime(false)));
		assertEquals(ThresholdViolationType.nothreshold, unguarded.getType());
	}
}
