/*
 * Exercises a virtual table component fed either by a controller's getModelData or by setInput. It
 * uses a three-column Config (name, count, and a hidden column) that the other test classes in
 * this package reuse. The tests read texts, widths, order and selection back from the SWT Table
 * after createTable, sortByColumn, setItemCount, find, deselectAllItems and a grid layout pass.
 * The last test saves a configuration to a memento and restores it into a fresh one without
 * creating any widget.
 */
package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A table component shows the rows of its controller, laid out and formatted by its
 * configuration; read back from the SWT table. Needs a display (CI runs under xvfb-run).
 */
class VirtualTableComponentTest {

	/** rows: name and count */
	static class Config extends TableConfiguration<Object[]> {
		@Override
		protected void initializeTable() {
			setTableParameters("Test", 0);
		}

		@Override
		protected void initializeColumns() {
			// The name column sorts up by default.
			setColumn("Name", 100, ColumnAlign.Left, ColumnFormat.None, SortDirection.Up);
			// The Integer format shows 1234 as "1,234" in the assertions.
			setColumn("Count", 80, ColumnAlign.Right, ColumnFormat.Integer);
			// The true argument hides the column, which the first test sees as a width of 0.
			setColumn("Internal", 80, true, ColumnFormat.None);
		}

		@Override
		public Object getValueForColumn(Object[] row, int columnIndex) {
			// Column 2 shows "x" whatever the row holds; the rows have only two slots, so index 2
			// must never reach row[].
			return columnIndex == 2 ? "x" : row[columnIndex];
		}

		@Override
		public int compare(Object[] r1, Object[] r2, int columnIndex) {
			// The count column compares the Integer slots, and every other column, the hidden one
			// included, compares names; a count that is not an Integer fails the cast.
			return columnIndex == 1 ? CompareUtils.compareInt((Integer) r1[1], (Integer) r2[1]) : CompareUtils.compareString((String) r1[0], (String) r2[0]);
		}
	}

	private Shell shell;

