/*
 * Builds a dialog page that edits the logging-capture properties of one sensor configuration. Two
 * radio buttons choose between excluding all properties except the listed ones and including all
 * except the listed ones. A table shows each logging property with an enabled check box, a
 * severity pattern and match type, and a logger name pattern and match type. The constructor wraps
 * the configuration's properties into a model list, and the table reads its rows from that list
 * through its controller. The add, delete and browse actions change the configuration and the list
 * together, editor controls write edits straight into the wrapped properties, and validate checks
 * every row. createPropertiesComponent must run before any action, add or remove, because those
 * use the table it creates.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser.ClassBrowserDialog;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.LoggingSensorProperty;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ComboBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class LoggingPropertyComponent extends AbstractPropertyComponent {
	
	/**
	 * Chooses which default help text setDefaultHelpText shows; it has no other use here.
	 */
	private boolean isJava = false;
	/**
	 * Configuration whose properties are edited, captured by the constructor and used by
	 * addProperty, removeProperty and the browse action; the radio buttons instead use the
	 * configuration passed to createPropertiesComponent.
	 */
	private SensorConfig sensorRule = null;
	
	/*** components *********************************************************/
	private BaseModel<SensorPropertyIdentityWrapper<LoggingSensorProperty>> propertyModel = new BaseModel<SensorPropertyIdentityWrapper<LoggingSensorProperty>>();
	/**
	 * Null until createPropertiesComponent runs; every action and the add and remove helpers
	 * dereference it.
	 */
	private ControlableTableComponent<SensorPropertyIdentityWrapper<LoggingSensorProperty>> table = null;
	private LoggingSensorPropertyTableConfig tableConfig = null;
	/**
	 * Hands the live model list to the table, so rows reflect whatever addProperty and
	 * removeProperty put into that list.
	 */
	private ControlableTableController<SensorPropertyIdentityWrapper<LoggingSensorProperty>> tableController;
	
	/**
	 * Supplies the browse, add and delete actions for the button bar and the context menu.
	 */
	private LoggingItemManager propertyItemManager = null;
	
	/**
	 * Checks each logger name pattern in validate.
	 */
	private ClassNameValidator classNameValidator = new ClassNameValidator(); 
	
	/**
	 * Each configuration property is cast to LoggingSensorProperty, so a configuration holding any
	 * other property type makes construction throw ClassCastException; a configuration with no
	 * properties gives an empty table.
	 */
	LoggingPropertyComponent(boolean isJavaLogging, SensorConfig sensorRule) {
		this.isJava = isJavaLogging;
		this.sensorRule = sensorRule;

		// init the property model (used to populate the table)
		List<SensorPropertyIdentityWrapper<LoggingSensorProperty>> properties = new ArrayList<SensorPropertyIdentityWrapper<LoggingSensorProperty>>();
		for(SensorProperty p : sensorRule.getSensorProperties()) {
			properties.add(new SensorPropertyIdentityWrapper<LoggingSensorProperty>((LoggingSensorProperty) p));
		}
		
		// addProperty and removeProperty later change the list returned by getData, so this list
		// stays the single row source for the table.
		this.propertyModel.setData(properties);
	}
	
	/*** dialog properties ***************************************************/
	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.tier.sensors.AbstractPropertyComponent#getSize()
	 */
	@Override
	public Point getSize() {
		// Fixed dialog size in pixels: 530 wide, 460 high.
		return new Point(530, 460);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.tier.sensors.AbstractPropertyComponent#getTitle()
	 */
	@Override
	public String getTitle() {
		return "Specify capture settings for Logging";
	}
	
	/*** component creation code *********************************************/
	@Override
	public Composite createPropertiesComponent(Composite parent, ContextHelpAreaComponent contextHelp, SensorConfig sensorRule) {
		// One-column outer composite: the radio row sits above the table and its button bar.
		Composite composite = UiUtils.createComposite(parent, SWT.NONE, 1, 4, 4, 12, 0, GridData.FILL_BOTH);

  		// add the radio buttons
		Composite usageComposite = UiUtils.createComposite(composite, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);
		
		// This button starts selected exactly when include-all is off, and its partner starts
		// selected when it is on, so one of the two is always selected at start.
		Button excludeAllRadio = new Button(usageComposite, SWT.RADIO);
  		excludeAllRadio.setText("Exclude all but include these");
  		excludeAllRadio.setSelection(!sensorRule.isIncludeAllProperties());
  		// The configuration is stored on the button so the listener can read it back from the
  		// event source instead of capturing a variable.
  		excludeAllRadio.setData(sensorRule);
  		excludeAllRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		excludeAllRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exclude all logging levels but include the selected ones."));
		
		excludeAllRadio.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				SensorConfig rule = (SensorConfig) button.getData();
				// The flag is inverted here: selecting this button sets include-all to false. SWT
				// also sends a selection event to the radio that loses selection, so both
				// listeners run on a switch and write the same value.
				rule.setIncludeAllProperties(!button.getSelection());
			}
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }
		});
		 
		// add include all and exclude these
		Button includeAllRadio = new Button(usageComposite, SWT.RADIO);
  		includeAllRadio.setText("Include all and exclude these");
  		includeAllRadio.setSelection(sensorRule.isIncludeAllProperties());
  		includeAllRadio.setData(sensorRule);
  		includeAllRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		includeAllRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Include all logging level but exclude the selected ones."));
		
		includeAllRadio.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				SensorConfig rule = (SensorConfig) button.getData();
				// Not inverted: selecting this button sets include-all to true, which agrees with
				// the inverted write made by the partner button as it loses selection.
				rule.setIncludeAllProperties(button.getSelection());
			}
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }
		});
		
  		// add the table component
  		Composite addAndRemoveComposite = UiUtils.createComposite(composite, SWT.NONE, 1, 0, 0, 8, 0, GridData.FILL_BOTH);
  		Composite tableComposite = UiUtils.createComposite(addAndRemoveComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
        
		tableConfig = new LoggingSensorPropertyTableConfig();
		table = new ControlableTableComponent<SensorPropertyIdentityWrapper<LoggingSensorProperty>>(tableComposite, 34820);
		table.createTable(tableConfig);
		
		// getModelData returns the live model list rather than a copy, so the table always sees
		// the current rows.
		tableController = new ControlableTableController<SensorPropertyIdentityWrapper<LoggingSensorProperty>>(tableConfig, true) {
			public List<SensorPropertyIdentityWrapper<LoggingSensorProperty>> getModelData() {
				return propertyModel.getData();
			}
		};
		table.setVirtualTableController(tableController);
		
		table.setEnabled(true);
		table.setInput(propertyModel);
		
		// Clears the row selection whenever the table gains focus, which also disables the delete
		// action through selectionChanged.
		table.getTable().addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent arg0) {
				table.deselectAllItems();
			}

			public void focusLost(FocusEvent arg0) { }
			
		});
		
		// The manager is attached to the table before createButtonBar runs, so its actions exist
		// when the buttons are built.
		propertyItemManager = new LoggingItemManager();
        table.setItemManager(propertyItemManager);
        
        // add in the default buttons.
        propertyItemManager.createButtonBar(addAndRemoveComposite);
        // Enables browse and add; delete is enabled only while at least one row is selected.
        propertyItemManager.setEnabled(true);
        
        return composite;
	}
	
	/**
	 * Adds a new logging sensor property.
	 * @param loggingProperty the new logging sensor property to add
	 */
	private void addProperty(SensorPropertyIdentityWrapper<LoggingSensorProperty> loggingProperty) {
		// Does nothing for a null property or configuration. Otherwise the property goes into the
		// configuration first and then into the model list, so the two hold the same entries in
		// the same order.
		if (sensorRule != null && loggingProperty != null) {
			// add property
			sensorRule.addSensorProperty((SensorProperty) loggingProperty.getData());
			List<SensorPropertyIdentityWrapper<LoggingSensorProperty>> modelData = propertyModel.getData();
			modelData.add(loggingProperty);

			// The row is refreshed and then selected, so the newly added row becomes the current
			// selection.
			table.refresh(loggingProperty);
 	        table.setSelectedItem(loggingProperty);
		}
	}

	/**
	 * Removes a logging sensor property.
	 * @param loggingProperty the logging sensor property to remove
	 */
	private void removeProperty(SensorPropertyIdentityWrapper<LoggingSensorProperty> loggingProperty) {
		if (sensorRule != null && loggingProperty != null) {
			// remove property
			sensorRule.removeSensorProperty((SensorProperty) loggingProperty.getData());
			List<SensorPropertyIdentityWrapper<LoggingSensorProperty>> modelData = propertyModel.getData();
			modelData.remove(loggingProperty);
			
			// The position is read after the model change but before the refresh, so the same
			// position is reselected. Deleting row 1 of rows 0 to 3 selects the row that moved up
			// into position 1.
			int index = table.getTable().getSelectionIndex();

			table.refresh();
			table.getTable().setSelection(index);
			
			// better not have anything selected
			if (table.getTable().getSelectionIndex() != index) {
				table.setEmptySelection();
			}
		}
	}
	
	/*** property table config ***********************************************/
	/**
	 * The class which contains the table fields for the table.
	 *  
	 */
	private class LoggingSensorPropertyTableConfig extends ControlableTableConfiguration<SensorPropertyIdentityWrapper<LoggingSensorProperty>> {
		
		/**
		 * These indexes must match the order of setColumn calls in initializeColumns and the cases
		 * in both editor-controller switches.
		 */
		public static final int COLUMN_ACTIVE				     = 0;
		public static final int COLUMN_SEVERITY_PATTERN			 = 1;
		public static final int COLUMN_SEVERITY_MATCH 			 = 2;
		public static final int COLUMN_LOGGER_NAME_PATTERN		 = 3;
		public static final int COLUMN_LOGGER_NAME_MATCH 		 = 4;
		
		/**
		 * The constructor for the LoggingSensorPropertyTableConfig.
		 */
		public LoggingSensorPropertyTableConfig() {
	    }
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration#initializeTable()
		 */
		protected void initializeTable() {
			setTableParameters("logging", 1);
		}
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration#initEditorControllers()
		 */
		protected void initEditorControllers() {
			// One editor control per column: a check box for enabled, text fields for the two
			// patterns, and combo boxes for the two match types.
			setDefaultEditorController(COLUMN_ACTIVE, new CheckBoxController());
			setDefaultEditorController(COLUMN_SEVERITY_PATTERN, new TextfieldController());
			setDefaultEditorController(COLUMN_SEVERITY_MATCH, new ComboBoxController());
			setDefaultEditorController(COLUMN_LOGGER_NAME_PATTERN, new TextfieldController());
			setDefaultEditorController(COLUMN_LOGGER_NAME_MATCH, new ComboBoxController());
		}
		
        /* (non-Javadoc)
         * @see com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration#refreshEditorController(java.lang.Object, org.eclipse.swt.widgets.Item, org.eclipse.swt.widgets.Control, int, int)
         */
        @Override
		public void refreshEditorController(SensorPropertyIdentityWrapper<LoggingSensorProperty> obj, Item item, Control control, int itemContolState, int columnIndex) {
        	// Fills each column's control from the row's property whenever the row is shown;
        	// nothing here adds listeners, so repeated calls do not stack handlers.
        	switch (columnIndex) {
        	case COLUMN_LOGGER_NAME_PATTERN:
        		Text loggertext = (Text)control;
        		loggertext.setText(obj.getData().getLoggerNamePattern());
        		loggertext.setVisible(true);
        		
        		break;
        	case COLUMN_LOGGER_NAME_MATCH:
        		CCombo loggercombo = (CCombo)control;
        		// The combo position is used as the MatchType ordinal, and the selection listener
        		// in styleEditorController maps it back through values(), so the name list and the
        		// enum order must agree.
        		loggercombo.setItems(Sensor.MatchType.getBaseMatchOptionNames());
        		loggercombo.select(obj.getData().getLoggerNamePatternMatch().ordinal());
        		loggercombo.setVisible(true);
        		
        		break;
        	case COLUMN_ACTIVE:
        		Button active = (Button) control;
        		active.setSelection(obj.getData().isEnabled());
        		active.setVisible(true);
        		
        		break;
        	case COLUMN_SEVERITY_MATCH:
        		CCombo severitycombo = (CCombo)control;
        		severitycombo.setItems(Sensor.MatchType.getBaseMatchOptionNames());
        		severitycombo.select(obj.getData().getSeverityPatternMatch().ordinal());
        		severitycombo.setVisible(true);
        		
        		break;
        	case COLUMN_SEVERITY_PATTERN:
        		Text severitytext = (Text)control;
        		severitytext.setText(obj.getData().getSeverityPattern());
        		severitytext.setVisible(true);
        		
				// only auto-focus on the control for item control state 1
				if (itemContolState == 1) {
					severitytext.forceFocus();
				} 
        		
        		break;
        	}
        	
        }

        /*
         * (non-Javadoc)
         * @see com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration#styleEditorController(org.eclipse.swt.widgets.Control,
		 * 		org.eclipse.swt.custom.ControlEditor,
		 * 		org.eclipse.swt.widgets.Item, int)
         */
		protected void styleEditorController(Control control, ControlEditor controlEditor, Item item, int columnIndex) {
				
			// Sets layout and attaches the edit listeners for one control. Each listener reads the
			// row's property from the control's data at event time, so it always writes to the row
			// currently bound to that control.
			switch(columnIndex) {
			case COLUMN_LOGGER_NAME_PATTERN:
				Text loggertext = (Text)control;
	            loggertext.pack();
	            loggertext.setVisible(true);
	            
	            controlEditor.horizontalAlignment = SWT.LEFT;
        		controlEditor.grabHorizontal = true;

	            // Copies the row background so the editor blends with the table's row shading.
	            loggertext.setBackground(((TableItem)item).getBackground());

        		loggertext.addModifyListener(new ModifyListener() {
					
					public void modifyText(ModifyEvent e) {
						Text text = (Text) e.getSource();
	        			SensorPropertyIdentityWrapper<LoggingSensorProperty> property = (SensorPropertyIdentityWrapper<LoggingSensorProperty>) text.getData();
	        			property.getData().setLoggerNamePattern(text.getText());
	        			
						// Revalidates the whole dialog on every keystroke, so an invalid logger
						// name is reported as it is typed.
						dialog.validateAllComponents();
					}
				});

				break;
			case COLUMN_LOGGER_NAME_MATCH:
				CCombo loggercombo = (CCombo)control;
				loggercombo.setVisible(true);
				loggercombo.pack();					           
				
				loggercombo.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						SensorPropertyIdentityWrapper<LoggingSensorProperty> property = (SensorPropertyIdentityWrapper<LoggingSensorProperty>) loggercombo.getData();
	        			// Stores the enum constant whose ordinal equals the selected position, the
	        			// reverse of the select call in refreshEditorController.
	        			property.getData().setLoggerNamePatternMatch(Sensor.MatchType.values()[loggercombo.getSelectionIndex()]);
					}
				});
					        		
        		controlEditor.horizontalAlignment = SWT.LEFT;
        		controlEditor.grabHorizontal = true;

	            loggercombo.setBackground(((TableItem)item).getBackground());
				break;
			case COLUMN_ACTIVE:
	        	final Button active = (Button) control;
	        		
        		active.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							SensorPropertyIdentityWrapper<LoggingSensorProperty> property = (SensorPropertyIdentityWrapper<LoggingSensorProperty>) active.getData();
			        		property.getData().setEnabled(active.getSelection()); 
						} 
						public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }
					});

        		// The check box is centered and does not stretch, unlike the text and combo
        		// editors, which grab the cell width.
        		controlEditor.horizontalAlignment = SWT.CENTER;

	            active.setBackground(((TableItem)item).getBackground());

				break;
			case COLUMN_SEVERITY_PATTERN:
				Text severitytext = (Text)control;
	            severitytext.pack();
	            severitytext.setVisible(true);
	            
	            controlEditor.horizontalAlignment = SWT.LEFT;
        		controlEditor.grabHorizontal = true;

	            severitytext.setBackground(((TableItem)item).getBackground());

	            severitytext.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							Text text = (Text) e.getSource();
							SensorPropertyIdentityWrapper<LoggingSensorProperty> property = (SensorPropertyIdentityWrapper<LoggingSensorProperty>) text.getData();
		        			property.getData().setSeverityPattern(text.getText());
		        			
							// Severity edits trigger the same whole-dialog revalidation as logger
							// name edits.
							dialog.validateAllComponents();
						}
					});

				break;
			case COLUMN_SEVERITY_MATCH:
				CCombo severitycombo = (CCombo)control;
				severitycombo.setVisible(true);
				severitycombo.pack();
				
				severitycombo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						SensorPropertyIdentityWrapper<LoggingSensorProperty> property = (SensorPropertyIdentityWrapper<LoggingSensorProperty>) severitycombo.getData();
	        			// Same position-to-ordinal mapping as the logger name match combo.
	        			property.getData().setSeverityPatternMatch(Sensor.MatchType.values()[severitycombo.getSelectionIndex()]);
					}
				});
            
        		controlEditor.horizontalAlignment = SWT.LEFT;
        		controlEditor.grabHorizontal = true;

	            severitycombo.setBackground(((TableItem)item).getBackground());
				break;
			}
		}
		
		// columns
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration#initializeColumns()
		 */
		@Override
		protected void initializeColumns() {
			// Five columns in constant order; the first has no header and is 18 pixels wide to
			// hold the enabled check box.
			setColumn("", 18, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
			setColumn("Severity", 130, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Match",90, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Name",130, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			setColumn("Match",90, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
		}
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration#getValueForColumn(java.lang.Object, int)
		 */
		@Override
		public Object getValueForColumn(SensorPropertyIdentityWrapper<LoggingSensorProperty> record, int columnIndex) {
			// Every cell returns empty text because the editor controls display the values
			// themselves.
			return "";
		}

		@SuppressWarnings("unchecked")
        public Object getValueForColumnUntyped(Object obj, int columnIndex) {
            // Untyped entry point that casts and forwards to getValueForColumn.
            return getValueForColumn((SensorPropertyIdentityWrapper<LoggingSensorProperty>) obj, columnIndex);
        }
		
		@Override
		public String getTableName() {
			return "logging";
		}

	}
	
	/*** button bar actions **************************************************/
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.tier.sensors.AbstractPropertyComponent#setDefaultHelpText(com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent)
	 */
	@Override
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		// Java logging gets the JDK Logging and Log4J text; anything else gets the Logging
		// Application Block and log4net text.
		if (isJava) {
			
			contextHelp.setText("Configure Java JDK Logging and Log4J Properties.");
		} else {
			contextHelp.setText("Configure Logging Application Block and log4net Properties.");
		}
	}

	private class AddLoggingPropertyAction extends AbstractButtonBarAction {
		private AddLoggingPropertyAction() {
			super("Add...", "add.gif");
		}
		
		@Override
		public void run() {
		    // Appends a new default property through addProperty, so the new row ends up selected.
		    addProperty(new SensorPropertyIdentityWrapper<LoggingSensorProperty>(new LoggingSensorProperty()));
		}
	}
	
	private class DeleteLoggingPropertyAction extends AbstractButtonBarAction {
		private DeleteLoggingPropertyAction() {
			super("Delete...", "delete.gif");
		}
		
		@Override
		public void run() {
			// Deletes only when exactly one row is selected; with none or several selected it does
			// nothing.
			List<SensorPropertyIdentityWrapper<LoggingSensorProperty>> selectedProps = table.getSelectedItems();
			if (selectedProps != null && selectedProps.size() == 1) {
				removeProperty(selectedProps.get(0));
			}
		}
	}
	
	private class BrowseAction extends AbstractButtonBarAction {
		private BrowseAction() {
			super("Browse...", "addbrowse.gif");
		}
		
		@Override
		public void run() {
			
			List<SensorPropertyIdentityWrapper<LoggingSensorProperty>> selectedItems = table.getSelectedItems();
			
			Collection<ClassRule> browseResult = null;
			
			// With exactly one row selected the browser picks a single class and rewrites that
			// row; otherwise, including when no row is selected, it picks classes and adds one new
			// row for each.
			if (selectedItems != null && selectedItems.size() == 1) {
				
				browseResult = browse(dialog.getShell(), ClassBrowserDialog.BrowseMode.singleClass, com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType.fromAgentTechType(sensorRule.getTechnologyType()));
				
				SensorPropertyIdentityWrapper<LoggingSensorProperty> selectedProperty = selectedItems.get(0);
				
				if(browseResult != null) {
				
					Iterator<ClassRule> iterator = browseResult.iterator();
				
					// Only the first returned class is used to update the selected row.
					ClassRule rule = iterator.next();
									
					if (rule != null) {
						selectedProperty.getData().setLoggerNamePattern(rule.getPattern());
						// A package pattern becomes a starts-with match and any other pattern an
						// equals match; a package pattern such as com.example therefore matches
						// every logger name starting with it.
						selectedProperty.getData().setLoggerNamePatternMatch((rule.isPackagePattern()) ? Sensor.MatchType.starts : Sensor.MatchType.equals);
			    
						// The selection is cleared before the refresh so the edited row is redrawn
						// with its new pattern and match.
						table.deselectAllItems();
						table.refresh(selectedProperty);
					}
				}
			} else {
				
				browseResult = browse(dialog.getShell(), ClassBrowserDialog.BrowseMode.classes, com.dynatrace.diagnostics.global.ClientServerConstants.TechnologyType.fromAgentTechType(sensorRule.getTechnologyType()));
				
				if(browseResult != null) {
				
					Iterator<ClassRule> iterator = browseResult.iterator();
				
					while(iterator.hasNext()) {
						
						ClassRule rule = iterator.next();
						
						if (rule != null) {
								
							// Each chosen class becomes a new row through addProperty, which
							// selects every row as it is added, so the last added row remains
							// selected.
							SensorPropertyIdentityWrapper<LoggingSensorProperty> loggingProperty = new SensorPropertyIdentityWrapper<LoggingSensorProperty>(new LoggingSensorProperty());
	
							loggingProperty.getData().setLoggerNamePattern(rule.getPattern());
							loggingProperty.getData().setLoggerNamePatternMatch((rule.isPackagePattern()) ? Sensor.MatchType.starts : Sensor.MatchType.equals);
					        
							addProperty(loggingProperty);
						}
					}
				}
			}
		}
	}
	
	/*** class name validator ***********************************************/
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.tier.sensors.AbstractPropertyComponent#validate()
	 */
	@Override
	public String validate() {
		// Returns the first error message found, checking rows in table order and the logger name
		// before the severity within each row; returns null when every row passes or the table is
		// empty.
		List<SensorPropertyIdentityWrapper<LoggingSensorProperty>> properties = propertyModel.getData();
		
		for (SensorPropertyIdentityWrapper<LoggingSensorProperty> loggingSensorProperty : properties) {
			
			// validate the class name
			String msg = classNameValidator.isValid(loggingSensorProperty.getData().getLoggerNamePattern());
			// Returns the logger name error for the first failing row; later rows are not checked.
			if (msg != null) return msg;
			
			// ASCII validate the severity
			msg =ASCIIValidator.isValid(loggingSensorProperty.getData().getSeverityPattern());
			// The severity pattern is only checked for ASCII content, not parsed as a class name.
			if (msg != null) return msg;
		}
		
		return null;
	}	
	
	/**
	 * Implements the item manager for the table. This item manager wraps buttons to the 
	 * Add and Remove methods so the button bar is populated.
	 */
	protected class LoggingItemManager extends TableItemManager {
		
		/**
		 * The browse action is created together with the manager, while add and delete are created
		 * in createActions.
		 */
		private ButtonBarAction browseAction = new BrowseAction();
		
	    /* (non-Javadoc)
	     * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager#createActions()
	     */
		public void createActions() {
	        // Assigns the inherited default fields that setEnabled, the context menu and the
	        // button bar all read.
	        defaultAddAction = new AddLoggingPropertyAction();
	        defaultDeleteAction = new DeleteLoggingPropertyAction();
	    }

	    /* (non-Javadoc)
	     * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager#getContextMenuActions()
	     */
		public IAction[] getContextMenuActions() {
	        // The context menu offers add and delete but not browse.
	        return new IAction[] { defaultAddAction, defaultDeleteAction };
	    }

	    /* (non-Javadoc)
	     * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager#getButtonBarActions()
	     */
		public ButtonBarAction[] getButtonBarActions() {
	        // Buttons appear in the order browse, add, delete; the add and delete actions are cast
	        // because the inherited fields are typed as IAction.
	        return new ButtonBarAction[] { browseAction, (ButtonBarAction) defaultAddAction, (ButtonBarAction) defaultDeleteAction };
	    }
	    
	    /* (non-Javadoc)
	     * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager#setEnabled(boolean)
	     */
	    @Override
		public void setEnabled(boolean isEnabled) {
	        browseAction.setEnabled(isEnabled);
	    	defaultAddAction.setEnabled(isEnabled);
	        // Delete depends on the table selection, so the isEnabled argument never turns it on
	        // by itself.
	        defaultDeleteAction.setEnabled(table.getSelectionCount() > 0);
	    }
	    
	    /* (non-Javadoc)
	     * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	     */
	    @Override
		public void selectionChanged(SelectionChangedEvent event) {
	    	// The base handling runs first, and then delete is enabled again only when at least
	    	// one row is selected.
	    	super.selectionChanged(event);
	    	defaultDeleteAction.setEnabled(table.getSelectionCount() > 0);
	    }
	    
	}
}
