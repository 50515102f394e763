/*
 * Checks a table that shows a controller's records sorted by name, with a check box editor per row
 * in the editable first column. The config creates each box, fills it from its record, writes
 * clicks back to the record and supplies a hint that is passed to the controller on focus. In
 * single mode only the selected row has an editor.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A controlable table shows the rows of its controller and, in its editable column, a check box
 * per row that shows and edits the row's record; read back from the SWT table. Needs a display
 * (CI runs under xvfb-run).
 */
class ControlableTableComponentTest {

	/** A record: a name and whether it is checked. */
	static class Entry {
		final String name;
		/**
		 * This is the state the check box shows and edits; its value is written back by the box's
		 * selection listener.
		 */
		boolean checked;

		Entry(String name, boolean checked) {
			this.name = name;
			this.checked = checked;
		}
	}

	/** Columns: check box (editable), name. */
	static class Config extends ControlableTableConfiguration<Entry> {
		@Override
		protected void initializeTable() {
			setTableParameters("Entries", 1);
		}

		@Override
		protected void initializeColumns() {
			// Column 0 has an empty header and holds only the editor; column 1 holds the name and
			// is sorted ascending.
			setColumn("", 40, ColumnAlign.Center, ColumnFormat.None);
			setColumn("Name", 100, ColumnAlign.Left, ColumnFormat.None, SortDirection.Up);
		}

		@Override
		protected void initEditorControllers() {
			// Only column 0 gets an editor controller, which is why a lookup in column 1 returns
			// null.
			setDefaultEditorController(0, new EditorControlInterface() {
				@Override
				public Control createControl(Composite parent, Object data) {
					return new Button(parent, SWT.CHECK);
				}
			});
		}

		@Override
		protected void styleEditorController(Control control, ControlEditor editor, Item item, int colIndex) {
			final Button box = (Button) control;
			// The box finds its record through its data, so a click changes the record of the row
			// it sits in, not the record at the same list index.
			box.addListener(SWT.Selection, e -> ((Entry) box.getData()).checked = box.getSelection());
		}

		/**
		 * Sets the box from the record each time the row is refreshed, which is how a new row gets
		 * the right tick.
		 */
		@Override
		public void refreshEditorController(Entry entry, Item item, Control control, int state, int colIndex) {
			((Button) control).setSelection(entry.checked);
		}

		@Override
		public String getEditorControllerHintText(Control control, int colIndex) {
			// This text reaches the controller's notifyFocusControlChanged when the box gets
			// focus.
			return "tick to use";
		}

		@Override
		public Object getValueForColumn(Entry entry, int columnIndex) {
			// Column 0 returns null because the editor shows its content; only column 1 has a text
			// value.
			return columnIndex == 1 ? entry.name : null;
		}

		@Override
		public int compare(Entry e1, Entry e2, int columnIndex) {
			// Compares by name for every column, so the sort order does not depend on which column
			// is sorted.
			return CompareUtils.compareString(e1.name, e2.name);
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

	private static ControlableTableComponent<Entry> createTable(Shell s, final List<Entry> entries, boolean single, final List<String> hints) {
		ControlableTableComponent<Entry> table = new ControlableTableComponent<Entry>(s, SWT.MULTI | SWT.FULL_SELECTION);
		Config config = new Config();
		// The single flag must be passed before the controller is built, because the controller
		// reads it back through isSingleControlable.
		table.createTable(config, single);
		// getModelData returns the test's own list, so records added to it appear after a refresh.
		// Focus hints are collected in the given list.
		table.setVirtualTableController(new ControlableTableController<Entry>(config, table.isSingleControlable()) {
			private static final long serialVersionUID = 1L;

			@Override
			public List<Entry> getModelData() {
				return entries;
			}

			@Override
			public void notifyFocusControlChanged(String hintText) {
				hints.add(hintText);
			}
		});
		table.setInput(entries);
		return table;
	}

	@Test
	void showsRecordsWithAnEditorPerRowThatEditsTheRecord() {
		Shell s = openShell();
		List<Entry> entries = new ArrayList<Entry>(Arrays.asList(new Entry("beta", true), new Entry("alpha", false)));
		List<String> hints = new ArrayList<String>();
		ControlableTableComponent<Entry> component = createTable(s, entries, false, hints);
		s.open();

		Table table = component.getTable();
		assertEquals(2, table.getItemCount());
		// "alpha" is second in the list but first in the table, because rows are sorted by name.
		assertEquals("alpha", table.getItem(0).getText(1), "sorted by name");
		assertEquals("beta", table.getItem(1).getText(1));

		Button alphaBox = (Button) component.getCellEditor(0, 0);
		Button betaBox = (Button) component.getCellEditor(1, 0);
		assertNull(component.getCellEditor(0, 1), "the name column is not editable");
		assertEquals(false, alphaBox.getSelection());
		assertEquals(true, betaBox.getSelection());

		// a click on the box of alpha checks the alpha record
		alphaBox.setSelection(true);
		alphaBox.notifyListeners(SWT.Selection, null);
		// Alpha is at index 1 in the list although it is shown in row 0, so this proves the box
		// edits its own record.
		assertTrue(entries.get(1).checked);

		// the box getting the focus hands its hint to the controller
		alphaBox.notifyListeners(SWT.FocusIn, null);
		assertEquals(Arrays.asList("tick to use"), hints);

		// a new record shows after a refresh, with its own box
		entries.add(new Entry("gamma", true));
		// gamma sorts after beta into row 2, and its new box is ticked from its record.
		component.refresh();
		assertEquals(3, table.getItemCount());
		assertEquals(true, ((Button) component.getCellEditor(2, 0)).getSelection());
	}

	@Test
	void singleControlableShowsTheEditorInTheSelectedRowOnly() {
		Shell s = openShell();
		// A fixed-size list is enough here, because no records are added.
		List<Entry> entries = Arrays.asList(new Entry("alpha", false), new Entry("beta", true));
		ControlableTableComponent<Entry> component = createTable(s, entries, true, new ArrayList<String>());
		s.open();

		// In single mode no row has an editor until a row is selected.
		assertNull(component.getCellEditor(0, 0));
		assertNull(component.getCellEditor(1, 0));

		// Selecting beta creates an editor in its row only, and the box is filled from beta's
		// record.
		component.setSelection(entries.get(1));
		assertNull(component.getCellEditor(0, 0));
		assertNotNull(component.getCellEditor(1, 0));
		assertEquals(true, ((Button) component.getCellEditor(1, 0)).getSelection());

		// Clearing the selection removes the editor again.
		component.setEmptySelection();
		assertNull(component.getCellEditor(1, 0));
	}
}
