package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The panel displays a list of PluginProperties from a taskType
 * 
 */
public class PluginPropertyComponent 
{
	private Composite tableComposite = null;
	private Label hintLabel = null;
	
	private TitleAreaDialog dialog = null;
	
	/** The properties table. */
	private Table propertiesTable = null;

	
	/**
	 * The order must match STATE_OPTION_EDIT, STATE_OPTION_READ and STATE_OPTION_HIDDEN below,
	 * because combo indices are mapped to input states through those constants.
	 */
	private static final String[] STATE_OPTIONS_LIST = 
		{
			PluginPropertyTypeConfig.InputStateType.edit.toString(),
			PluginPropertyTypeConfig.InputStateType.read.toString(),
			PluginPropertyTypeConfig.InputStateType.hidden.toString()
		};
	private static final int STATE_OPTION_EDIT = 0;
	private static final int STATE_OPTION_READ = 1;
	private static final int STATE_OPTION_HIDDEN = 2;
	
	/** The parser used to check date input. */
	private static SimpleDateFormat parser = new SimpleDateFormat();
	

	
	/**
	 * Instantiates a new plugin property component.
	 *
	 * @param dialog the dialog
	 */
	public PluginPropertyComponent(ConfigurationDialog dialog)
	{
		this.dialog = dialog;
	}


	/**
	 * Instantiates a new plugin property component.
	 */
	public PluginPropertyComponent()
	{
		// Without a dialog, both setMessage variants do nothing.
		this.dialog = null;
	}
	
	
	private void setMessage(String message, int type)
	{
		if (dialog == null)
			return;
		dialog.setMessage(message, type);
	}

	private void setMessage(String message)
	{
		if (dialog == null)
			return;
		dialog.setMessage(message);
	}

	
	
	
	/**
	 * Checks that the input value is a valid number.
	 *
	 * @param modifyEvent the modify event
	 * @return the string
	 */
	
	protected String getValidDouble(ModifyEvent modifyEvent){
		// Returns the text when it parses, else "0". For example, "12.5" gives "12.5", while "abc"
		// gives "0" plus a warning. Empty input returns "0" without touching the message.
		String input = ((Text)modifyEvent.getSource()).getText();
		if (input != null && input.length() != 0) {
			try {
				Double.parseDouble(input);
				setMessage(null);
				return input;
			} 
			catch (Exception e) {
				
				setMessage("Please enter a valid number.", IMessageProvider.WARNING); //$NON-NLS-1$
				return "0";
			}
		} 
		else {
			return "0";
		}
	}
	
	/**
	 * Gets the valid date.
	 *
	 * @param modifyEvent the modify text
	 * @return the valid date
	 */
	
	protected String getValidDate(ModifyEvent modifyEvent){
		// Returns the text when its start parses with the shared default-locale format, else an
		// empty string. Empty input leaves the message as it is.
		String input = ((Text)modifyEvent.getSource()).getText();
		if (input != null && input.length() != 0) {
			try {
				parser.parse(input);
				setMessage(null);
				return input;
			} 
			catch (Exception e) {
				setMessage("Please enter a valid date.", IMessageProvider.WARNING);
				return "";
			}
		} 
		else {
			return "";
		}
	}
	
	/**
	 * Creates the properties component.
	 *
	 * @param parent the parent
	 * @param pluginConfig the plugin configuration
	 * @param helpAreaComponent the help area receiving the hints
	 * @return the plugin property table component
	 */
	public PluginPropertyTableComponent createPropertiesComponent(
		Composite parent,
		PluginTypeConfig pluginConfig,
		ContextHelpAreaComponent helpAreaComponent)
	{
		// create the context help area
		Composite composite = UiUtils.createComposite(
				parent,
				SWT.NONE,
				1, 
				4,
				4,
				12,
				0,
				GridData.FILL_BOTH);
		
		// data composite
		tableComposite = UiUtils.createComposite(
				composite,
				SWT.NONE,
				1, 
				0,
				0,
				0,
				0,
				GridData.FILL_BOTH);
		
			// Uses administrate mode, as opposed to the configure mode of the monitor task panel.
			PluginPropertyTableComponent tableComponent = new PluginPropertyTableComponent(
					tableComposite,
	                SWT.BORDER,                             // SWT style
	                pluginConfig,                           // data to bind to
	                PluginPropertyTableComponent.Mode.administrate,   			// edit properties here
	                new PluginPropertyTableComponent.HintTextCallback()     // call this function for hints
	            {
	                // set a hint
	                public void setHintText(String text) {
	                    helpAreaComponent.setText(text);
	                }
	            });
			tableComponent.refresh();
		// ensure the composites known there sizes
		composite.pack();
		
		return tableComponent;
	}
	
