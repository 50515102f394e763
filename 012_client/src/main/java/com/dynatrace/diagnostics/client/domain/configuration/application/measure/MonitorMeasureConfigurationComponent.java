package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig.ConfigurationItem;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.InternalStatus;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class shows the configuration view for monitor measures, including the basic configuration
 * dialog configuration.
 *
 */
public class MonitorMeasureConfigurationComponent extends MeasureConfigurationComponent {
	/** The key property table. */
	private ControlableTableComponent<ConfigurationItem> configurationTable = null;
	
	/** The list of matching monitor tasks. */
	private ArrayList<TaskScheduleReference<AbstractPluginScheduleConfig,InternalStatus>> matchingMonitorTasks = null;
	
	/**
	 * The TableConfiguration for the key property table.
	 * 
	 */
	private class ConfigurationItemTableConfig extends ControlableTableConfiguration<ConfigurationItem> {
		/** The TABLE_ID of this table. */
	    public static final String TABLE_ID = "Configuration Items";
	    /** The COLUMN_KEY column index. */
	    public static final int COLUMN_KEY = 0;
	    /** The COLUMN_VALUE column index. */
	    public static final int COLUMN_VALUE = 1;
	    
	    /** The COLUMN_HEADER_KEY label. */
	    public final static String COLUMN_HEADER_KEY = "Key"; 
	    /** The COLUMN_HEADER_VALUE label. */
	    public final static String COLUMN_HEADER_VALUE = "Value";
	    
		/**
		 * The constructor.
		 */
		public ConfigurationItemTableConfig() {
			
		}
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#getTableName()
		 */
		@Override
		public String getTableName() {
			// The same TABLE_ID is passed to setTableParameters in initializeTable, so the table
			// name and table id always match.
			return TABLE_ID;
		}

		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#styleTableColumnComponents()
		 */
		protected void styleTableColumnComponents() {
			// Columns are pinned so users cannot reorder them; the display positions stay aligned
			// with COLUMN_KEY and COLUMN_VALUE.
			this.columns.get(COLUMN_KEY).setMoveable(false);
			this.columns.get(COLUMN_VALUE).setMoveable(false);
		}


		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#initializeTable()
		 */
		protected void initializeTable() {
			this.setTableParameters(TABLE_ID, SWT.NONE);
			this.setDescription("The Monitor Table");
		}

		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#initializeColumns()
		 */
		@Override
		protected void initializeColumns() {
			// The order of the setColumn calls fixes the column indices: key is 0 and value is 1.
			// Reordering these calls breaks every switch on COLUMN_KEY and COLUMN_VALUE.
			this.setColumn(COLUMN_HEADER_KEY, 100, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
			this.setColumn(COLUMN_HEADER_VALUE, 100, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
		}

		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#getValueForColumn(java.lang.Object, int)
		 */
		@Override
		public Object getValueForColumn(ConfigurationItem keyValuePair, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_KEY:
					return keyValuePair.getKey();
				case COLUMN_VALUE:
					return keyValuePair.getValue();
				default:
					// An unexpected column index shows placeholder text instead of throwing.
					return "unknown column"; 
			}
		}
		
		/**
		 * Compares two configuration items by the given column.
		 */
		@Override
		public int compare(ConfigurationItem e1, ConfigurationItem e2, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_KEY:
					return CompareUtils.compareString(e1.getKey(), e2.getKey());
				case COLUMN_VALUE:
					return CompareUtils.compareString(e1.getValue(), e2.getValue());
				default:
					// Any other column compares as equal, so it has no effect on ordering.
					return 0;
			}
		}
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#getValueForColumnUntyped(java.lang.Object, int)
		 */
		public Object getValueForColumnUntyped(Object obj, int columnIndex) {
			// A non-ConfigurationItem argument fails here with a ClassCastException.
			return getValueForColumn((ConfigurationItem)obj, columnIndex);
		}
		
		/**
		 * Initializes the editor controllers.
		 */
		protected void initEditorControllers() {
			// Only the value column gets an editor, so keys stay read-only in the table.
			this.setDefaultEditorController(COLUMN_VALUE, new TextfieldController());
		}
		
