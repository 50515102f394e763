/*
 * Checks the six column headers of the exceptions table, the text of every cell for three
 * exception records, the initial sort by count and a re-sort by exception class. It also checks
 * that changing the grouping hides or shows the message column. The model gets the table
 * configuration before its data, and rows are read back through the configuration, column by
 * column, in the model's current order.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.analytics.ExceptionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.ExceptionRecord;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/**
 * The table of the exceptions dashlet: its columns, and its rows made from the exception records
 * of the exception analysis, sorted by the analytics data model the dashlet keeps them in.
 */
class ExceptionTableConfigTest {

	/**
	 * JUnit makes a new instance for each test, so a column hidden in one test is visible again in
	 * the other.
	 */
	private final ExceptionTableConfig config = new ExceptionTableConfig();
	private final AnalyticsDataModel<ExceptionRecord> model = new AnalyticsDataModel<ExceptionRecord>("exceptions");

	@Test
	void columnsAndRowsComeFromTheRecords() {
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < config.getColumnCount(); i++) {
			headers.add(config.getColumnName(i));
		}
		assertEquals(Arrays.asList("Exception Class", "Message", "Agent", "Count", "Throwing Class", "Throwing Method"), headers);

		model.setTableConfiguration(config);
		// Counts 3, 12 and 1; the third record has no message, which the table is expected to show
		// as an empty string.
		model.setData(Arrays.asList(exception("java.io.IOException", "disk full", "shop.Store", "read", 3),
				exception("java.lang.IllegalStateException", "closed", "shop.Cart", "add", 12),
				exception("java.io.EOFException", null, "shop.Store", "load", 1)));

		// the table starts sorted by the count column, highest first
		assertEquals(Arrays.asList(
				Arrays.asList("java.lang.IllegalStateException", "closed", "shop-agent", "12", "shop.Cart", "add"),
				Arrays.asList("java.io.IOException", "disk full", "shop-agent", "3", "shop.Store", "read"),
				Arrays.asList("java.io.EOFException", "", "shop-agent", "1", "shop.Store", "load")), rows());

		// Ascending by class name gives java.io.EOFException, java.io.IOException,
		// java.lang.IllegalStateException, since 'E' sorts before 'I' after the shared "java.io."
		// prefix and "io" sorts before "lang".
		model.sort(ExceptionTableConfig.COLUMN_THROWABLE_CLASS, SWT.UP);
		assertEquals("java.io.EOFException", rows().get(0).get(0));
	}

	@Test
	void theMessageColumnIsHiddenWhileGroupingByExceptionClassOnly() {
		ExceptionAnalyzerParameters parameters = new ExceptionAnalyzerParameters(ExceptionAnalyzerParameters.GroupingType.throwableClassMessage);
		// The event's new value, grouping by class only, decides the outcome, although the
		// parameters object given as the event source still groups by class and message.
		config.handleConfigurationChangeEvent(new PropertyChangeEvent(parameters, "grouping", null, ExceptionAnalyzerParameters.GroupingType.throwableClass));
		assertTrue(config.getColumnAt(ExceptionTableConfig.COLUMN_MESSAGE).isHidden());

		// Switching back to grouping by class and message is expected to show the column again.
		config.handleConfigurationChangeEvent(new PropertyChangeEvent(parameters, "grouping", null, ExceptionAnalyzerParameters.GroupingType.throwableClassMessage));
		assertFalse(config.getColumnAt(ExceptionTableConfig.COLUMN_MESSAGE).isHidden());
	}

	private List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (ExceptionRecord record : model.getData()) {
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < config.getColumnCount(); i++) {
				row.add(config.getTextForColumn(record, i));
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Each record gets one stack frame, whose file name is the part of the class name after its
	 * first dot, e.g. "shop.Store" gives "Store.java". update(count) is expected to set the Count
	 * cell, e.g. "12" for the cart record.
	 */
	private static ExceptionRecord exception(String throwableClass, String message, String className, String method, int count) {
		AgentInfo agent = new AgentInfo();
		agent.setName("shop-agent");
		ExceptionRecord record = new ExceptionRecord(throwableClass, message,
				new StackTraceInfo[] { new StackTraceInfo(className, method, className.substring(className.indexOf('.') + 1) + ".java", 42) }, agent);
		record.update(count);
		return record;
	}
}
