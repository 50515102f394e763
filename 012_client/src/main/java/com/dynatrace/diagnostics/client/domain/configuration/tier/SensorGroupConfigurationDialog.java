/*
 * Modal dialog that creates a new custom sensor group configuration or edits an existing one. The
 * constructor chosen decides the mode: the two-argument one builds a default configuration and
 * sets isNew, and the three-argument one takes the given configuration. initContent fills the
 * widgets from the configuration and locks the combos that may not change. Only okPressed copies
 * the widget values back, through updateConfig. After the dialog closes, getSensorGroupConfig
 * returns the result, or null for a new group that was not confirmed.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for the global properties of custom sensor groups.
 *
 */
public class SensorGroupConfigurationDialog extends ConfigurationDialog {

	
	/**
	 * In edit mode this is the caller's object, so confirming the dialog changes that object in
	 * place.
	 */
	private SensorGroupConfig sensorGroupConfig		= null;
	private ApplicationConfig applicationConfig		= null;
	/**
	 * Switches title, combo locking, key generation and the discard-on-cancel step in open.
	 */
	private boolean isNew							= false;
	
	private ComboComponent<ClientServerConstants.TechnologyType>   techType;
	private ComboComponent<ClientServerConstants.SensorGroupType>  sensorGroupType;
		

	private Text sensorGroupAPI		= null;
	private Text sensorGroupDescr	= null;
	

	public SensorGroupConfigurationDialog(final Shell parentShell,
			final ApplicationConfig appConfig) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		// The application config must be assigned before createNewSensorGroupConfig runs, because
		// that method reads its technology type.
		this.applicationConfig = appConfig;

