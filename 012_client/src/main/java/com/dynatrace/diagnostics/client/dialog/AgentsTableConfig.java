/*
 * Defines a three-column table of agent filter records: a platform icon, a check box bound to each
 * record's checked flag, and the agent name. The base table configuration calls these hooks to
 * build the columns, fetch cell text and images, sort rows, and create and refresh the check-box
 * editors. Ticking a box writes the new state straight into the record held as the button's data.
 * The platform column shows no text of its own. getColumnImage picks its icon from the record's
 * agent technology type, and compare sorts that column by the same number. Every switch relies on
 * the column indices matching the order in which initializeColumns adds the columns.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.AgentsFilterRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;

public class AgentsTableConfig extends ControlableTableConfiguration<AgentsFilterRecord> {
	
	/**
	 * Indices into the columns list, in the order initializeColumns adds them; the platform icon
	 * column comes first, so the check column is at index 1 here.
	 */
	public static final int COLUMN_PLATFORM = 0;
	public static final int COLUMN_CHECKED = 1;
	public static final int COLUMN_NAME = 2;
	
	@Override
	public String getTableName() {
		return "AgentsFilter";
	}
	
	protected void initializeTable() {
		setTableParameters("AgentsFilter", 2);
		setDescription("The Agents Table");
	}
	
	@Override
	protected void initializeColumns() {
		// In index order, this adds an untitled 20-pixel icon column, then the untitled 40-pixel
		// check column, then the 300-pixel name column.
		setColumn("", 20, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
		setColumn("", 40, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		setColumn("Agent", 300, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
	}
	
	protected void styleTableColumnComponents() {
		
		final TableColumnComponent colChecked = columns.get(COLUMN_CHECKED);
		final TableColumnComponent colName = columns.get(COLUMN_NAME);
		
		// Looks columns up by index, so it needs all three columns that initializeColumns created.
		final TableColumnComponent colPlatform = columns.get(COLUMN_PLATFORM);
		
		colChecked.setMoveable(false);
		colName.setMoveable(false);
		
		colPlatform.setMoveable(false);
		// The icon column cannot be moved or resized. Its header text is empty, so the alternative
		// header text supplies the name "Platform".
		colPlatform.setResizeable(false);
		colPlatform.setAlternativeHeaderText("Platform");
	}
	
	@Override
	public Object getValueForColumn(AgentsFilterRecord obj, int columnIndex) {
		AgentsFilterRecord record = obj;
		
		// Platform cells return empty text, leaving getColumnImage to supply what is shown. The
		// check column yields the Boolean that refreshEditorController casts back, and any other
		// index yields a marker string.
		switch (columnIndex) {
			
			case COLUMN_PLATFORM:
				return "";
				
			case COLUMN_CHECKED:
				return record.isChecked();
				
			case COLUMN_NAME:
				return record.getName();
		}
		
		return "unknown column";
	}
	
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// Lets callers that hold an untyped element reuse the typed lookup; any object that is not
		// an AgentsFilterRecord fails the cast.
		return getValueForColumn((AgentsFilterRecord) obj, columnIndex);
	}
	
	@Override
	public int compare(AgentsFilterRecord e1, AgentsFilterRecord e2, int columnIndex) {
		AgentsFilterRecord record1 = e1;
		AgentsFilterRecord record2 = e2;
		
		switch (columnIndex) {
			
			case COLUMN_PLATFORM:
				// Sorting the platform column compares the numeric technology types, so records of
				// the same type end up next to each other; for example, type 1 rows stay apart
				// from type 2 rows.
				return CompareUtils.compareInt(record1.getAgentTechType(), record2.getAgentTechType());
				
			case COLUMN_CHECKED:
				return CompareUtils.compareBoolean(record1.isChecked(), record2.isChecked());
				
			case COLUMN_NAME:
				return CompareUtils.compareString(record1.getName(), record2.getName());
		}
		
		// Any other column index reports the two records as equal.
		return 0;
	}
	
	protected void initEditorControllers() {
		// The check column is the only one with an editor control; the platform and name columns
		// have none registered.
		setDefaultEditorController(COLUMN_CHECKED, new CheckBoxController());
	}
	
	@Override
	public void refreshEditorController(AgentsFilterRecord obj, Item item, Control control, int itemContolState, int columnIndex) {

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
				// the button's data and copy the box's state into it. The editor's data must
				// therefore be set to the row's record.
				checkBox.addSelectionListener(new SelectionListener() {
					
					public void widgetDefaultSelected(SelectionEvent event) {
						final AgentsFilterRecord record = (AgentsFilterRecord) checkBox.getData();
						record.setChecked(checkBox.getSelection());
					}
					
					public void widgetSelected(SelectionEvent event) {
						final AgentsFilterRecord record = (AgentsFilterRecord) checkBox.getData();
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
		// All three columns return the same hint, with the placeholder filled by a fixed term; any
		// other column index gets null.
		switch (column) {
			
			case COLUMN_PLATFORM:
				return TextUtils.merge("A {0} may contain sections contributed by dynaTrace Agents you have not included. By checking 'Exclude PurePath sections not contributed by those dynaTrace Agents' you are able to strip out those sections.", new Object[]{"PurePath"});
				
			case COLUMN_CHECKED: {
				return TextUtils.merge("A {0} may contain sections contributed by dynaTrace Agents you have not included. By checking 'Exclude PurePath sections not contributed by those dynaTrace Agents' you are able to strip out those sections.", new Object[]{"PurePath"});
			}
			
			case COLUMN_NAME: {
				return TextUtils.merge("A {0} may contain sections contributed by dynaTrace Agents you have not included. By checking 'Exclude PurePath sections not contributed by those dynaTrace Agents' you are able to strip out those sections.", new Object[]{"PurePath"});
			}
		}
		return null;
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
        // Icons exist only for the platform column. Other columns, and technology types other than
        // 1 and 2, return null, which leaves the cell without an image.
        if(columnIndex == COLUMN_PLATFORM){
            // The element must be an AgentsFilterRecord, or the cast fails.
            AgentsFilterRecord record = (AgentsFilterRecord)element;
            final int agentTechType = record.getAgentTechType();
            // 1 = Java agent, 2 = .NET agent
            if(agentTechType == 1){
                return ImageManager.instance().getImage("java.gif");
            }else
            if(agentTechType == 2){
                return ImageManager.instance().getImage("dotnet.gif");
            }
        }
        
        return null;
    }
}
