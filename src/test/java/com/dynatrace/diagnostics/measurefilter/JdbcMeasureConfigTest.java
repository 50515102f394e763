/*
 * Checks that a JDBC statement is matched against every configured measure, so that both an equals
 * rule and a starts-with rule can find the same statement.
 */
package com.dynatrace.diagnostics.measurefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

class JdbcMeasureConfigTest {

	@Test
	void statementMatchedByAnEqualsAndAStartsMeasureFindsBoth() {
		List<MeasureReferenceInterface<?>> measures = Arrays.<MeasureReferenceInterface<?>>asList(
				new MeasureReference<>("orders query", new JdbcMeasure(null, "select * from orders", StringMatch.equals)),
				new MeasureReference<>("all selects", new JdbcMeasure(null, "select", StringMatch.starts)));
		// The lambda returns a new iterator on every call, so the config can walk the measure list
		// more than once.
		JdbcMeasureConfig config = new JdbcMeasureConfig("analyzer", () -> measures.iterator());

		// "select * from orders" equals the first measure's text and starts with "select", so both
		// measures match and the count is 2.
		assertEquals(2, config.findMatchingJdbcMeasures("select * from orders").size());
	}
}
