package com.dynatrace.diagnostics.sdk.ui.components.table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;

/**
 * A table whose editable columns (see {@link ControlableTableConfiguration}) show SWT controls in
 * their cells: in every row, or, when single controlable, in the selected row only. Each control
 * holds its row's record as data; a control that gets the focus passes its hint to the
 * {@link ControlableTableController}. An item manager adds its actions to the context menu and
 * its keys to the table.
 */
public class ControlableTableComponent<T> extends VirtualTableComponent<T> {

	/** The editors of the shown controls, by row and column. */
	private final List<TableEditor[]> editors = new ArrayList<TableEditor[]>();
	private boolean singleControlable;
	private boolean listening;

	public ControlableTableComponent(Composite parent, int style) {
		super(parent, style);
	}

	/** A table whose rows come from the content provider and are shown by the label provider (null: the defaults). */
	public ControlableTableComponent(Composite parent, int style, IContentProvider contentProvider, IBaseLabelProvider labelProvider) {
		super(parent, style, contentProvider, labelProvider);
	}

	/**
	 * Builds the table widget with the columns of the configuration.
	 *
	 * @param singleControlable whether only the selected row shows its editor controls
	 */
	public Table createTable(TableConfiguration<T> config, boolean singleControlable) {
		this.singleControlable = singleControlable;
		return createTable(config);
	}

	@Override
	public Table createTable(TableConfiguration<T> config) {
		Table table = super.createTable(config);
		if (!listening) {
			listening = true;
			table.addListener(SWT.Selection, e -> {
				if (this.singleControlable) {
					refreshEditors();
				}
			});
			table.addListener(SWT.Dispose, e -> disposeEditors());
		}
		refreshEditors();
		return table;
	}

	public boolean isSingleControlable() {
		return singleControlable;
	}

	/** Shows the rows of the controller, or the input where there is no controller. */
	@Override
	public void setInput(Object input) {
		VirtualTableController<T> controller = getVirtualTableController();
		if (controller != null) {
			controller.refresh();
			super.setInput(controller.getData());
		} else {
			super.setInput(input);
		}
		refreshEditors();
	}

	@Override
	public void refresh() {
		super.refresh();
		refreshEditors();
	}

	/** Shows the rows again and selects the record. */
	public void refresh(T item) {
		refresh();
		setSelection(item);
	}

	@Override
	public void setSelection(T item) {
		setSelectedItem(item);
		if (singleControlable) {
			refreshEditors();
		}
	}

	/** Selects no row. */
	public void setEmptySelection() {
		deselectAllItems();
		if (singleControlable) {
			refreshEditors();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		TableConfiguration<T> config = getConfiguration();
		if (config instanceof ControlableTableConfiguration) {
			((ControlableTableConfiguration<T>) config).setEnabled(enabled);
		}
		for (TableEditor[] row : editors) {
			for (TableEditor editor : row) {
				if (editor != null && editor.getEditor() != null && !editor.getEditor().isDisposed()) {
					editor.getEditor().setEnabled(enabled);
				}
			}
		}
	}

	public void disableRedraw() {
		getTable().setRedraw(false);
	}

	public void enableRedraw() {
		getTable().setRedraw(true);
	}

	/** The editor control in the cell; null if the cell shows none. */
	public Control getCellEditor(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex >= editors.size()) {
			return null;
		}
		TableEditor[] row = editors.get(rowIndex);
		if (columnIndex < 0 || columnIndex >= row.length || row[columnIndex] == null) {
			return null;
		}
		return row[columnIndex].getEditor();
	}

	/** Closes the editor controls of the selected row (e.g. before the row is removed). */
	public void disposeSingleEditor() {
		int[] selection = getTable().getSelectionIndices();
		for (int rowIndex : selection) {
			if (rowIndex < editors.size()) {
				disposeRow(editors.get(rowIndex));
				editors.set(rowIndex, new TableEditor[0]);
			}
		}
	}

	/** Makes the editor controls of the rows anew. */
	@SuppressWarnings("unchecked")
	protected void refreshEditors() {
		disposeEditors();
		TableConfiguration<T> config = getConfiguration();
		if (!(config instanceof ControlableTableConfiguration) || isDisposed()) {
			return;
		}
		ControlableTableConfiguration<T> controlableConfig = (ControlableTableConfiguration<T>) config;
		Table table = getTable();
		TableItem[] items = table.getItems();
		for (int rowIndex = 0; rowIndex < items.length; rowIndex++) {
			TableItem item = items[rowIndex];
			T entry = (T) item.getData();
			boolean selected = table.isSelected(rowIndex);
			int state = selected ? ControlableTableConfiguration.ITEM_CONTROLSTATE_SELECTED : ControlableTableConfiguration.ITEM_CONTROLSTATE_NONE;
			TableEditor[] row = new TableEditor[table.getColumnCount()];
			for (int colIndex = 0; colIndex < row.length && colIndex < controlableConfig.getColumnCount(); colIndex++) {
				if (!controlableConfig.isColumnEditable(colIndex)) {
					continue;
				}
				boolean single = singleControlable || controlableConfig.isSingleControlable(entry, item, colIndex, rowIndex);
				if (single && !selected) {
					continue;
				}
				row[colIndex] = createEditor(controlableConfig, item, entry, state, rowIndex, colIndex);
			}
			editors.add(row);
		}
	}

	private TableEditor createEditor(final ControlableTableConfiguration<T> config, TableItem item, T entry, int state, int rowIndex,
			final int colIndex) {
		TableEditor editor = new TableEditor(getTable());
		final Control control = config.createEditorController(getTable(), editor, item, colIndex);
		if (control == null) {
			editor.dispose();
			return null;
		}
		control.setData(entry);
		control.setEnabled(config.isEnabled());
		control.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent event) {
				VirtualTableController<T> controller = getVirtualTableController();
				if (controller instanceof ControlableTableController) {
					((ControlableTableController<T>) controller).notifyFocusControlChanged(config.getEditorControllerHintText(control, colIndex));
				}
			}
		});
		Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		editor.minimumWidth = size.x;
		editor.minimumHeight = size.y;
		editor.grabHorizontal = true;
		editor.setEditor(control, item, colIndex);
		config.refreshEditorController(entry, item, control, state, colIndex);
		return editor;
	}

	private void disposeEditors() {
		for (TableEditor[] row : editors) {
			disposeRow(row);
		}
		editors.clear();
	}

	private static void disposeRow(TableEditor[] row) {
		for (TableEditor editor : row) {
			if (editor != null) {
				Control control = editor.getEditor();
				editor.dispose();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		}
	}
}
