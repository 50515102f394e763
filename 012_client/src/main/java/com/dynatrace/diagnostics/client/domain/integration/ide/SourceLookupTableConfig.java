/*
 * Describes the dialog's four-column IDE table: a checkbox column bound to each record's selected
 * flag, followed by IDE, project and path text. The column indexes 0 to 3 are shared by value
 * lookup, sorting and the checkbox editor, so they must match the order in which initializeColumns
 * adds the columns.
 */
package com.dynatrace.diagnostics.client.domain.integration.ide;

import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;

public class SourceLookupTableConfig extends ControlableTableConfiguration<IDERecord> {

	public final static String TABLE_NAME = "SourceLookup";

	/** Column definitions */
	public final static int COLUMN_SELECT = 0;
	public final static int COLUMN_IDE = 1;
	public final static int COLUMN_PROJECT = 2;
	public final static int COLUMN_PATH = 3;

	/** Column headers */
	public static final String COLUMN_HEADER_SELECT = "";

	private static final String HINT_SELECT = "Select to show source within IDE";


	@Override
	protected void initializeTable() {
        setTableParameters(TABLE_NAME, 1);
	}

	@Override
	protected void styleTableColumnComponents() {
  		// The select column gets an empty header and cannot be resized, which keeps its 40-pixel
  		// width.
  		columns.get(COLUMN_SELECT).setAlternativeHeaderText(COLUMN_HEADER_SELECT);
  		columns.get(COLUMN_SELECT).setResizeable(false);
	}


	@Override
	protected void initializeColumns() {
		// The select column is centered; the text columns use no value format.
		setColumn(COLUMN_HEADER_SELECT, 40, ColumnAlign.Center, ColumnFormat.None).setTooltipText(HINT_SELECT);
		setColumn("IDE", 240, ColumnFormat.None).setTooltipText("The connected IDE");
		setColumn("Project/Solution", 180, ColumnFormat.None).setTooltipText("The active project within IDE");
		setColumn("Path", 180, ColumnFormat.None).setTooltipText("The path of the project");
	}

	@Override
	public Object getValueForColumn(IDERecord record, int columnIndex) {

		// The select column returns a boxed Boolean and the others return the record's strings;
		// any index outside 0 to 3 yields the text "unknown column".
		switch (columnIndex) {
			case COLUMN_SELECT:
				return record.isSelected();
			case COLUMN_IDE:
				return record.getIDE();
			case COLUMN_PROJECT:
				return record.getProject();
			case COLUMN_PATH:
				return record.getPath();
			default:
				return "unknown column";
		}
	}

	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// Casts without a check, so an object that is not an IDERecord throws ClassCastException.
		return getValueForColumn((IDERecord) obj,columnIndex);
	}


	/**
	 * Compares by the column's value through CompareUtils; any unknown column compares as equal.
	 */
	public int compare(IDERecord r1, IDERecord r2, int columnIndex) {

		switch(columnIndex) {
		case COLUMN_SELECT:
			return CompareUtils.compareBoolean(r1.isSelected(), r2.isSelected());
		case COLUMN_IDE:
			return CompareUtils.compareString(r1.getIDE(), r2.getIDE());
		case COLUMN_PROJECT:
			return CompareUtils.compareString(r1.getProject(), r2.getProject());
		case COLUMN_PATH:
			return CompareUtils.compareString(r1.getPath(), r2.getPath());
		default:
			return 0;
	}
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void initEditorControllers() {
		// Only the select column gets an editor, which is a checkbox.
		setDefaultEditorController(COLUMN_SELECT, new CheckBoxController());
	}


	@Override
	public void refreshEditorController(IDERecord record, Item item, Control control, int itemContolState, int columnIndex) {

		// Syncs the checkbox with the record when the row is refreshed and makes it visible; other
		// columns have no control to update.
		switch (columnIndex) {
	 		case COLUMN_SELECT:

	 			Button button = (Button) control;
		        button.setSelection(record.isSelected());

				// show it.
			    button.setVisible(true);
	 			break;
	 	}
	}

	@Override
	protected void styleEditorController(final Control control, ControlEditor editor, Item item, int columnIndex) {

		switch (columnIndex) {
	 		case COLUMN_SELECT:
	 		    final Button button = (Button) control;

		        button.addSelectionListener(new SelectionListener() {
		            public void widgetSelected(SelectionEvent e) {
		                // The record is read from the button's data at click time, not when the
		                // listener was added.
		                IDERecord record = (IDERecord)button.getData();

		                record.setSelected(button.getSelection());
		            }

		            public void widgetDefaultSelected(SelectionEvent e) {
		                widgetSelected(e);
		            }
		        });

		        editor.horizontalAlignment = SWT.CENTER;


				// Copies the row's background onto the button so the checkbox blends into the
				// table item.
				button.setBackground(((TableItem)item).getBackground());
	 			break;
	 	}

	}

	@Override
	public String getEditorControllerHintText(Control control, int columnIndex) {
		// Only the checkbox column has a hint; every other column returns null.
		switch (columnIndex) {
			case COLUMN_SELECT:
				return HINT_SELECT;
			default:
				return null;
		}
	}

}
