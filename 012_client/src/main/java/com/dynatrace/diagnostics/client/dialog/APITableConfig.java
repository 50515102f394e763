/*
 * Defines a two-column table of API filter records: a check-box column bound to each record's
 * checked flag, and a name column. The base table configuration calls these hooks to build the
 * columns, read cell values, sort rows, and create and refresh the per-cell editors. Ticking a box
 * writes the new state straight into the record stored as the button's data, so the record itself
 * changes. Every switch relies on the column indices matching the order in which initializeColumns
 * adds the columns.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.APIFilterRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;

public class APITableConfig extends ControlableTableConfiguration<APIFilterRecord> {
	
	/**
	 * Indices into the columns list, in the order initializeColumns adds them; they are the cases
	 * of every switch below.
	 */
	public static final int COLUMN_CHECKED = 0;
	public static final int COLUMN_NAME = 1;
	
	protected void initializeTable() {
		setTableParameters("APIFilter", 1);
		setDescription("The API Table");
	}
	
	@Override
	protected void initializeColumns() {
		// Columns are appended in index order, so this untitled, centred 40-pixel column becomes
		// COLUMN_CHECKED and the next call becomes COLUMN_NAME.
		setColumn("", 40, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
		setColumn("API", 300, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None).setTooltipText("API identifier to which this record is associated.");
	}
	
	@Override
	public String getTableName() {
		return "APIFilter";
	}
	
	protected void styleTableColumnComponents() {
		
		// Looks columns up by index, so it needs the columns that initializeColumns created.
		final TableColumnComponent colChecked = columns.get(COLUMN_CHECKED);
		final TableColumnComponent colName = columns.get(COLUMN_NAME);
		
		colChecked.setMoveable(false);
		colName.setMoveable(false);
	}
	
	@Override
	public Object getValueForColumn(APIFilterRecord obj, int columnIndex) {
		APIFilterRecord record = obj;
		
		// The check column yields the record's Boolean flag, which refreshEditorController casts
		// back to Boolean; any other index yields a marker string rather than null.
		switch (columnIndex) {
			case COLUMN_CHECKED:
				return record.isChecked();
			case COLUMN_NAME:
				return record.getName();
		}
		return "unknown column";
	}
	
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// Lets callers that hold an untyped element reuse the typed lookup; any object that is not
		// an APIFilterRecord fails the cast.
		return getValueForColumn((APIFilterRecord) obj, columnIndex);
	}
	
	@Override
	public int compare(APIFilterRecord e1, APIFilterRecord e2, int columnIndex) {
		
		APIFilterRecord record1 = e1;
		APIFilterRecord record2 = e2;
		
		// Flags are compared with compareBoolean and names with compareString; any other index
		// reports the two records as equal.
		switch (columnIndex) {
			
			case COLUMN_CHECKED:
				return CompareUtils.compareBoolean(record1.isChecked(), record2.isChecked());
				
			case COLUMN_NAME:
				return CompareUtils.compareString(record1.getName(), record2.getName());
		}
		return 0;
	}
	
	protected void initEditorControllers() {
		// The check column is the only one with an editor control; no editor is registered for the
		// name column.
		setDefaultEditorController(COLUMN_CHECKED, new CheckBoxController());
	}
	
	@Override
	public void refreshEditorController(APIFilterRecord obj, Item item, Control control, int itemContolState, int columnIndex) {
		
		switch (columnIndex) {
			
			case COLUMN_CHECKED: {
				Button checkBox = (Button) control;
				Boolean value = (Boolean) getValueForColumn(obj, columnIndex);
				// A record with no flag is shown as an unchecked box.
				if (value == null) value = Boolean.FALSE;
				
				checkBox.setSelection(value == Boolean.TRUE);
				checkBox.setVisible(true);
				break;
			}
		}
	}
	
	protected void styleEditorController(Control control, ControlEditor editor, final Item item, int columnIndex) {
		
		final Button checkBox = (Button) control;
		
		switch (columnIndex) {
			
			case COLUMN_CHECKED:
				// Normal and default selection do the same thing: they take the row's record from
				// the button's data and copy the box's state into it. This works only if the
				// editor's data has been set to the row's record.
				checkBox.addSelectionListener(new SelectionListener() {
					
					public void widgetDefaultSelected(SelectionEvent event) {
						final APIFilterRecord record = (APIFilterRecord) checkBox.getData();
						record.setChecked(checkBox.getSelection());
					}
					
					public void widgetSelected(SelectionEvent event) {
						final APIFilterRecord record = (APIFilterRecord) checkBox.getData();
						record.setChecked(checkBox.getSelection());
					}
				});
				break;
		}
		
		// Centres the check box in its cell and gives it the row's background; the item is cast to
		// TableItem, so this editor only works in a table.
		editor.horizontalAlignment = SWT.CENTER;
		checkBox.setBackground(((TableItem) item).getBackground());
	}
	
	public String getEditorControllerHintText(Control control, int column) {
		// Both columns return the same hint, with the placeholder filled by a fixed term; any
		// other column gets null.
		switch (column) {
			case COLUMN_CHECKED:
				return TextUtils.merge("A {0} my contain sections contributed by APIs you have not included.", new Object[]{"PurePath"});
			case COLUMN_NAME:
				return TextUtils.merge("A {0} my contain sections contributed by APIs you have not included.", new Object[]{"PurePath"});
		}
		return null;
	}
}
