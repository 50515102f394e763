/*
 * Checks how a table item manager's action reaches the user. A button made by createButtonBar runs
 * the action when an SWT Selection event is fired at it, and it follows the action's enabled flag.
 * A row selection in a virtual table reaches the manager through selectionChanged, and the manager
 * enables its action only while it holds a selected row. EditManager counts runs and stores the
 * selected row in fields the tests read back. openShell has to run before any widget is built, and
 * close disposes that shell after each test.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** Needs a display (CI runs under xvfb-run). */
class TableItemManagerTest {

	/** rows: a name */
	static class Config extends TableConfiguration<String> {
		@Override
		protected void initializeTable() {
			setTableParameters("Test", 0);
		}

		@Override
		protected void initializeColumns() {
			// One column, sorted up by default, so rows show in natural String order.
			setColumn("Name", 100, ColumnAlign.Left, ColumnFormat.None, SortDirection.Up);
		}

		@Override
		public Object getValueForColumn(String row, int columnIndex) {
			// Each row is its own cell value, so the single column shows the name as it is.
			return row;
		}

		@Override
		public int compare(String r1, String r2, int columnIndex) {
			// String.compareTo orders the rows, so every model row must be non-null or the sort
			// throws.
			return r1.compareTo(r2);
		}
	}

	/** Edit: enabled as the managers of the dialogs work it out, from the selection they store. */
	static class EditManager extends TableItemManager {
		/**
		 * A one-element array lets the anonymous action below increment the count, which the tests
		 * read as runs[0].
		 */
		final int[] runs = new int[1];
		/**
		 * The first selected row as last seen in selectionChanged, or null when the selection is
		 * empty; setEnabled uses it to gate the action.
		 */
		String selected;
		final AbstractButtonBarAction edit = new AbstractButtonBarAction("Edit") {
			@Override
			public void run() {
				runs[0]++;
			}
		};

		@Override
		public IAction[] getContextMenuActions() {
			// The same action object backs both the context menu and the button bar, so enabling
			// or running it affects both.
			return new IAction[] { edit };
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] { edit };
		}

		@Override
		public void setEnabled(boolean enabled) {
			// Enabling needs both the caller's flag and a stored row: setEnabled(true) with
			// nothing selected leaves the action off, as the second test asserts first.
			edit.setEnabled(enabled && selected != null);
		}

		@Override
		public void selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent event) {
			// The row is stored before super.selectionChanged runs, so a setEnabled call made
			// during this event already sees the new row.
			selected = (String) event.getStructuredSelection().getFirstElement();
			super.selectionChanged(event);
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
		// Skips rather than fails when no X display variable is set.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		try {
			// Making a Shell needs a working Display; an SWTError, or a LinkageError from missing
			// native libraries, marks the test as skipped.
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		return shell;
	}

	@Test
	void buttonOfTheButtonBarRunsItsActionOnceAndLooksDisabledWhileItIs() {
		EditManager manager = new EditManager();
		manager.createButtonBar(openShell());
		// Fires the SWT Selection event straight at the button widget, as a click would, so the
		// action runs without a real mouse.
		manager.edit.getButtonControl().notifyListeners(SWT.Selection, new Event());
		assertEquals(1, manager.runs[0]);

		// Turning the action off must reach the button control that createButtonBar made for it.
		manager.edit.setEnabled(false);
		assertFalse(manager.edit.getButtonControl().getEnabled());
		manager.edit.setEnabled(true);
		assertTrue(manager.edit.getButtonControl().getEnabled());
	}

	@Test
	void selectionChangeBringsTheActionsUpToDateButEnablesNothingInADisabledTable() {
		final List<String> rows = Arrays.asList("Default", "Test");
		// MULTI allows several selected rows and FULL_SELECTION selects whole rows.
		VirtualTableComponent<String> component = new VirtualTableComponent<String>(openShell(), SWT.MULTI | SWT.FULL_SELECTION);
		component.setVirtualTableController(new VirtualTableController<String>(new Config()) {
			private static final long serialVersionUID = 1L;

			@Override
			public List<String> getModelData() {
				return rows;
			}
		});
		// createTable runs after the controller is set, because it takes its configuration from
		// that controller.
		Table table = component.createTable(component.getVirtualTableController().getTableConfig());
		EditManager manager = new EditManager();
		component.setItemManager(manager);
		manager.createButtonBar(shell);
		// The caller asks for enabling, but with no row stored the action stays off.
		manager.setEnabled(true);
		assertFalse(manager.edit.isEnabled(), "nothing selected");

		// a click on the first row
		table.select(0);
		// table.select only changes the widget; the Selection event carrying the item is what
		// reaches the component's listeners and so the manager.
		Event click = new Event();
		click.item = table.getItem(0);
		table.notifyListeners(SWT.Selection, click);
		assertTrue(manager.edit.isEnabled());
		assertTrue(manager.edit.getButtonControl().getEnabled());

		// a read-only page disables its table
		component.setEnabled(false);
		// Selecting from code while the table is disabled still updates the manager's stored row,
		// yet the action stays off.
		component.setSelectedItem("Test");
		assertEquals("Test", manager.selected);
		assertFalse(manager.edit.isEnabled());
	}
}
