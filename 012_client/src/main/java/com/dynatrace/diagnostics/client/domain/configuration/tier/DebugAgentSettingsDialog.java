/*
 * Shows a modal dialog with four tabs: JVMTI, JVMTI Events, JVMPI and .Net. Each tab holds a table
 * of capability switches that are read from the agent mapping's data object. initContent
 * deep-copies each CapabilitiesConfig and turns it into one row per matching public static field,
 * found by reflection. A combo box in the Value column edits both the row's state and the stored
 * byte of the copied config. okPressed then writes the edited configs back onto the data object
 * before the dialog closes.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.capabilities.AbstractCapabilities;
import com.dynatrace.diagnostics.global.capabilities.CapabilitiesConfig;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.ComboBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;

public class DebugAgentSettingsDialog extends ConfigurationDialog
{	
	private TabFolder tabFolder = null;

	private TabItem jvmtiTab = null; 
	private TabItem jvmtiEventsTab = null;
	private TabItem jvmpiTab = null;
	private TabItem dotnetTab = null;
	
	private DebugAgentSettingsTableConfig debugAgentSettingsTableConfig = null;
	
	/**
	 * These four configs are set in initContent, and the combo listeners change them in place. If
	 * one deepCopy throws, the configs copied before it stay set and okPressed still writes them
	 * back, while the later ones stay null and are skipped.
	 */
	private CapabilitiesConfig jvmtiCapabilities = null;
	private CapabilitiesConfig jvmpiCapabilities = null;
	private CapabilitiesConfig jvmtiEventCapabilities = null;
	private CapabilitiesConfig dotnetCapabilities = null;
	
	/**
	 * The ordinals (automatic 0, on 1, off 2) must match the combo item order and the
	 * selection-index switch. The stored byte uses a different order (off 0, on 1, automatic 2),
	 * and getAvailableCapabilities and mapCapabilities translate between the two.
	 */
	enum CapabilityState
	{
		automatic, on, off;
	}
	
	/**
	 * initContent combines these two flags, and the dialog is enabled only when both are true.
	 */
	private boolean isEnabled = false;
	private boolean isEditable = false;
	
	private AgentMappingReference agentMappingReference = null;
		
	public DebugAgentSettingsDialog(Shell parentShell, boolean isEnabled, boolean isEditable, AgentMappingReference agentMappingReference)
	{
		// The dialog is application-modal and resizable, and initContent bounds the resizing with
		// a minimum size just below the default size.
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		
		this.isEnabled = isEnabled;
		this.isEditable = isEditable;
		
		this.agentMappingReference = agentMappingReference;
		
		debugAgentSettingsTableConfig = new DebugAgentSettingsTableConfig();
	}

	@Override
	protected Point getDefaultShellSize() {
		return new Point(600, 580);
	}


	
	@Override
	protected Image getTitleImage()
	{
		return ImageManager.instance().getImage("dlg/appheader.gif");
	}

	@Override
	protected String getTitleText()
	{
		return "Advanced Agent Settings";
	}

	@Override
	protected void initContent(Composite parent) 
	{
		setTitle("Configure Advanced Agent Setting");
	
		/**
		 * Set minimum dialog size
		 */
		getShell().setMinimumSize(getDefaultShellSize().x - 20,getDefaultShellSize().y - 20);
		
		
	    tabFolder = new TabFolder(parent, SWT.FLAT | SWT.TOP);
	    GridData tabFolderGridData = new GridData(GridData.FILL_BOTH);
	    
	    tabFolder.setLayoutData(tabFolderGridData);
	    
	    // The tabs are created before the copies are made, so they still appear if copying fails,
	    // but then they have no content.
	    jvmtiTab = new TabItem(tabFolder, SWT.NONE);
	    jvmtiTab.setText("JVMTI");	    

	    jvmtiEventsTab = new TabItem(tabFolder, SWT.NONE);	    
	    jvmtiEventsTab.setText("JVMTI Events");

	    jvmpiTab = new TabItem(tabFolder, SWT.NONE);
	    jvmpiTab.setText("JVMPI");

	    dotnetTab = new TabItem(tabFolder, SWT.NONE);
	    dotnetTab.setText(".Net");
	    
	    try
	    {
	    	// All four copies come before any createTabContents call, so an ObjectCopyException on
	    	// any copy leaves every tab without a table.
	    	jvmtiCapabilities = agentMappingReference.getDataObjectReadOnly().getJvmtiCapabilities().deepCopy();
	    	jvmpiCapabilities = agentMappingReference.getDataObjectReadOnly().getJvmpiCapabilities().deepCopy();
	    	jvmtiEventCapabilities = agentMappingReference.getDataObjectReadOnly().getJvmtiEventNotifications().deepCopy();
	    	dotnetCapabilities = agentMappingReference.getDataObjectReadOnly().getDotnetCapabilities().deepCopy();

	    	createTabContents(tabFolder, jvmtiTab, getAvailableCapabilities(jvmtiCapabilities) );	    	
	    	createTabContents(tabFolder, jvmtiEventsTab, getAvailableCapabilities(jvmtiEventCapabilities) );
	    	createTabContents(tabFolder, jvmpiTab, getAvailableCapabilities(jvmpiCapabilities) );
	    	createTabContents(tabFolder, dotnetTab, getAvailableCapabilities(dotnetCapabilities) );
	    }
	    catch(ObjectCopyException e)
	    {
	    	e.printStackTrace();
	    }
	    
	    
		setHintBoxText("Configure Advanced Agent Setting.");
		
		setEnabled(isEditable && isEnabled);
	}

	
	/**
	 * Holds one table row: the reflected field name, the state shown in the Value column, and the
	 * config that a change is written to.
	 */
	private class CapabilitiesRecord
	{
		private String name = null;
		private CapabilityState state = null;
		private CapabilitiesConfig capabilitiesConfig = null;
		
		public CapabilitiesRecord(String name, CapabilityState state, CapabilitiesConfig capabilitiesConfig)
		{
			this.name = name;
			this.state = state;
			this.capabilitiesConfig = capabilitiesConfig;
		}
		
		public String getName()
		{
			return name;
		}
		
		public CapabilityState getState()
		{
			return state;
		}
		
		public void setState(CapabilityState state)
		{
			this.state = state;
		}
		
		public CapabilitiesConfig getCapabilitiesConfig()
		{
			return capabilitiesConfig;
		}
	}
	
	/**
	 * Reflects over the public fields of the config's dummy capabilities class and keeps those
	 * whose names start with the config's prefix. Each kept field's int value is an index into the
	 * config, and the byte at that index becomes the row's state. For example, a field holding 5
	 * where get(5) returns 1 gives a row in state on. Rows come out in reflection order, and the
	 * table sorts them afterwards.
	 */
	private ArrayList<CapabilitiesRecord> getAvailableCapabilities(CapabilitiesConfig capabilitiesConfig)
	{
		final ArrayList<CapabilitiesRecord> recordList = new ArrayList<CapabilitiesRecord>();		
			
		final Field[] fields = capabilitiesConfig.getDummyCapabilities().getClass().getFields();
		
		for(Field field : fields)
		{
			if(field.getName().startsWith(capabilitiesConfig.getFieldPrefix()))
			{
				try
				{				
					// The null target works only for static fields. An instance field throws here,
					// and the catch below skips that field.
					int index = field.getInt(null);
					byte type= capabilitiesConfig.get(index);

					CapabilityState capability = null;
					
					// 0 = off, 1 = on, 2 = automatic
					switch(type)
					{
						case 0:
							capability = CapabilityState.off;
							break;
						case 1:
							capability = CapabilityState.on;
							break;
						case 2:
							capability = CapabilityState.automatic;
							break;
						// Any byte outside 0 to 2 is shown as automatic. The config keeps its
						// stored byte unless the user picks a value in the combo.
						default:
							capability =CapabilityState.automatic;
					}				
					
					recordList.add(new CapabilitiesRecord(field.getName(), capability, capabilitiesConfig));
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return recordList;
	}
	
	/**
	 * Builds one tab's contents: a composite, a BaseModel over the records, and a table with its
	 * controller. All four tables share the single debugAgentSettingsTableConfig instance, so
	 * column setup and editor behaviour are the same on every tab.
	 */
	public Control createTabContents(TabFolder tableFolder, TabItem tab, Collection<CapabilitiesRecord> capabilitiesRecords)
	{
		/**
		 * The control itself
		 */
		final Composite tabContentContainer = UiUtils.createComposite(tableFolder, SWT.NONE, 1, 4, 4, 8, 0, GridData.FILL_BOTH);

		final BaseModel<CapabilitiesRecord> dataModel = new BaseModel<CapabilitiesRecord>(capabilitiesRecords);

		ControlableTableComponent<CapabilitiesRecord> capabilitiesTable = new ControlableTableComponent<CapabilitiesRecord>(tabContentContainer, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);

		capabilitiesTable.createTable(debugAgentSettingsTableConfig);
		// The controller is attached before setInput. Its constructor sorts, using the default
		// Property column with the Up direction.
		capabilitiesTable.setVirtualTableController(new InternalControllableTableController(debugAgentSettingsTableConfig, capabilitiesTable.isSingleControlable(), dataModel));
		capabilitiesTable.setInput(dataModel);
		
		capabilitiesTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		tab.setControl(tabContentContainer);
		
		return tabContentContainer;
	}
	
	/**
	 * Defines two columns: the field name, and its state, which is edited through a
	 * ComboBoxController.
	 */
	private class DebugAgentSettingsTableConfig extends ControlableTableConfiguration<CapabilitiesRecord>
	{
		public static final int COLUMN_PROPERTY = 0;
		public static final int COLUMN_VALUE = 1;

		protected void initializeTable()
		{
			setTableParameters("Debug Agent Configuration Settings", 0);
			setDescription("The Debug Agent Settings Table");
		}
		
		@Override
		protected void initializeColumns()
		{
			setColumn("Property", 350, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
			setColumn("Value", 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		}

		public String getTableName()
		{
			return "Debug Agent Configuration Settings";
		}
		
		protected void initEditorControllers()
		{
			setDefaultEditorController(COLUMN_VALUE, new ComboBoxController());
		}
		
		/**
		 * Re-selects the combo at the row's state ordinal, so a combo that is refreshed shows the
		 * current value of its row.
		 */
		public void refreshEditorController(CapabilitiesRecord obj, Item item, Control control, int itemContolState, int columnIndex)
		{
			final int index = columnIndex;
			
			switch(index)
			{
				case COLUMN_VALUE:
				
				final CCombo combo = (CCombo)control;
				CapabilitiesRecord record = (CapabilitiesRecord)item.getData();
				combo.select(record.getState().ordinal());
				break;
				
				default: break;
			}
		}
		
		/**
		 * Styling the Value column fills the combo in ordinal order, selects the current state and
		 * attaches the listener that writes changes back.
		 */
		protected void styleEditorController(final Control control, final ControlEditor editor, final Item item, final int columnIndex)
		{
			final int index = columnIndex;
			switch(index)
			{
				case COLUMN_PROPERTY: break;
				case COLUMN_VALUE:
				
					final CCombo combo = (CCombo)control;
					
					combo.setItems(new String[]{CapabilityState.automatic.toString(), CapabilityState.on.toString(), CapabilityState.off.toString()});
					
					CapabilitiesRecord record = (CapabilitiesRecord)item.getData();
					combo.select(record.getState().ordinal());

					combo.addSelectionListener(new SelectionListener() 
					{
						public void widgetSelected(SelectionEvent e) 
				        {
							// The record is taken from the combo's own data, not from the item
							// captured when the editor was styled.
							CapabilitiesRecord selectedRecord = (CapabilitiesRecord)combo.getData();
							CapabilitiesConfig capabilitiesConfig = selectedRecord.getCapabilitiesConfig();
							
							AbstractCapabilities capabilities = capabilitiesConfig.getDummyCapabilities();
							
							try 
							{
								// The config index is looked up again by field name on each
								// change, in the same way getAvailableCapabilities reads it.
								int fieldIndex = capabilities.getClass().getField(selectedRecord.getName()).getInt(null);
								
								// Selection index 0, 1 or 2 matches the item order automatic, on,
								// off. For example, picking "off" (index 2) sets the row to off
								// and stores byte 0 through mapCapabilities.
								switch(combo.getSelectionIndex())
								{
									case 0:
										selectedRecord.setState(CapabilityState.automatic);
										capabilitiesConfig.set(fieldIndex, mapCapabilities(CapabilityState.automatic));
										break;
									case 1:
										selectedRecord.setState(CapabilityState.on);
										capabilitiesConfig.set(fieldIndex, mapCapabilities(CapabilityState.on));
										break;
									case 2:
										selectedRecord.setState(CapabilityState.off);										
										capabilitiesConfig.set(fieldIndex, mapCapabilities(CapabilityState.off));
										break;
									default: break;
								}
								
							} catch (Exception ex) 
							{
								ex.printStackTrace();
							}
				        }
						
				        // Pressing Enter in the combo applies the same change as a normal
				        // selection.
				        public void widgetDefaultSelected(SelectionEvent e) 
				        {
				        	widgetSelected(e);
				        }
					});
					
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;

					// The combo takes the row's background so that it matches the table row it
					// sits on.
					combo.setBackground(((TableItem)item).getBackground());
					break;
			}
		}
		/**
		 * The Value column returns the enum itself, so the table displays its constant name.
		 */
		public Object getValueForColumn(final CapabilitiesRecord record, final int columnIndex)
		{
			switch(columnIndex)
			{
				case COLUMN_PROPERTY: return record.name;
				case COLUMN_VALUE: return record.state;
				default: return "unknown column";
			}
		}
		 
		public Object getValueForColumnUntyped(Object obj, int columnIndex)
		{
			return this.getValueForColumn((CapabilitiesRecord)obj,columnIndex);
		}
		
		/**
		 * The Value column sorts by ordinal, which puts automatic before on and on before off. An
		 * unknown column always reports the first record as greater.
		 */
		public int compare(CapabilitiesRecord record1, CapabilitiesRecord record2, int sortColumn)
		{
			switch (sortColumn)
			{
			case COLUMN_PROPERTY	:	return CompareUtils.compareString(record1.getName(), record2.getName());
			case COLUMN_VALUE		:	return CompareUtils.compareInt(record1.getState().ordinal(), record2.getState().ordinal());
			default:							
				return 1;
			}
		}
		
		/**
		 * Inverts the byte decoding in getAvailableCapabilities: off gives 0, on gives 1, and
		 * automatic or any other state gives 2.
		 */
		private byte mapCapabilities(CapabilityState capabilities)
		{
			byte value = 0;
			
			if(capabilities == CapabilityState.off)
			{
				value = 0;
			}
			else if(capabilities == CapabilityState.on)
			{
				value = 1;
			}
			else
			{
				value = 2;
			}
			
			return value;
		}
	}
	
	/**
	 * Serves the tab's BaseModel rows to the table. It sorts once at construction, so rows start
	 * ordered by the table configuration's default sort column.
	 */
	private class InternalControllableTableController extends ControlableTableController<CapabilitiesRecord> 
	{
		private static final long serialVersionUID = 5507962098679014465L;

		private final BaseModel<CapabilitiesRecord> dataModel;
		
		private InternalControllableTableController(final ControlableTableConfiguration<CapabilitiesRecord> controlableTableConfig, 
													final boolean isSingleControlable,
													final BaseModel<CapabilitiesRecord> dataModel) 
		{
			super(controlableTableConfig, isSingleControlable);
			
			this.dataModel = dataModel;
			sort();
		}

		public List<CapabilitiesRecord> getModelData() 
		{
			return dataModel.getData();
		}
	}
	
	public void setEnabled(boolean enabled) 
	{

	}

	@Override
	public void validateAllComponents() 
	{
		
	}

	/**
	 * Each non-null edited config is set on the object returned by getDataObjectReadOnly, and only
	 * then does the base class finish the OK handling.
	 */
	@Override
	protected void okPressed() 
	{		
		if(jvmtiCapabilities != null) agentMappingReference.getDataObjectReadOnly().setJvmtiCapabilities(jvmtiCapabilities);
		if(jvmpiCapabilities != null) agentMappingReference.getDataObjectReadOnly().setJvmpiCapabilities(jvmpiCapabilities);
		if(jvmtiEventCapabilities != null) agentMappingReference.getDataObjectReadOnly().setJvmtiEventCapabilities(jvmtiEventCapabilities);
		if(dotnetCapabilities != null) agentMappingReference.getDataObjectReadOnly().setDotnetCapabilities(dotnetCapabilities);
		
		super.okPressed();				
	}
}
