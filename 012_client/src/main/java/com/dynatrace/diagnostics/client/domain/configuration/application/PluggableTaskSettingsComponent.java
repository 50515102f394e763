/*
 * Shows task parameters held in a memento as a two-column table of label and value, with a text
 * box over each value cell that writes edits straight back into that memento. createContent builds
 * the viewer, sets the memento as input and then calls refreshPropertiesTableDetails, which needs
 * the rows to exist. The content provider chooses rows from the memento's children and the label
 * provider fills the cells. The selection and focus listeners put each parameter's description
 * into the hint area. Because edits change the memento in place, getParameters returns the same
 * object that was passed to the constructor.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The panel to display external task properties
 * 
 */
public class PluggableTaskSettingsComponent extends TaskSettingsComponent
{
	/**
	 * Maps a key to text that must parse as a number; validate removes an entry once it parses, so
	 * it is checked until it passes.
	 */
	private HashMap<String, String> numberToBeValidated = new HashMap<String, String>();
    /**
     * Same rule as numberToBeValidated, but for dates parsed with parser.
     */
    private HashMap<String, String> dateToBeValidated = new HashMap<String, String>();
    /**
     * Attribute names read from each parameter memento: scrambled selects a masked box, value is
     * the edited text, label fills the first column and description is the hint.
     */
    private static final String ATTRIBUTE_SCRAMBLED = "scrambled"; //$NON-NLS-1$
    private static final String ATTRIBUTE_VALUE = "value"; //$NON-NLS-1$
    private static final String ATTRIBUTE_LABEL = "label"; //$NON-NLS-1$
    private static final String ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$
    private static final String MEMENTOTYPE_PARAM = "param"; //$NON-NLS-1$
	
	/** The properties table. */
	protected TableViewer propertiesTable = null;
	/** The parameters. */
	private MementoInterface parameters = null;
	/**
	 * Uses the default pattern of the default locale; DateFormat.parse reads from the start and
	 * need not consume the whole text.
	 */
	private SimpleDateFormat parser = new SimpleDateFormat();
	
	
	