		createNewSensorGroupConfig();
		isNew = true;
	}

	public SensorGroupConfigurationDialog(final Shell parentShell,
			final ApplicationConfig appConfig, final SensorGroupConfig config) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		sensorGroupConfig = config;
		this.applicationConfig = appConfig;
		isNew = false;
	}


	private void createNewSensorGroupConfig() {
		// Only a .NET application gives a .NET sensor type; any other technology type defaults to
		// Java.
		if (applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.dotnet) {
			sensorGroupConfig = new SensorGroupConfig(Sensor.SensorType.dotnet);
		} else {
			sensorGroupConfig = new SensorGroupConfig(Sensor.SensorType.java);
		}
		
		sensorGroupConfig.setSensorGroupType(ClientServerConstants.SensorGroupType.method);
		// New groups start as method sensors with the name "App", shown in the Name field.
		sensorGroupConfig.setApi("App");
		sensorGroupConfig.syncInstrumentationRuleset();
	}



	protected Point getDefaultShellSize() {
		// Default size of 540 by 450 pixels for the dialog window.
		return new Point(540, 450);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/addrule.gif");
	}

	@Override
	protected String getTitleText() {
		return "Sensor Group Configuration";
	}

	protected void initContent(final Composite parent) {
		if (isNew) {
			setTitle("Add Sensor Group");
		} else {
			setTitle("Edit Sensor Group");
		}
		
		parent.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Edit Sensor Group Properties"));
		
		// The group uses a two-column grid, so each label and its control that follow fill one
		// row.
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText("Sensor Group Properties");
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		group.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.verticalIndent = 8;
		data.horizontalSpan = 2;
		data.heightHint = 120;
		group.setLayoutData(data);

		
		// add the techType combo box
		new Label(group, SWT.NONE).setText(TextUtils.merge("Technology{0}", new Object[] { ": " }));
		techType = new ComboComponent<ClientServerConstants.TechnologyType>(group, SWT.DROP_DOWN | SWT.READ_ONLY, false);
		techType.addItem(ClientServerConstants.TechnologyType.java, "Java");
		techType.addItem(ClientServerConstants.TechnologyType.dotnet, ".NET");
		techType.applyItemSet();
		techType.getComboComponent().setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		techType.getComboComponent().addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select the Technology (Java or .NET) of the Sensor Group."));

		
		// add the sensorGroupType combo box
		new Label(group, SWT.NONE).setText(TextUtils.merge("Sensor Type{0}", new Object[] { ": " }));
		sensorGroupType = new ComboComponent<ClientServerConstants.SensorGroupType>(group, SWT.DROP_DOWN | SWT.READ_ONLY, false);
		sensorGroupType.addItem(ClientServerConstants.SensorGroupType.method, "Method");
		sensorGroupType.addItem(ClientServerConstants.SensorGroupType.memory, "Memory");
		sensorGroupType.applyItemSet();
		sensorGroupType.getComboComponent().setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		sensorGroupType.getComboComponent().addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select the Sensor Type (Method or Memory) of the Sensor Group."));
		sensorGroupType.setEnabled(true);

		
		new Label(group, SWT.NONE).setText(TextUtils.merge("Name{0}", new Object[] { ": " }));
		sensorGroupAPI = new Text(group, SWT.BORDER);
		sensorGroupAPI.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sensorGroupAPI.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify the Name of this Sensor Group. It will also be used as the Default API but can be overwritten for each Sensor Rule."));

		new Label(group, SWT.NONE).setText(TextUtils.merge("Description{0}", new Object[] { ": " }));
		sensorGroupDescr = new Text(group, SWT.BORDER | SWT.MULTI);
		sensorGroupDescr.setLayoutData(new GridData(GridData.FILL_BOTH));
		sensorGroupDescr.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Description of the Sensor Group."));

		
		// Both combos get their default and current selection from the configuration; the
		// technology type is converted from the agent form.
		if (sensorGroupConfig != null) {
			sensorGroupAPI.setText(makeText(sensorGroupConfig.getApi()));
			sensorGroupDescr.setText(makeText(sensorGroupConfig.getDescription()));
			techType.setDefaultSelection(ClientServerConstants.TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType()));
			sensorGroupType.setDefaultSelection(sensorGroupConfig.getSensorGroupType());
			techType.setSelection(ClientServerConstants.TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType()));
			sensorGroupType.setSelection(sensorGroupConfig.getSensorGroupType());
		}
		
		if (isNew) {
			techType.setEnabled(true);
			
			// check the technology type
			if (applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.java || applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.dotnet ) {
				techType.setDefaultSelection(applicationConfig.getTechnologyType());
				techType.setSelection(applicationConfig.getTechnologyType());
				techType.setEnabled(false);
			}
		} else {
			// Technology and sensor type of an existing group cannot be changed in edit mode; only
			// name and description stay editable.
			techType.setEnabled(false);
			sensorGroupType.setEnabled(false);
		}
		
		

	}

	/**
	 * Turns null into "" so the text fields do not get a null string.
	 */
	private static String makeText(String input) {
		if (input == null)
			return "";

		return input;
	}

	@Override
	public void validateAllComponents() {

	}

	/**
	 * Discards the newly created sensor group configuration if the dialog was not confirmed.
	 */
	@Override
	public int open() {
		int retVal = super.open();
		// Any result other than OK, such as cancel or closing the window, drops a new
		// configuration, so callers get null. An edited one stays, but it is unchanged because
		// updateConfig did not run.
		if (retVal != IDialogConstants.OK_ID) {
			if (isNew) {
				sensorGroupConfig = null;
			}
		}
		return retVal;
	}

	@Override
	protected void okPressed() {
		// The values must be read before super.okPressed closes the dialog and its widgets are
		// disposed.
		updateConfig();
		super.okPressed();
	}

	private void updateConfig() {
		
		// The Name field is stored as the group's API.
		sensorGroupConfig.setApi(sensorGroupAPI.getText());
		
		if (isNew) {
			// Only new groups get a fresh key; an edited group keeps its existing key.
			sensorGroupConfig.generateNewKey();
		}
		sensorGroupConfig.setDescription(sensorGroupDescr.getText());
		
		// The sensor type comes from both combos: method with Java gives java, method with any
		// other technology gives dotnet, memory with Java gives heap, and memory with any other
		// technology gives dotnetheap.
		if (sensorGroupType.getSelection() == ClientServerConstants.SensorGroupType.method) {
			sensorGroupConfig.setSensorType((techType.getSelection() == ClientServerConstants.TechnologyType.java ? Sensor.SensorType.java : Sensor.SensorType.dotnet));
		} else {
			sensorGroupConfig.setSensorType((techType.getSelection() == ClientServerConstants.TechnologyType.java ? Sensor.SensorType.heap : Sensor.SensorType.dotnetheap));
		}
		
		sensorGroupConfig.setSensorGroupType(sensorGroupType.getSelection());
	}

	/**
	 * Returns the corresponding sensor group configuration or <code>null</code> if there is no such.
	 */
	public SensorGroupConfig getSensorGroupConfig() {
		// Returns null after a new group was cancelled; otherwise it returns the created
		// configuration or the one passed in for editing.
		return sensorGroupConfig;
	}
	
	
}