	/**
	 * Refresh properties component.
	 *
	 * @param pluginConfig the plugin config
	 */
	
	public void refreshPropertiesComponent(PluginTypeConfig pluginConfig)
	{
		// create or re-set table 
		createTable(pluginConfig);
		
		// allow redrawing
		propertiesTable.redraw();
		propertiesTable.setVisible(true);
		
	}
	
	/**
	 * Creates the table.
	 *
	 * @param pluginConfig the plugin config
	 */
	private void createTable(PluginTypeConfig pluginConfig)
	{
		// creates the table if not exists
		if (propertiesTable == null) 
		{
			// tableComposite is set by createPropertiesComponent, so that method must run before
			// the first refresh.
			propertiesTable = new Table (tableComposite, SWT.HIDE_SELECTION |
					SWT.BORDER | SWT.SINGLE);
		} 
		else
		{
			propertiesTable.removeAll();
			for (Control child : propertiesTable.getChildren())
			{
				if (child.getData("editor") instanceof TableEditor) //$NON-NLS-1$
					((TableEditor) child.getData("editor")).dispose(); //$NON-NLS-1$
				child.dispose();
			}
			for (TableColumn oldColumn : propertiesTable.getColumns())
				oldColumn.dispose();
		}
		
		// configure the table
		propertiesTable.setLinesVisible (true);
		propertiesTable.setHeaderVisible (true);
		// The table's data holds the bound config.
		propertiesTable.setData(pluginConfig);
		propertiesTable.setLayoutData(new GridData(
				GridData.FILL_BOTH));
		
		// create columns
		TableColumn column = null;
		
		// name column
		column = new TableColumn(propertiesTable, SWT.NONE);
		column.setText ("Name"); //$NON-NLS-1$
		column.setWidth(200);
		column.setAlignment(SWT.LEFT);
		column.setMoveable(false);
		column.setResizable(true);
		
		// value column
		column = new TableColumn(propertiesTable, SWT.NONE);
		column.setText ("Value"); //$NON-NLS-1$
		column.setWidth(250);
		column.setAlignment(SWT.LEFT);
		column.setMoveable(false);
		column.setResizable(true);

		// state column
		column = new TableColumn(propertiesTable, SWT.NONE);
		column.setText ("State"); //$NON-NLS-1$
		column.setWidth(70);
		column.setAlignment(SWT.LEFT);
		column.setMoveable(false);
		column.setResizable(true);

        // add all plugin properties to the table
        final List<PluginPropertyTypeConfig> sortedProps = new ArrayList<PluginPropertyTypeConfig>();
        if (pluginConfig != null)
        {
        	sortedProps.addAll(pluginConfig.getPluginPropertyConfigs());
        	// Rows are ordered by ascending display order number. The sort is stable, so properties
        	// with the same number are shown in their original order.
        	Collections.sort(sortedProps, new Comparator<PluginPropertyTypeConfig>() {
        		public int compare(PluginPropertyTypeConfig first, PluginPropertyTypeConfig second) {
        			return Integer.compare(first.getDisplayOrderNumber(), second.getDisplayOrderNumber());
        		}
        	});
        }
        for (PluginPropertyTypeConfig propertyConfig : sortedProps)
        {
        	addPluginPropertyToTable(propertyConfig);
		}
        
	}
	
