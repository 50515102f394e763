/*
 * Checks two notification paths. A table configuration fires its bulk-change event only to
 * listeners that are still registered. A virtual table component calls its sort listeners'
 * preSortEvent before a sort by column and postSortEvent after it. The listener here saves the
 * selection in preSortEvent and restores it in postSortEvent, so the test can confirm that the
 * same row is still selected after the rows are reordered.
 */
package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * What the analytics viewers rest on: a table tells its sort listeners before and after it sorts
 * (the viewer selects its records again afterwards), and a table configuration tells its
 * listeners of a change of all its columns at once.
 */
class SortNotificationTest {

	/** A configuration whose columns are all changed at once. */
	static class BulkConfig extends VirtualTableComponentTest.Config {
		void changeAllColumns() {
			// Calls the inherited fireBulkChangeFinished, which reaches handleBulkChange on each
			// registered listener.
			fireBulkChangeFinished();
		}
	}

	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	void bulkChangeOfTheColumnsIsTold() {
		BulkConfig config = new BulkConfig();
		final int[] told = new int[1];
		TableConfiguration.TableConfigurationListener listener = new TableConfiguration.TableConfigurationListener() {
			@Override
			public void handleBulkChange() {
				told[0]++;
			}
		};
		config.addTableConfigurationListener(listener);
		config.changeAllColumns();
		// The change made after removal is not heard, so the count stays at 1.
		config.removeTableConfigurationListener(listener);
		config.changeAllColumns();
		assertEquals(1, told[0]);
	}

	@Test
	void sortingTellsListenersAndTheSelectionIsSetAgainAfterwards() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell.setLayout(new FillLayout());
		final List<Object[]> rows = Arrays.asList(new Object[] { "beta", 1234 }, new Object[] { "alpha", 7 }, new Object[] { "gamma", 0 });
		final VirtualTableComponent<Object[]> component = new VirtualTableComponent<Object[]>(shell, SWT.MULTI | SWT.FULL_SELECTION);
		component.setVirtualTableController(new VirtualTableController<Object[]>(new VirtualTableComponentTest.Config()) {
			private static final long serialVersionUID = 1L;

			@Override
			public List<Object[]> getModelData() {
				return rows;
			}
		});
		component.createTable(component.getVirtualTableController().getTableConfig());
		shell.open();

		final List<String> events = new ArrayList<String>();
		final List<Object[]> selected = new ArrayList<Object[]>();
		component.addSortNotificationListener(new SortNotificationListener() {
			@Override
			public void preSortEvent() {
				events.add("pre");
				// Cleared first so that rows saved by an earlier sort are not kept.
				selected.clear();
				// The rows are saved while they are still in their old positions.
				selected.addAll(component.getSelectedItems());
			}

			@Override
			public void postSortEvent() {
				events.add("post");
				component.setSelectedItems(selected);
			}
		});
		// Selects beta, the first model row, whose count is 1234.
		component.setSelectedItems(Collections.singletonList(rows.get(0)));
		// Sorting by count 1234, 7, 0 puts gamma (0) first and moves beta off the top row; the
		// assertions check that beta is still the selected item.
		component.sortByColumn(1);

		assertEquals(Arrays.asList("pre", "post"), events);
		assertEquals("beta", component.getSelectedFirstItem()[0]);
		assertEquals("gamma", component.getTable().getItem(0).getText(0));
	}
}