	/**
	 * Instantiates a new pluggable task settings component.
	 *
	 * @param configDialog the config dialog
	 * @param isEditable the is editable
	 * @param permissionGranted the permission granted
	 * @param parameters the parameters
	 */
	protected PluggableTaskSettingsComponent(ConfigurationDialog configDialog,
			boolean isEditable,
			boolean permissionGranted,
			MementoInterface parameters)
	{
		super(configDialog, isEditable, permissionGranted);
		
		this.parameters = parameters;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.interfaces.ContentComponent#createContent(org.eclipse.swt.widgets.Composite, com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent)
	 */
	
	public Composite createContent(Composite parent,
			ContextHelpAreaComponent contextHelp)
	{
		Composite content = super.createContent(parent, contextHelp);
		
		// SINGLE allows one selected row, matching the selection listener, which reads one
		// selection index.
		propertiesTable = new TableViewer(content,
				SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		propertiesTable.setContentProvider(new PluggableTableContentProvider());
		propertiesTable.setLabelProvider(new PluggableTableLabelProvider());
		propertiesTable.getTable().addFocusListener(
				contextHelp.getInstanceOfContextHelpListener("Enter value for the task property.")); //$NON-NLS-1$
		propertiesTable.getTable().setHeaderVisible(true);
		propertiesTable.getTable().setLinesVisible(true);
		
		TableColumn col = null;
		
		col = new TableColumn(propertiesTable.getTable(),
				SWT.LEFT);
		col.setText("Properties"); //$NON-NLS-1$
		col.setWidth(200);

		col = new TableColumn(propertiesTable.getTable(),
				SWT.LEFT);
		col.setText("Values"); //$NON-NLS-1$
		col.setWidth(200);
		propertiesTable.getTable().setLayoutData(
				new GridData(GridData.FILL_BOTH));
		
		// The content provider ignores this input and reads the parameters field, so setting it
		// only makes the viewer fetch rows.
		propertiesTable.setInput(this.parameters);
		
		propertiesTable.addSelectionChangedListener(new PluggableTableSelectionChangedListener());//adds listener for selection change
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		propertiesTable.getTable().setLayoutData(gridData);
		
		// Must follow setInput, since editors are attached to table items that exist only once the
		// rows are loaded.
		refreshPropertiesTableDetails();
		
		return content;
	}
	
	/**
	 * Refresh properties table details.
	 */
	private void refreshPropertiesTableDetails() 
	{
		// Existing cell editors are removed first so a second refresh does not stack text boxes on
		// the same cells.
		UiUtils.removeCellEditors(propertiesTable.getTable());
		
		// for the editable parameters we add a fancy editor
		for (TableItem item : propertiesTable.getTable().getItems()) 
		{
			Table table = propertiesTable.getTable();
			
			// get parameter node
			MementoInterface memento = (MementoInterface)item.getData();
			if (memento != null) 
			{
				// create the value editor
				TableEditor valueEditor = new TableEditor (table);
				Text valueTextBox = null;
				// Scrambled parameters get a password-style box so the value is masked; the flag
				// defaults to false when absent.
				if (Boolean.TRUE == memento.getBoolean(ATTRIBUTE_SCRAMBLED, false)) 
				{
					valueTextBox = new Text (table, SWT.SINGLE | SWT.WRAP | SWT.PASSWORD);
				} 
				else 
				{
					valueTextBox = new Text (table, SWT.SINGLE | SWT.WRAP);
				}
				valueTextBox.setText (memento.getString(ATTRIBUTE_VALUE, ""));  //$NON-NLS-1$
				valueTextBox.pack ();
				valueEditor.horizontalAlignment = SWT.LEFT;
				valueEditor.grabHorizontal = true;
				// Column 1 is the Values column, and grabHorizontal stretches the box to the cell
				// width.
				valueEditor.setEditor (valueTextBox, item, 1);
				valueTextBox.setText(memento.getString(ATTRIBUTE_VALUE, valueTextBox.getText()));
				valueTextBox.setVisible(true);
				// The memento is attached to the box so the modify and focus listeners find the
				// parameter to update or describe.
				valueTextBox.setData(memento);
				valueTextBox.setData("item", item); //$NON-NLS-1$
				valueTextBox.addModifyListener(new ModifyListener() 
				{
					
					
					/*
					 * (non-Javadoc)
					 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
					 */
					public void modifyText(ModifyEvent e) 
					{
						Text text = (Text)e.getSource();
						MementoInterface memento = (MementoInterface)text.getData();
						// Empty text stores null rather than an empty string, so the value
						// attribute is cleared instead of set to blank.
						if (text.getText() != null && text.getText().length() > 0) 
						{
						    
							memento.putString(ATTRIBUTE_VALUE, text.getText());
						} 
						else 
						{
							memento.putString(ATTRIBUTE_VALUE, null);
						}
						// Every keystroke revalidates the whole dialog, so validate on each
						// component reflects the new text at once.
						configDialog.validateAllComponents();
					}

					
				});
				valueTextBox.addFocusListener(new PropertyFocusListener());
				
			}
			
		}
	}
	
    /*
     * (non-Javadoc)
     * @see com.dynatrace.diagnostics.sdk.ui.components.interfaces.ContentComponent#setFocus()
     */
    public void setFocus() 
    {
		propertiesTable.getTable().setFocus();
    }

	/**
	 * Validates settings.
	 *
	 * @return the string
	 */
	public String validate()
	{
		Set<String> keySet = numberToBeValidated.keySet();
        for (String key: keySet) 
        {
            // A missing or empty value fails just like one that does not parse; for example "12.5"
            // passes and is removed, while "abc" returns the message.
            if (numberToBeValidated.get(key) != null && numberToBeValidated.get(key).length() != 0) 
            {
                try 
                {
                    Double.parseDouble(numberToBeValidated.get(key));
                    numberToBeValidated.remove(key);
                } 
                catch (Exception e) 
                {
                    return "Please enter a valid number.";
                }
            } 
            else 
            {
                return "Please enter a valid number.";
            }
        }
        // Dates are checked only after all numbers pass, and the base checks run only after both;
        // the first failure message is returned.
        keySet = dateToBeValidated.keySet();
        for (String key: keySet) 
        {
            if (dateToBeValidated.get(key) != null && dateToBeValidated.get(key).length() != 0) 
            {
                try 
                {
                    parser.parse(dateToBeValidated.get(key));
                    dateToBeValidated.remove(key);
                } 
                catch (Exception e) 
                {
                    return "Please enter a valid date.";
                }
            } 
            else 
            {
                return "Please enter a valid date.";
            }
        }
        
		return super.validate();
	}
	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.interfaces.AddableComponent#getParameters()
	 */
	public Object getParameters() 
	{
		return parameters;
	}
	
	/**
	 * The Class PluggableTableContentProvider.
	 */
	private class PluggableTableContentProvider implements
      IStructuredContentProvider 
   {
		
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) 
		{
			// Rows come from the "param" children if there are any, else from all children, else
			// the memento itself is the single row; for example three "param" children give three
			// rows.
			MementoInterface[] children = parameters.getChildren(MEMENTOTYPE_PARAM);
			if (children == null || children.length == 0) 
			{
				children = parameters.getChildren();
			}
			
			if (children == null || children.length == 0) 
			{
				return new Object[] {parameters};
			}
			
			return children;
		}
		
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() 
		{
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, 
				Object oldInput, Object newInput) 
		{
		}
		
	}
	
	
	
	/**
	 * Shows the description of the selected property as hint.
	 */
	private class PluggableTableSelectionChangedListener implements ISelectionChangedListener
    {
		
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent e)
		{
			TableViewer table = (TableViewer)e.getSource();
			try
			{
				// With no selected row the index is -1 and getItem throws; the catch prints the
				// trace and leaves the hint unchanged.
				MementoInterface memento  = (MementoInterface)table.getTable().getItem(table.getTable().getSelectionIndex()).getData();
				// Falls back to a generic hint when the parameter has no description.
				setHintBoxText((memento.getString(ATTRIBUTE_DESCRIPTION)==null? "Specify Plugin default settings.":memento.getString(ATTRIBUTE_DESCRIPTION)));
			}
			catch (Throwable t)//may be handled better
			{
				t.printStackTrace();
			}		
		}//method end
		
		
	}
	
	
	
