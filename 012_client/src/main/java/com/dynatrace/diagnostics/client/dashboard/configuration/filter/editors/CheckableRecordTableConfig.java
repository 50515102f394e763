/*
 * Configures a two-column table of checkable records: column 0 shows each record's checked flag as
 * a checkbox and column 1 shows its name. Display values and sorting are read from the record
 * through getValueForColumn and compare. styleEditorController sets up the checkbox editor and
 * writes clicks back into the record. refreshEditorController copies the record's flag onto the
 * button. Both columns stay visible and cannot be moved.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;

public class CheckableRecordTableConfig<S> extends ControlableTableConfiguration<CheckableRecord<S>> {

	/**
	 * Column indexes follow the order of the setColumn calls in initializeColumns: the first call
	 * is 0 and the second is 1.
	 */
	public static final int COLUMN_CHECKED = 0;
	public static final int COLUMN_NAME = 1;
	
	/**
	 * Only the name column gets a header; the checkbox column keeps the empty label set in
	 * initializeColumns.
	 */
	public CheckableRecordTableConfig(String nameColumnLabel) {
		this.getColumnAt(COLUMN_NAME).setHeaderText(nameColumnLabel);
	}
	
	@Override
	protected void initializeTable() {
		this.setTableParameters("CheckableRecordsTable", 1);
    }

	@Override
	protected void styleTableColumnComponents() {
		getColumnAt(COLUMN_CHECKED).setHidden(false);
		getColumnAt(COLUMN_NAME).setHidden(false);
		getColumnAt(COLUMN_CHECKED).setMoveable(false);
		getColumnAt(COLUMN_NAME).setMoveable(false);
	}

	@Override
    protected void initializeColumns() {
		// 0
        setColumn("", 20, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
        // 1
        setColumn("", 200, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
        		TableColumnComponent.SortDirection.Up);
	}
	
	@Override
	public Object getValueForColumn(CheckableRecord<S> obj, int value) {
		switch (value) {
		// The flag is returned boxed as a Boolean, which refreshEditorController casts back.
		case COLUMN_CHECKED: return obj.isChecked();
		case COLUMN_NAME: return obj.getName();
		}
		// Any index other than 0 or 1 yields this text rather than null.
		return "unknown column";
	}
    
	@Override
    public Object getValueForColumnUntyped(Object obj, int value) {
		return getValueForColumn((CheckableRecord<S>) obj, value);
    }

	@Override
	public int compare(CheckableRecord<S> e1, CheckableRecord<S> e2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_CHECKED: return CompareUtils.compareBoolean(e1.isChecked(), e2.isChecked());
		case COLUMN_NAME: return CompareUtils.compareString(e1.getName(), e2.getName());
		}
        // Any other column treats all rows as equal.
        return 0;
	}

	@Override
    public Image getColumnImage(Object element, int columnIndex) {
		return null;
    }

	@Override
	protected void initEditorControllers() {
		// Only column 0 gets an editor, so the name column is display-only.
		setDefaultEditorController(COLUMN_CHECKED, new CheckBoxController());
	}
	
	@Override
    public String getEditorControllerHintText(Control control, int columnIndex) {
        return null;
    }

	@Override
	public void refreshEditorController(final CheckableRecord<S> obj, Item item, Control control, int itemContolState, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_CHECKED: 
			// checkbox
			Button checkBox = (Button) control;
			Boolean value = (Boolean) getValueForColumn(obj, columnIndex);
            // A null value is shown as an unchecked box.
            if (value == null)
            	// not set
                value = Boolean.FALSE;
            checkBox.setSelection(value == Boolean.TRUE);
			checkBox.setVisible(true);
			break;
			
		case COLUMN_NAME: 
			break;
		}
	}
	
	@Override
    protected void styleEditorController(final Control control, ControlEditor controlEditor, Item item, int columnIndex) {
		// The cast happens before the column switch, so every control passed here must be a
		// Button, whatever the column.
		final Button checkBox = (Button) control;
		
		switch (columnIndex) {
		case COLUMN_CHECKED: 
			// listeners
			checkBox.addSelectionListener(new SelectionListener() {
				// Both handlers copy the button's state into the record stored as the button's
				// data, so the record changes as soon as the box is toggled.
				@Override
				public void widgetSelected(SelectionEvent e) { 
					// get related record
					CheckableRecord<S> record = (CheckableRecord<S>) checkBox.getData(); 
					// save to record
					record.setChecked(checkBox.getSelection());
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) { 
					// get related record
					CheckableRecord<S> record = (CheckableRecord<S>) checkBox.getData(); 
					// save to record
					record.setChecked(checkBox.getSelection());
				}				
			});
			break;
			
		case COLUMN_NAME: 
			break;
		}

		// editor style
		controlEditor.horizontalAlignment = SWT.CENTER;
		// The editor takes the row's colours so the checkbox blends with its row and its check mark
		// shows on that background. The item must be a TableItem.
		checkBox.setBackground(((TableItem) item).getBackground());
		checkBox.setForeground(((TableItem) item).getForeground());
    }

}
