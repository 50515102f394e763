/*
 * Drives the thread dump monitor table through an AnalyticsDataModel that holds ThreadMonitorInfo
 * records. Column headers and cell texts come from the table config. Sorting, filtering and size
 * come from the model after setTableConfiguration ties the two together. One test checks headers,
 * the initial row order and a re-sort. The other checks a text filter that stays in force when new
 * data arrives and is then cleared.
 */
package com.dynatrace.diagnostics.portlets.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/**
 * The monitors table of the thread dump dashlet: its columns, and its rows made from the monitor
 * records of a dump, sorted and filtered by the analytics data model the dashlet keeps them in.
 */
class ThreadDumpMonitorTableConfigTest {

	/**
	 * JUnit 5 builds a new test instance per test method, so each test starts with a fresh config
	 * and an empty model.
	 */
	private final ThreadDumpMonitorTableConfig config = new ThreadDumpMonitorTableConfig();
	private final AnalyticsDataModel<ThreadMonitorInfo> model = new AnalyticsDataModel<ThreadMonitorInfo>("monitors");

	@Test
	void columnsAndRowsComeFromTheRecords() {
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < config.getColumnCount(); i++) {
			headers.add(config.getColumnName(i));
		}
		// Column indexes used below follow this order; for example, index 3 is Waiter Count.
		assertEquals(Arrays.asList("Object", "Class", "Entry Count", "Waiter Count", "Notify Waiter Count"), headers);

		model.setTableConfiguration(config);
		// Waiter counts are 2 for object 7, 0 for object 42 and 1 for object 19.
		model.setData(Arrays.asList(monitor(7, "java.util.Vector", 1, 2), monitor(42, "shop.Cart", 3, 0), monitor(19, "java.util.Hashtable", 2, 1)));

		// the table starts sorted by the object column, highest first
		assertEquals(Arrays.asList(Arrays.asList("42", "shop.Cart", "3", "0", "0"), Arrays.asList("19", "java.util.Hashtable", "2", "1", "0"),
				Arrays.asList("7", "java.util.Vector", "1", "2", "0")), rows());

		// Sorting column 3 descending puts object 7 first, since its waiter count 2 is the highest
		// of 2, 0 and 1.
		model.sort(3, SWT.DOWN);
		assertEquals("7", rows().get(0).get(0));
	}

	@Test
	void theDashletFilterKeepsMatchingRowsAlsoForNewData() {
		model.setTableConfiguration(config);
		model.setData(Arrays.asList(monitor(7, "java.util.Vector", 1, 2), monitor(42, "shop.Cart", 3, 0)));

		// "util" matches java.util.Vector but not shop.Cart, leaving one row.
		model.applyFilter("util");
		assertTrue(model.hasEqualFilter("util"));
		assertEquals(1, model.size());
		// The record passed here is a new instance not held by the model, so matching is decided
		// from its content.
		assertFalse(model.isMatchingFilter(monitor(42, "shop.Cart", 3, 0)));

		// a new dump is filtered by the filter already set
		model.setData(Arrays.asList(monitor(1, "java.util.HashMap", 1, 0), monitor(2, "shop.Store", 1, 0), monitor(3, "java.util.TreeMap", 1, 0)));
		// HashMap and TreeMap match "util" and shop.Store does not, giving 2 of 3.
		assertEquals(2, model.size());

		// Clearing shows all three records again, and the current filter then compares equal to
		// the empty string.
		model.clearFilter();
		assertEquals(3, model.size());
		assertTrue(model.hasEqualFilter(""));
	}

	/**
	 * Renders each record in the model's current order as the texts of all columns, so tests
	 * compare what the table would show.
	 */
	private List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (ThreadMonitorInfo monitor : model.getData()) {
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < config.getColumnCount(); i++) {
				row.add(config.getTextForColumn(monitor, i));
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The waiter count is set through the size of the waiters set, filled with the ids 100, 101
	 * and so on; notify waiters are always empty, so the last column reads "0".
	 */
	private static ThreadMonitorInfo monitor(int objectId, String className, int entryCount, int waiters) {
		ThreadMonitorInfo monitor = new ThreadMonitorInfo();
		monitor.setObjectId(objectId);
		monitor.setClassName(className);
		monitor.setEntryCount(entryCount);
		HashSet<Integer> waiterIds = new HashSet<Integer>();
		for (int i = 0; i < waiters; i++) {
			waiterIds.add(Integer.valueOf(100 + i));
		}
		monitor.setWaiters(waiterIds);
		monitor.setNotifyWaiters(new HashSet<Integer>());
		return monitor;
	}
}
