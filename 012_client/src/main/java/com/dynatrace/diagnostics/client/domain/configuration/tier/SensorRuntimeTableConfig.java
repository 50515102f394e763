/*
 * Builds the runtime sensor table, which has four columns: sensor pack, category, capture mode and
 * a Properties link. The capture mode comes from two flags on each SensorConfig, capture and entry
 * point, which map to an index from 0 to 2. That index picks a label from one of two option lists,
 * and the list depends on the sensor type. The capture combo writes the chosen index back into
 * those flags through setCaptureComboSelection. The Options link appears only for types accepted
 * by hasCustomProperties, and clicking it opens a SensorPropertyDialog that gets the communication
 * manager and application config held since construction. Editors are created in
 * initEditorControllers, given listeners in styleEditorController and filled from the row's sensor
 * in refreshEditorController; the listeners cast the control's data to SensorConfig, so each
 * control must carry its row's sensor.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.tier.sensors.SensorPropertyDialog;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.sdk.ui.components.table.ComboBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.EditorControlInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class SensorRuntimeTableConfig extends ControlableTableConfiguration<SensorConfig>
{
	/**
	 * Value, sort and editor code all pick a column by these indexes, so each index must match the
	 * position of its setColumn call in initializeColumns.
	 */
	static final public int	COLUMN_SENSORPACK	= 0;
	static final public int	COLUMN_CATEGORY		= 1;
	static final public int	COLUMN_CAPTURE		= 2;
	static final public int	COLUMN_OPTIONS		= 3;
	
	/**
	 * Neither field is used by the table itself; both are only handed to the property dialog when
	 * a Properties link is clicked.
	 */
	protected CommunicationManagerInterface		communicationManager	= null;
	protected ApplicationConfig			applicationConfig		= null;
	
	/**
	 * The capture constants below index both lists; the limited list has no entry at index 2, so
	 * its types cannot be set to start PurePaths.
	 */
	public static final String[] CAPTURE_OPTIONS_LIST = new String[] { "inactive", "active", "active and start PurePaths" };
	public static final String[] CAPTURE_OPTIONS_LIST_LIMITED = new String[] { "inactive", "active" };
	
	/**
	 * These values are used three ways: as capture states, as indexes into the option lists and as
	 * combo selection indexes, so their order must stay the same as the list order.
	 */
	public static final int	CAPTURE_OPTION_INACTIVE			= 0;
	public static final int	CAPTURE_OPTION_ACTIVE			= 1;
	public static final int	CAPTURE_OPTION_ENTRYPOINT		= 2;

	/**
	 * Creates the table configuration with the data passed on to the sensor property dialog.
	 * 
	 * @param communicationManager
	 * @param applicationConfig
	 */
	public SensorRuntimeTableConfig(CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig)
	{
		this.communicationManager = communicationManager;
		this.applicationConfig = applicationConfig;
	}
	
	protected void initializeTable()
	{
		// set the table-id and some other global table parameters
		setTableParameters("SensorRuntime", 1);
	}
	
	@Override
	protected void initializeColumns()
	{
		// initialize the different columns
		setColumn("Sensor Pack", 220, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None).setTooltipText("Name of the Sensor Pack");
		setColumn("Category", 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None).setTooltipText("Category the Sensor Pack belongs to");
		setColumn("Capture", 160, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None).setTooltipText("Capture settings of the Sensor Pack");
		setColumn("Options", 100, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None).setTooltipText("Configure the Sensor Pack");
	}
	
	@Override
	public Object getValueForColumn(SensorConfig sensorRule, int number)
	{
		switch (number)
		{
		case COLUMN_SENSORPACK:
			return "  " + sensorRule.getDescription();
		case COLUMN_CATEGORY:
			return sensorRule.getGroup();
		case COLUMN_CAPTURE:
			return resolveCaptureState(sensorRule);
		case COLUMN_OPTIONS:
			// The Options cell has no text; the Link editor control fills it.
			return null;
		}
		return "unknown column";
	}
	
	public Object getValueForColumnUntyped(Object object, int columnIndex)
	{
		return getValueForColumn((SensorConfig)object, columnIndex);
	}
	
	@Override
	public int compare(SensorConfig rule1, SensorConfig rule2, int column)
	{
		switch (column)
		{
		case COLUMN_SENSORPACK:
			return CompareUtils.compareString(rule1.getDescription(), rule2.getDescription());
		case COLUMN_CATEGORY:
			return CompareUtils.compareString(rule1.getGroup(), rule2.getGroup());
		case COLUMN_CAPTURE:
			// Sorts by the numeric state, so the order is inactive, then active, then active and
			// start PurePaths.
			return CompareUtils.compareInt(getCaptureState(rule1), getCaptureState(rule2));
		case COLUMN_OPTIONS:
			// Groups the rows that show a Properties link apart from the rows that do not.
			return CompareUtils.compareBoolean(isPropertyLinkVisible(rule1), isPropertyLinkVisible(rule2));
		}
		return 0;
	}
	
	@Override
	public String getTableName()
	{
		return "SensorRuntime";
	}
	
	public static Image resolveSensorImage(SensorConfig sensorRule, int columnIndex)
	{
		if (columnIndex == COLUMN_SENSORPACK)
		{
			return SensorsConfigurationComponent.getSensorImage(sensorRule);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * The capture flag is checked first, so capture=false gives 0 even when the entry-point flag
	 * is set; capture=true with entryPoint=true gives 2, and capture=true with entryPoint=false
	 * gives 1.
	 */
	private int getCaptureState(SensorConfig sensorRule)
	{
		if (!sensorRule.isCapture())
		{
			return CAPTURE_OPTION_INACTIVE;
		}
		else if (sensorRule.isEntryPoint())
		{
			return CAPTURE_OPTION_ENTRYPOINT;
		}
		return CAPTURE_OPTION_ACTIVE;
	}
	
	/**
	 * returns the correct string for the capture state of the sensor
	 * 
	 * @param sensorRule
	 * @return
	 */
	private String resolveCaptureState(SensorConfig sensorRule)
	{
		// The state index picks the label, for example a capturing sensor that is not an entry
		// point gives index 1, which is "active".
		int index = getCaptureState(sensorRule);
		String[] selections = resolveCaptureOptions(sensorRule);
		return selections[index];
	}

	/**
	 * Returns the list of capture options available for the specified sensor. Different sensor types will
	 * have some configuration options disabled.
	 *
	 * @param sensorRule
	 * @return
	 */
	private String[] resolveCaptureOptions(SensorConfig sensorRule) {
		// The listed types get only inactive and active. Every other type, including any enum
		// constant not named here, gets the full three-entry list.
		switch (sensorRule.getSensorType()) {
			case http:
			case exception:
			case logger:
			case heap:
			case threadstart:
			case executor:
			case jmstagging:
			case jmsreceiveentrypoint:
			case tibcotagging:
			case dotnettagging:
			case dotnetwebservicetagging:
			case dotnetlogging:
            case dotnetexception:
			case classloader:
			case jmx:
			case rmitagging:
			case dynatraceremotetagging:
			case dotnetmessagingreceiveentrypoint:
			case dotnetheap:
			case dotnetwcftagging:
			case dotnethttptagging:
				return CAPTURE_OPTIONS_LIST_LIMITED;

			default:
				return CAPTURE_OPTIONS_LIST;
		}
	}
	
	/**
	 * Initializes all editor controllers
	 */
	protected void initEditorControllers()
	{
		// define editors of table here
		setDefaultEditorController(COLUMN_CAPTURE, new ComboBoxController());
		// Every Options row gets this link; refreshEditorController decides whether it is shown.
		setDefaultEditorController(COLUMN_OPTIONS, new EditorControlInterface() {

			public Control createControl(Composite parent, Object data)
			{
				Link propertyLink = new Link(parent, SWT.NONE);
				propertyLink.setText("<a>Properties...</a>");
				return propertyLink;
			}
		});
	}
	
	@Override
	public void refreshEditorController(SensorConfig sensorRule, Item item, Control control, int itemContolState, int columnNumber)
	{
		// this method is called to refresh every editor control before it is
		// shown this is required if the editor must show another data as its
		// column shows
		switch (columnNumber)
		{
		case COLUMN_CAPTURE:
			CCombo combo = (CCombo) control;
			// The items are reset for each row because the option list depends on that row's
			// sensor type. The select call comes after setItems so that the index refers to the
			// new items.
			String[] selections = resolveCaptureOptions(sensorRule);
			combo.setItems(selections);
			combo.select(getCaptureState(sensorRule));
			combo.setVisible(true);
			break;
		case COLUMN_OPTIONS:
			Link propertyLink = (Link) control;
			// The link is hidden for sensor types that have no custom properties.
			propertyLink.setVisible(isPropertyLinkVisible(sensorRule));
			// on Mac OS X the text of a hidden link is cleared as well
			if (Platform.getOS().equals(Platform.OS_MACOSX) && !isPropertyLinkVisible(sensorRule))
			{
				propertyLink.setText("");
			}
			break;
		}
	}
	
	protected void styleEditorController(Control control, ControlEditor editor, Item item, int columnNumber)
	{
		// modify look of controller here
		switch (columnNumber)
		{
		case COLUMN_CAPTURE:
			CCombo combo = (CCombo) control;
			// add some listeners
			combo.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
                    // The sensor is read from the combo's data when the event fires. The selection
                    // index can be passed on as a capture state because both option lists follow
                    // the same order as the constants.
                    SensorConfig sensorRule = (SensorConfig) combo.getData();
					setCaptureComboSelection(sensorRule, combo.getSelectionIndex());
				}
				
				public void widgetDefaultSelected(SelectionEvent e)
				{
					widgetSelected(e);
				}
			});
			// The combo stretches across the whole cell, while the Options link stays centred at
			// its natural size.
			editor.horizontalAlignment = SWT.LEFT;
			editor.grabHorizontal = true;
			combo.setBackground(((TableItem) item).getBackground());
			break;
		case COLUMN_OPTIONS:
			Link propertyLink = (Link) control;
			propertyLink.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
                    SensorConfig sensorRule = (SensorConfig) propertyLink.getData();
					// The dialog's parent is whichever shell is active at the moment of the click.
					Shell parent = Display.getCurrent().getActiveShell();
					SensorPropertyDialog propertyDialog = new SensorPropertyDialog(parent, sensorRule);
					// This hands the dialog the manager and config received by the constructor.
					propertyDialog.setRealtimeSessionData(communicationManager, applicationConfig);
					propertyDialog.open();
				}
				
				public void widgetDefaultSelected(SelectionEvent e)
				{
					widgetSelected(e);
				}
			});
			editor.horizontalAlignment = SWT.CENTER;
			propertyLink.setBackground(((TableItem) item).getBackground());
			break;
		}
	}
	
	/**
	 * Does the reverse of getCaptureState by turning a combo index back into the two flags. Any
	 * index outside 0 to 2, such as -1 when nothing is selected, leaves the sensor unchanged.
	 */
	private void setCaptureComboSelection(SensorConfig sensorRule, int captureState)
	{
		switch (captureState)
		{
		case CAPTURE_OPTION_INACTIVE:
			sensorRule.setCapture(false);
			sensorRule.setEntryPoint(false);
			break;
		case CAPTURE_OPTION_ACTIVE:
			sensorRule.setCapture(true);
			sensorRule.setEntryPoint(false);
			break;
		case CAPTURE_OPTION_ENTRYPOINT:
			sensorRule.setCapture(true);
			sensorRule.setEntryPoint(true);
			break;
		}
	}
	
	private boolean isPropertyLinkVisible(SensorConfig sensorRule)
	{
		return hasCustomProperties(sensorRule.getSensorType());
	}
	
	/**
	 * Check for sensors that have configuration properties that need to be viewed from the UI.
	 *
	 * @param sensorType 
	 * @return
	 */
	
	public static boolean hasCustomProperties(Sensor.SensorType sensorType)
	{
		// This set is not the same as the limited-capture list in resolveCaptureOptions. For
		// example, jms has properties and still gets all three capture options, while logger is in
		// both sets. Types not listed here return false.
		switch (sensorType)
		{
		case logger:
		case heap:
		case dotnetlogging:
		case dotnetexception:
		case dotnetheap:
		case exception:
		case tibco:
		case jms:
		case servlet:
		case webservice:
		case jdbc:
		case ejb:
		case dotnetmessaging:
		case adodotnet:
		case aspdotnet:
			return true;
		}
		return false;
	}

	public String getEditorControllerHintText(Control control, int columnNumber)
	{
		// returns the hint for a controller in a certain column. The control
		// can be used to determine the current setting of that controller (e.g.
		// the hint text of pulldowns is so dynamic that it requires to use the
		// "control" instance to the current value (e.g. getSelectionIndex() for
		// a pulldown)
		switch (columnNumber)
		{
		case COLUMN_CAPTURE:
		
			CCombo combo = (CCombo) control;
			// The hint follows the combo's current selection; -1 or any unlisted index falls
			// through to the generic text below.
			int index = combo.getSelectionIndex();
			switch (index)
			{
			case CAPTURE_OPTION_INACTIVE:
				return "If capture is set \"inactive\", the sensor does not gather information. Capture-Changes may be done on runtime and don't need a restart of the system.";
			case CAPTURE_OPTION_ACTIVE:
				return "If capture is \"active\", the sensor gathers information. Capture-Changes may be done on runtime and don't need a restart of the system.";
			case CAPTURE_OPTION_ENTRYPOINT:
				// TextUtils.merge fills the {0} placeholder with "PurePath".
				return TextUtils.merge("If capture is set \"active and start {0}\", it gathers information and starts a PurePath when the corresponding method is called. Capture-Changes may be done on runtime and don't need a restart of the system.",
				                       new Object[] { "PurePath" });
			}
			return "Capture-Changes may be done on runtime and don't need a restart of the system.";
		case COLUMN_OPTIONS:
			return "Configure the Sensor Pack";
		}
		return null;
	}
}