		/* (non-Javadoc)
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration#refreshEditorController(java.lang.Object, org.eclipse.swt.widgets.Item, org.eclipse.swt.widgets.Control, int, int)
		 */
		@Override
		public void refreshEditorController(ConfigurationItem obj, Item item, Control control, int itemContolState, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_VALUE:
				// This cast relies on the TextfieldController producing a Text control for this
				// column.
				final Text typeText = (Text)control;
				typeText.setText(obj.getValue());
				typeText.setVisible(true);
				break;
			default:
			}
		}
		
		/**
		 * Stylizes the key value pair table key and value editor
		 * @param control The sub component of the editable control.
		 * @param controlEditor The editor controlling the parameters of the editable control.
		 * @param item The table row containing the Data.
		 * @param columnIndex The column Index.
		 */
		protected void styleEditorController(Control control,ControlEditor controlEditor, Item item, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_VALUE:
				final Text typeText = (Text)control;
				typeText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// The edited row is read from the control's data when the event fires. It
						// is not captured here, so the listener follows whichever item the control
						// is bound to at that moment.
						ConfigurationItem keyValuePair = (ConfigurationItem)typeText.getData();
						keyValuePair.setValue(typeText.getText());
						// The dialog is revalidated on every keystroke, so the "value required"
						// error from validate() appears and clears as the user types.
						MonitorMeasureConfigurationComponent.this.configDialog.validateAllComponents();
					}
				});
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;
				// The editor takes the row's background so it blends into the table row.
				typeText.setBackground(((TableItem)item).getBackground());
						
				break;
			default:
			}
		}
	}
	
	/**
	 * The constructor.
	 * @param configDialog The Dialog object.
	 * @param aMonitorMeasureReference The currently selected measure reference.
	 * @param aMetricReference The reference to the parent metric.
	 * @param aMonitorTaskList The list of monitor tasks.
	 */
	protected MonitorMeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> aMonitorMeasureReference, MetricReference aMetricReference, ArrayList<TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus>> aMonitorTaskList) {
		super(configDialog, aMonitorMeasureReference, aMetricReference);
		matchingMonitorTasks = aMonitorTaskList;
	}
	
	/**
	 * @return the monitor measure
	 */
	public MonitorMeasure getMonitorMeasure() {
		// This throws a ClassCastException if the measure is not a MonitorMeasure.
		return (MonitorMeasure) getMeasure();
	}

	/**
	 * Initializes the viewer content.
	 * @param parent The parent component for this content.
	 * @param contextHelp The context help Component.
	 * @return The parent component.
	 */
	@Override
	protected Composite createMeasureContent(Composite parent, ContextHelpAreaComponent contextHelp) {		
		// This override only builds the tabs. createConfigurationContent calls
		// super.createMeasureContent explicitly so that the base content is built there instead of
		// the tabs being built again.
		super.initTabs(parent, contextHelp);
		return parent;
	}		
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationComponent#createDetailsContent(org.eclipse.swt.widgets.Composite, com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent)
	 */
	@Override
	public void createDetailsContent(Composite parent, final ContextHelpAreaComponent contextHelp) {
		
		createThresholdsContent(parent, contextHelp);
		createDisplayContent(parent, contextHelp);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationComponent#createConfigurationContent(org.eclipse.swt.widgets.Composite, com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent)
	 */
	@Override
	public Composite createConfigurationContent(Composite parent, final ContextHelpAreaComponent contextHelp) {
		Composite content = super.createMeasureContent(parent, contextHelp);
		
		Group specificAttributeGroup = new Group(content, SWT.NONE);
		// The group is disabled and hidden when the measure has no configuration items, either
		// null or empty.
		boolean enableSpecifiAttributes = !(getMonitorMeasure().getConfig().getConfigurationItems() == null  || getMonitorMeasure().getConfig().getConfigurationItems().isEmpty());
		specificAttributeGroup.setEnabled(enableSpecifiAttributes);
		specificAttributeGroup.setVisible(enableSpecifiAttributes);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		specificAttributeGroup.setLayoutData(data);
		specificAttributeGroup.setLayout(new GridLayout(2, false));
		specificAttributeGroup.setText("Specific Attributes");
		
		Label keyPropertyLabel = new Label(specificAttributeGroup, SWT.NONE);
		keyPropertyLabel.setText("Key Properties:");
		
		// table
		Composite keyPropertyComposite = UiUtils.createComposite(specificAttributeGroup, 0, 2, 0, 0, 0, 0, GridData.FILL_BOTH);
		keyPropertyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		keyPropertyComposite.setLayout(new GridLayout(2, false));
		
		final BaseModel<ConfigurationItem> keyValuePairModel = new BaseModel<ConfigurationItem>(getMonitorMeasure().getConfig().getConfigurationItems());
		
		ConfigurationItemTableConfig keyPropertyTableConfig = new ConfigurationItemTableConfig();
		
		configurationTable = new ControlableTableComponent<ConfigurationItem>(keyPropertyComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = 0;
		data.heightHint = 70;
		configurationTable.getTable().setLayoutData(data);
		configurationTable.createTable(keyPropertyTableConfig, false);
		configurationTable.setVirtualTableController((new ControlableTableController<ConfigurationItem>(keyPropertyTableConfig, configurationTable.isSingleControlable()) {
			@Override
			public List<ConfigurationItem> getModelData() {
				return keyValuePairModel.getData();
			}
			
			@Override
			public void notifyFocusControlChanged(String hintText) {
				contextHelp.setText(hintText);
			}
			
			@Override
			public boolean isSortable() {
				// Sorting is off, so rows keep the order of the measure's configuration items.
				return false;
			}
		}));
		getConfigurationTable().setInput(keyValuePairModel);
		getConfigurationTable().setEnabled(true);
		
		// add Monitor Schedule Reference to Measure
		String agentName = getMeasureReference().getAgentName();
		// This runs only when no agent is assigned yet and at least one monitor task exists. The
		// first task's key id is then used as the agent name and, below, as the schedule id.
		// Without it, validate() would report a missing monitor.
		if ((agentName == null || agentName.isEmpty()) && (matchingMonitorTasks != null && matchingMonitorTasks.size() > 0)) {
			// set agent name to the id of the first matching monitor task
			MeasureReference<?> measureReference = getMeasureReference();
			measureReference.setAgentName(matchingMonitorTasks.iterator().next().getKeyId());
			// The agent host is cleared so that it does not point at a host unrelated to the
			// chosen monitor task.
			measureReference.setAgentHost("");
			
			// set schedule id
			CoreMeasure<?> measure = measureReference.getDataObjectReadOnly();
			// For any other measure type the schedule id stays unset, and validate() keeps
			// returning its monitor error.
			if (measure instanceof MonitorMeasure) {
				MonitorMeasure monitorMeasure = (MonitorMeasure) measure;
				monitorMeasure.getConfig().setMonitorScheduleId(matchingMonitorTasks.iterator().next().getKeyId());
			}
		}
		
		return parent;
	}

	/**
	 * Sets the configuration table.
	 *
	 * @param configurationTable The table to set.
	 */
	protected void setConfigurationTable(ControlableTableComponent<ConfigurationItem> configurationTable) {
		this.configurationTable = configurationTable;
	}

	/**
	 * Returns the configuration table.
	 *
	 * @return The table.
	 */
	protected ControlableTableComponent<ConfigurationItem> getConfigurationTable() {
		return configurationTable;
	}

	/**
	 * Validates the monitor measure configuration.
	 * @return An error message, or the result of the base validation.
	 */
	@Override
	public String validate() {
		// Checks run in a fixed order and the first failure wins. A missing schedule id or an
		// empty task list is reported first, then required items without a value, and then the
		// base validation.
		if (getMonitorMeasure().getConfig().getMonitorScheduleId() == null || getMonitorMeasure().getConfig().getMonitorScheduleId().isEmpty() || matchingMonitorTasks == null || matchingMonitorTasks.size() == 0) {
			return "Please create a monitor that provides data for this this measure";
		}
		
		if (getMonitorMeasure().getConfig().getConfigurationItems() != null) {
			for (Iterator<ConfigurationItem> itemsIt = getMonitorMeasure().getConfig().getConfigurationItems().iterator(); itemsIt.hasNext(); ) {
				ConfigurationItem item = itemsIt.next();
				// Optional items may be left empty. Only non-optional items need a value.
				if (!item.isOptional() && item.getValue().isEmpty()) {
					return "Please specify a value for each key entry";
				}
			}
		}
		
		return super.validate();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationComponent#getConfigClass()
	 */
	protected Class<?> getConfigClass() {
		return MonitorMeasureConfig.class;
	}
}
