/*
 * Describes a two-column table of AgentGroupSelection rows for the table framework: column 0 shows
 * a checkbox bound to the selected flag, and column 1 shows the name. The framework uses the init
 * hooks to build the columns and the checkbox editor. It then calls refreshEditorController to
 * push each row's flag into its checkbox, and styleEditorController to wire the checkbox back to
 * the row. Ticking a checkbox writes the new state into the row object taken from the button's
 * data. After that it runs the optional extra listener from addCheckBoxListener.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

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

public class AgentGroupsTableConfig extends ControlableTableConfiguration<AgentGroupSelection>{
	
	/**
	 * Column indexes; they must follow the order of the setColumn calls in initializeColumns.
	 */
	public static final int 
	COLUMN_CHECKED = 0,
	COLUMN_NAME = 1;
	/**
	 * Extra listener attached to each checkbox after the one that updates the row; null means none
	 * is added.
	 */
	private SelectionListener checkboxListener = null;
	
	@Override
	protected void initializeTable() {
		this.setTableParameters("AgentsFilter", 1);
	}

	@Override
	protected void styleTableColumnComponents() {
		getColumnAt(COLUMN_CHECKED).setHidden(false);
		getColumnAt(COLUMN_NAME).setHidden(false);
	}

	@Override
	protected void initializeColumns() {
		// The header is blank because column 0 holds only the checkbox editor.
		this.setColumn("", 40, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		this.setColumn("Agent Group", 200, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Object getValueForColumn(AgentGroupSelection obj, int columnIndex) {
		switch(columnIndex) 
		{
		case COLUMN_CHECKED:		
			return obj.isSelected();
		case COLUMN_NAME:
			return obj.getName();
		default:
			// Any index other than 0 or 1 yields a placeholder string instead of throwing.
			return "unknown column";
		}
	}

	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return this.getValueForColumn((AgentGroupSelection) obj, columnIndex);
	}

	@Override
	public int compare(AgentGroupSelection e1, AgentGroupSelection e2, int columnIndex) {	
		switch(columnIndex) {		
		case COLUMN_CHECKED:
			// Comparing the flags lets a sort on this column bring checked and unchecked rows
			// together.
			return CompareUtils.compareBoolean(e1.isSelected(), e2.isSelected());
		case COLUMN_NAME:
			return CompareUtils.compareString(e1.getName(),e2.getName());
  	}
		// Unknown columns compare as equal, so they give the sort no ordering.
		return 0;
	}
	
	@Override
	protected void initEditorControllers() {
		this.setDefaultEditorController(COLUMN_CHECKED, new CheckBoxController());
	}
	
	@Override
	public void refreshEditorController(final AgentGroupSelection obj, Item item, Control control, int itemContolState, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_CHECKED:
			final Button checkBox = (Button) control;		

			// Identity comparison with Boolean.TRUE below works because autoboxing a primitive
			// boolean always yields the shared Boolean.TRUE or Boolean.FALSE instance; a null is
			// treated as unchecked.
			Boolean value = (Boolean)this.getValueForColumn(obj, columnIndex);			
			if (value == null) value = Boolean.FALSE;

			checkBox.setSelection(value == Boolean.TRUE);
			checkBox.setVisible(true);
			break;
		}
		  
	}
	
	@Override
	public String getEditorControllerHintText(Control control, int columnIndex) {
	switch(columnIndex) {
			case COLUMN_CHECKED:
				return "Select Agent Groups for this measure";
			case COLUMN_NAME:
				return "Select Agent Groups for this measure";
			default:
				return null;
		}
	}

	@Override
	protected void styleEditorController(Control control, ControlEditor editor, final Item item, int columnIndex) {	
      // The cast comes before the column check, so every control handed to this method must be a
      // Button, whatever its column.
      final Button checkBox = (Button) control;
      switch (columnIndex) {
      case COLUMN_CHECKED: {
          checkBox.addSelectionListener(new SelectionListener() {
             @Override
            public void widgetSelected(SelectionEvent e) {
               widgetDefaultSelected(e);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
              // The row comes from the button's data, so the framework must have stored this row's
              // AgentGroupSelection there.
              AgentGroupSelection record = (AgentGroupSelection) checkBox
                   .getData();
              	  record.setSelected((Boolean)checkBox.getSelection());               
            }
          });
    	  // The field is read only while the checkbox is being styled, so addCheckBoxListener must
    	  // be called before the editors are built to reach them.
    	  if (checkboxListener != null) {
    		  checkBox.addSelectionListener(checkboxListener);
      	  }
    	};    
      }
   
      editor.horizontalAlignment = SWT.CENTER;
      
      // Gives the checkbox the background of its table row.
      checkBox.setBackground(((TableItem)item).getBackground());
	}
  
	/**
	 * Replaces any earlier listener; only one is held.
	 */
	public void addCheckBoxListener(SelectionListener listener) {
		this.checkboxListener = listener;
	}


}
