/*
 * Shows a modal, resizable dialog for editing one sensor's rule set. The constructor picks a
 * class-based or method-based configuration component from the sensor's name, gives it the
 * application config and the sensor, and builds the window title from the sensor description. The
 * dialog's hooks then hand content creation and focus to that single component, and the technology
 * type is taken from the sensor.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.tier.ClassesConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.tier.MethodsConfigurationComponent;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SensorPacksConfigurationDialog extends ConfigurationDialog implements ClientServerConstants.HasTechnologyType {

	/** Default dialog width */
	private static final int DIALOG_WIDTH = 770;
	/**
	 * Default dialog height, paired with DIALOG_WIDTH in getDefaultShellSize.
	 */
	private static final int DIALOG_HEIGHT = 600;
	
	/** The current ruleset on which the settings are applied */
	private final Sensor sensor;
	/**
	 * Window title built once in the constructor and applied when the shell style is configured.
	 */
	private final String messageText;
	
	/**
	 * The only content component; it is a ClassesConfigurationComponent for heap sensors and a
	 * MethodsConfigurationComponent for all others.
	 */
	private final MethodsConfigurationComponent globalRulesetComponent;

	public SensorPacksConfigurationDialog(
			Shell parentShell, 
			CommunicationManagerInterface communicationManager, 
			ApplicationConfig applicationConfig, 
			Sensor sensor) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		
		// Only the heap and dotnetheap sensor names get the class-based editor; in both branches
		// the component is editable only in debug mode or for user-defined sensors.
		if ((sensor.getName().equals(Sensor.SensorType.heap.toString())) ||
			(sensor.getName().equals(Sensor.SensorType.dotnetheap.toString())))
			globalRulesetComponent = new ClassesConfigurationComponent(this, Client.isDebugMode() || sensor.isUserDefined(), true, true);
		else {
			globalRulesetComponent = new MethodsConfigurationComponent(this, Client.isDebugMode() || sensor.isUserDefined(), true, true);
		}
		// The application config must be set before the sensor is handed over as the rule set to
		// edit.
		globalRulesetComponent.setApplicationConfigData(applicationConfig, communicationManager, true);
		globalRulesetComponent.setInstrumentationRuleset(sensor);
		this.sensor = sensor;
		String messageText = "Configure Sensor Pack ''{0}''";
		// A null description is shown as " - " so the title never holds an empty placeholder.
		this.messageText = TextUtils.merge(messageText, new Object[] { sensor.getDescription() == null ? " - " : sensor.getDescription() });
	}

	@Override
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/tierheader.gif");
	}

	@Override
	protected String getTitleText() {
		return "Configure Sensor Packs";
	}

	@Override
	protected void configureShellStyle(Shell shell) {
		super.configureShellStyle(shell);
		// Replaces the title on top of the base shell styling.
		this.setTitle(messageText);
	}
	
	@Override
	protected Point getDefaultShellSize() {
		return new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
	}
	
	@Override
	protected void initContent(Composite parent) {
		// The component fills the dialog and shares the dialog's context help area, then takes the
		// initial focus.
		globalRulesetComponent.createContent(parent, getContextHelpAreaComponent());
		globalRulesetComponent.setFocus();
	}
	
	@Override
	public void validateAllComponents() {
		// no components to validate.
	}

	@Override
	public byte getTechnologyType() {
		// Delegates to the sensor so the dialog reports the same technology as the rule set it
		// edits.
		return sensor.getTechnologyType();
	}

}