	@AfterEach
	void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	private Shell openShell() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		shell.setLayout(new FillLayout());
		return shell;
	}

	/**
	 * Reads the text of every column of one row, the hidden one included.
	 */
	private static String[] row(Table table, int index) {
		String[] texts = new String[table.getColumnCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = table.getItem(index).getText(i);
		}
		return texts;
	}

	@Test
	void showsControllerRowsSortedAndFormatted() {
		Shell s = openShell();
		final List<Object[]> rows = Arrays.asList(new Object[] { "beta", 1234 }, new Object[] { "alpha", 7 }, new Object[] { "gamma", 0 });
		VirtualTableComponent<Object[]> component = new VirtualTableComponent<Object[]>(s, SWT.MULTI | SWT.FULL_SELECTION);
		component.setVirtualTableController(new VirtualTableController<Object[]>(new Config()) {
			private static final long serialVersionUID = 1L;

			@Override
			public List<Object[]> getModelData() {
				return rows;
			}
		});
		Table table = component.createTable(component.getVirtualTableController().getTableConfig());
		s.open();

		assertEquals(3, table.getItemCount());
		assertEquals("Name", table.getColumn(0).getText());
		assertEquals(0, table.getColumn(2).getWidth(), "hidden column");
		// sorted by the name column, which the configuration sorts up
		assertEquals(Arrays.asList("alpha", "7", "x"), Arrays.asList(row(table, 0)));
		// The initial order follows the name sort, up: alpha, beta, gamma.
		assertEquals(Arrays.asList("beta", "1,234", "x"), Arrays.asList(row(table, 1)));

		// a click on the count header sorts by count, a second one the other way
		component.sortByColumn(1);
		// The first sort on count goes up, so gamma with 0 leads; the second reverses it, so beta
		// with 1234 leads.
		assertEquals("gamma", table.getItem(0).getText(0));
		component.sortByColumn(1);
		assertEquals("beta", table.getItem(0).getText(0));

		// Widget row 0 maps back to the beta row object, so the selection follows the sorted
		// order, not the order of the model list.
		table.select(0);
		assertEquals("beta", component.getSelectedFirstItem()[0]);
	}

	@Test
	void newRowCountShowsTheRowsTheModelHoldsNow() {
		Shell s = openShell();
		// The model list starts empty and grows after the table exists.
		final List<Object[]> rows = new ArrayList<Object[]>();
		VirtualTableComponent<Object[]> component = new VirtualTableComponent<Object[]>(s, SWT.MULTI | SWT.FULL_SELECTION);
		component.setVirtualTableController(new VirtualTableController<Object[]>(new Config()) {
			private static final long serialVersionUID = 1L;

			@Override
			public List<Object[]> getModelData() {
				return rows;
			}
		});
		Table table = component.createTable(component.getVirtualTableController().getTableConfig());
		rows.add(new Object[] { "alpha", 7 });
		// setItemCount tells the virtual table the new size, and the table then fetches the new
		// row from the controller.
		component.setItemCount(rows.size());
		assertEquals(1, table.getItemCount());
		assertEquals("alpha", table.getItem(0).getText(0));
	}

	@Test
	void newRowCountKeepsTheRowsOfTheInput() {
		Shell s = openShell();
		final List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new Object[] { "alpha", 7 });
		VirtualTableComponent<Object[]> component = new VirtualTableComponent<Object[]>(s, SWT.MULTI | SWT.FULL_SELECTION);
		// There is no controller here: createTable gets a configuration directly, and setInput
		// supplies the rows.
		Table table = component.createTable(new Config());
		component.setInput(rows);
		rows.add(new Object[] { "beta", 1234 });
		// Raising the count to 2 shows both rows of the input list, including the one added after
		// setInput.
		component.setItemCount(rows.size());
		assertEquals(2, table.getItemCount());
	}

	@Test
	void findSelectsTheNextMatchingRowAndWrapsAround() {
		Shell s = openShell();
		// Two names end in ".js" with different case, and the middle one does not match.
		final List<Object[]> rows = Arrays.asList(new Object[] { "cart.js", 1 }, new Object[] { "logo.png", 2 }, new Object[] { "main.JS", 3 });
		VirtualTableComponent<Object[]> component = new VirtualTableComponent<Object[]>(s, SWT.MULTI | SWT.FULL_SELECTION);
		component.setVirtualTableController(new VirtualTableController<Object[]>(new Config()) {
			private static final long serialVersionUID = 1L;

			@Override
			public List<Object[]> getModelData() {
				return rows;
			}
		});
		component.createTable(component.getVirtualTableController().getTableConfig());

		// case does not count; without next the search starts at the first row
		assertEquals(true, component.find(".js", true, false));
		assertEquals("cart.js", component.getSelectedFirstItem()[0]);
		// find as you type keeps a row that still matches
		assertEquals(true, component.find(".js", true, false));
		assertEquals("cart.js", component.getSelectedFirstItem()[0]);
		// With next, the search moves forward from cart.js past logo.png to main.JS.
		assertEquals(true, component.find(".js", true, true));
		assertEquals("main.JS", component.getSelectedFirstItem()[0]);
		// past the last row it goes on at the first, backwards past the first at the last
		assertEquals(true, component.find(".js", true, true));
		assertEquals("cart.js", component.getSelectedFirstItem()[0]);
		assertEquals(true, component.find(".js", false, true));
		// false as the second argument searches backwards, so from cart.js it wraps to main.JS.
		assertEquals("main.JS", component.getSelectedFirstItem()[0]);

		// No row contains "css", so find returns false.
		assertEquals(false, component.find("css", true, true));
		assertEquals("main.JS", component.getSelectedFirstItem()[0], "the selection stays");
	}

	@Test
	void deselectAllItemsTellsTheSelectionListeners() {
		Shell s = openShell();
		final List<Object[]> rows = Arrays.asList(new Object[] { "web-a", 1 }, new Object[] { "web-b", 2 });
		VirtualTableComponent<Object[]> component = new VirtualTableComponent<Object[]>(s, SWT.MULTI | SWT.FULL_SELECTION);
		component.setVirtualTableController(new VirtualTableController<Object[]>(new Config()) {
			private static final long serialVersionUID = 1L;

			@Override
			public List<Object[]> getModelData() {
				return rows;
			}
		});
		component.createTable(component.getVirtualTableController().getTableConfig());
		// The row is selected before the listener is added, so only the deselect event is
		// recorded.
		component.setSelectedItem(rows.get(0));
		final List<Boolean> told = new ArrayList<Boolean>();
		// Records whether each event's selection is empty.
		component.addSelectionChangedListener(event -> told.add(event.getSelection().isEmpty()));

		component.deselectAllItems();
		assertEquals(Arrays.asList(true), told);
		assertEquals(0, component.getSelectionCount());
	}

	@Test
	void tableWithoutLayoutDataFillsItsGridParent() {
		Shell s = openShell();
		// Replaces the FillLayout from openShell with a GridLayout, so the table has to fill the
		// shell by itself.
		s.setLayout(new GridLayout());
		Table table = new VirtualTableComponent<Object[]>(s, SWT.MULTI | SWT.FULL_SELECTION).createTable(new Config());
		s.setSize(400, 300);
		s.layout();
		// In a 300-pixel-tall shell, a height above 200 shows that the table was stretched to fill
		// it.
		assertTrue(table.getSize().y > 200, "table height " + table.getSize().y);
	}

	@Test
	void columnLayoutSurvivesSaveAndRestore() {
		// Needs no display, because only the configuration and a memento are used.
		Config config = new Config();
		config.getColumnAt(0).setWidth(250);
		config.getColumnAt(1).setHidden(true);
		config.setColumnIndexToSort(1);
		config.setColumnSortDirection(SortDirection.Down);
		MementoInterface memento = new GenericMemento("table");
		config.saveState(memento, null);

		Config restored = new Config();
		// A fresh Config starts with its defaults (name column, sort up), so each assertion shows
		// a value that came from the memento.
		restored.restoreState(memento, null);
		assertEquals(250, restored.getColumnAt(0).getWidth());
		assertEquals(true, restored.getColumnAt(1).isHidden());
		assertEquals(1, restored.getColumnIndexToSort());
		assertEquals(SortDirection.Down, restored.getColumnSortDirection());
	}
}