	/**
	 * The Class PluggableTableLabelProvider.
	 */
	private class PluggableTableLabelProvider extends
      LabelProvider implements ITableLabelProvider 
   {
		
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
		 */
		@Override
		public Image getImage(Object element) 
		{
			return null;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) 
		{
			return null;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) 
		{
			if (element == null) 
			{
				return ""; //$NON-NLS-1$
			}
			
			// return the label
			MementoInterface memento = (MementoInterface)element;
			// Column 0 shows the label and column 1 the value; any other index yields an empty
			// string.
			switch (columnIndex) 
			{
				case 0:
					return memento.getString(ATTRIBUTE_LABEL, ""); //$NON-NLS-1$
				case 1:
					return memento.getString(ATTRIBUTE_VALUE, ""); //$NON-NLS-1$
			}
			return ""; //$NON-NLS-1$
		}
	}
	
	
	
	/**
	 * Shows the property description as hint when a value field gets the focus.
	 */
	private class PropertyFocusListener implements FocusListener 
	{
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusGained(FocusEvent e) 
		{
			// get the parameter
			Text text = (Text)e.getSource();
			MementoInterface memento = (MementoInterface)text.getData();
			// set the hint
			String hintText = ""; //$NON-NLS-1$
			
			if (memento.getString(ATTRIBUTE_DESCRIPTION) != null)
			{
				hintText += memento.getString(ATTRIBUTE_DESCRIPTION);
			}
			
			// An empty description gives the same generic prompt as a missing one, since only the
			// resulting length is tested.
			if (hintText.length() == 0) 
			{
				hintText = "Enter value for the task property."; //$NON-NLS-1$
			}
			contextHelp.setText(hintText);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusLost(FocusEvent e) 
		{
			Text text = (Text)e.getSource();
			
			// Collapses any selected text to a caret at the start when the box loses focus.
			text.setSelection(0);
		}
		
	}//class end
	
	
}