	/**
	 * Adds the given Plugin property to the table.
	 *
	 * @param property the plugin property
	 */
	private void addPluginPropertyToTable(PluginPropertyTypeConfig property)
	{
		// generate table row item
		TableItem tableItem = new TableItem (propertiesTable, SWT.NONE);
		tableItem.setData(property);
		
		// create the name editor
		TableEditor nameEditor = new TableEditor (propertiesTable);
		Text nameTextBox = new Text (propertiesTable, SWT.SINGLE | SWT.WRAP);
		nameTextBox.pack();
		nameEditor.horizontalAlignment = SWT.LEFT;
		nameEditor.grabHorizontal = true;
		nameEditor.setEditor (nameTextBox, tableItem, 0);
		if (property.getKey() != null)
		{
			// Shows the label when present, else the key. With a null key the box stays empty even
			// if a label exists.
			nameTextBox.setText(property.getLabel()==null ? property.getKey() : property.getLabel());
		}
		// The name box is read-only and takes the table background so it looks like plain cell
		// text.
		nameTextBox.setEditable(false);
		nameTextBox.setBackground(propertiesTable.getBackground());
		nameTextBox.setVisible(true);
		nameTextBox.setData(property);
		nameTextBox.setData("item", tableItem); //$NON-NLS-1$
		nameTextBox.setData("editor", nameEditor); //$NON-NLS-1$
		nameTextBox.addFocusListener(new PluginFocusListener());
		
		// create the value editor
		TableEditor valueEditor = new TableEditor (propertiesTable);
		
		Text valueTextBox = null;
		// Masks values whose type id contains "password" in any letter case, e.g. "Password".
		if (property.getTypeId()!=null && 
				property.getTypeId().toLowerCase().
				contains("password"))//password properties get a masked text box
		{
			valueTextBox = 
				new Text (propertiesTable, SWT.SINGLE | SWT.WRAP | SWT.PASSWORD);
		} 
		else 
		{
			valueTextBox = 
				new Text (propertiesTable, SWT.SINGLE | SWT.WRAP);
		}
		valueTextBox.pack ();
		valueEditor.horizontalAlignment = SWT.LEFT;
		valueEditor.grabHorizontal = true;
		valueEditor.setEditor (valueTextBox, tableItem, 1);
		if (property.getValue() != null) {
			valueTextBox.setText(property.getValue().toString());
		}
		valueTextBox.setVisible(true);
		valueTextBox.setData(property);
		valueTextBox.setData("item", tableItem); //$NON-NLS-1$
		valueTextBox.setData("editor", valueEditor); //$NON-NLS-1$
		
		valueTextBox.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				
				Text text = (Text)e.getSource();
				PluginPropertyTypeConfig property = (PluginPropertyTypeConfig) text.getData();
				
				// Type checks go by substring of the lower-cased type id: e.g. "Long" triggers the
				// number check and "startDate" the date check, and one id can trigger both. They
				// only set or clear the dialog message; the raw text is stored below either way.
				if(property.getTypeId()!=null && property.getTypeId().toLowerCase().contains("long"))
				{
					getValidDouble(e);
				}
				
				if(property.getTypeId()!=null && property.getTypeId().toLowerCase().contains("date"))
				{
					getValidDate(e);
				}
				
				// Empty text stores null instead of an empty string.
				if (text.getText() != null && text.getText().length() > 0) {
					
					property.setValue(text.getText());
					
				} else {
					property.setValue(null);
				}
				
			}
			
		});
		valueTextBox.addFocusListener(new PluginFocusListener());
		
        // create the state editor
        TableEditor stateEditor = new TableEditor (propertiesTable);
        CCombo stateCombo = new CCombo(propertiesTable, SWT.DROP_DOWN | SWT.READ_ONLY);
        stateCombo.setItems(STATE_OPTIONS_LIST);
        stateCombo.pack ();
        Point comboSize = stateCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The height is the combo's preferred height less 4 pixels, e.g. 25 gives 21; the width is
        // the preferred width.
        stateEditor.minimumHeight = comboSize.y-4;
        stateEditor.minimumWidth = comboSize.x;
        stateEditor.horizontalAlignment = SWT.LEFT;
        stateEditor.grabHorizontal = true;
        stateEditor.setEditor (stateCombo, tableItem, 2);
        // The selection listener reads the property back from the combo's data.
        stateCombo.setData(property);
        stateCombo.setData("editor", stateEditor); //$NON-NLS-1$
        stateCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                CCombo combo = (CCombo)e.getSource();
                PluginPropertyTypeConfig pluginPropertyConfig = (PluginPropertyTypeConfig) combo.getData();
                setStateComboSelection(pluginPropertyConfig, combo.getSelectionIndex());
            }
        });
        stateCombo.select(getStateComboSelection(property));
        stateCombo.setBackground(propertiesTable.getBackground());
        stateCombo.setVisible(true);
	}
	
	/**
	 * Gets the state combo selection.
	 *
	 * @param pluginPropertyConfig the plugin property type config
	 * @return the state combo selection
	 */
	private int getStateComboSelection(PluginPropertyTypeConfig pluginPropertyConfig)
	{
		// return the combo index
		switch (pluginPropertyConfig.getInputState())
		{
		case edit:
			return STATE_OPTION_EDIT;
		case read:
			return STATE_OPTION_READ;
		case hidden:
			return STATE_OPTION_HIDDEN;
		}
		
		// Fallback for any input state not matched above.
		return STATE_OPTION_EDIT;
	}
	
	/**
	 * Sets the state combo selection.
	 *
	 * @param pluginPropertyConfig the plugin property type config
	 * @param index the index
	 */
	private void setStateComboSelection(PluginPropertyTypeConfig pluginPropertyConfig, int index)
	{
		// set the input state for the combo index
		switch (index)
		{
		case STATE_OPTION_EDIT:
			pluginPropertyConfig.setInputState(PluginPropertyTypeConfig.InputStateType.edit);
			break;
		case STATE_OPTION_READ:
			pluginPropertyConfig.setInputState(PluginPropertyTypeConfig.InputStateType.read);
			break;
		case STATE_OPTION_HIDDEN:
			pluginPropertyConfig.setInputState(PluginPropertyTypeConfig.InputStateType.hidden);
			break;
		// An index of -1 (nothing selected) or any other unknown index maps to edit.
		default:
			pluginPropertyConfig.setInputState(PluginPropertyTypeConfig.InputStateType.edit);
		}		
	}

	
	
	
	/**
	 * Shows the property hint and selects the row when a text box gets the focus.
	 */
	private class PluginFocusListener implements FocusListener 
	{
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusGained(FocusEvent e) 
		{
			// get the parameter
			Text text = (Text)e.getSource();
			PluginPropertyTypeConfig property = (PluginPropertyTypeConfig) text.getData();

			// set the hint
			String hintText = ""; //$NON-NLS-1$
			
	        if (property.getDescription() != null)
	        {
	        	hintText += property.getDescription();
	        }
	        
	        
	        // The default value is left out of the hint for password types so that it is never
	        // shown in clear text.
	        if (property.getDefaultValue() != null && (property.getTypeId() == null || !property.getTypeId().toLowerCase().contains("password")))
	        {
	            hintText += " default: " + property.getDefaultValue(); //$NON-NLS-1$
	        }
	        if (hintText.length() == 0) 
	        {
	        	hintText = "Enter value for the Plugin property"; //$NON-NLS-1$
	        }
	        if (hintLabel != null)
	        {
	        	hintLabel.setText(hintText);
	        }

			// select this items row for selection purposes
	        TableItem item = (TableItem) text.getData("item"); //$NON-NLS-1$
	        // Selects the row of the focused box so that the table highlight follows keyboard
	        // focus.
	        item.getParent().setSelection(new TableItem[] { item });
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusLost(FocusEvent e) 
		{
			Text text = (Text)e.getSource();
			
			// Leaves only a caret at the start, so no highlighted text remains after focus moves
			// on.
			text.setSelection(0);
		}
		
	}

}
