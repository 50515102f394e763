/*
 * Base class for the editors of a sensor's extra properties that a configuration dialog hosts.
 * Subclasses must supply the dialog size, the title and the properties composite. The other
 * methods have usable defaults: no extended area, empty help text and validation that always
 * passes. Class browsing works only after setRealtimeSessionData has provided a communication
 * manager and an application config.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser.ClassBrowserDialog;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractPropertyComponent {
	
	protected ConfigurationDialog dialog = null;
	private CommunicationManagerInterface communicationManager = null;
	private ApplicationConfig applicationConfig = null;
	
	public void setConfigurationDialog(ConfigurationDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * The host dialog uses this size for the editor.
	 */
	public abstract Point getSize();
	
	public abstract String getTitle();
	
	/**
	 * @param parent
	 * @param contextHelp
	 * @param sensorRule
	 *            the {@link SensorConfig} whose properties are edited.
	 * @return
	 */
	public abstract Composite createPropertiesComponent(Composite parent, ContextHelpAreaComponent contextHelp, SensorConfig sensorRule);
	
	/**
	 * A return of null means the editor has no extended area.
	 */
	public Composite createExtendedComponent(Composite parent, ContextHelpAreaComponent contextHelp, SensorConfig sensorRule) {
		return null;
	}
	
	public void setDefaultHelpText(ContextHelpAreaComponent contextHelp) {
		contextHelp.setText("");
	};
	
	/**
	 * A return of null means the input is valid; otherwise the method returns the error message.
	 */
	public String validate() {
		return null;
	}
	
	public Composite createComposite(Composite parent, SensorConfig sensorRule) {
		final Group group = new Group(parent, SWT.NONE);
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gridData);
		group.setLayout(new GridLayout());
		// The group title combines the rule's description with a fixed suffix, so sensorRule must
		// not be null.
		group.setText(sensorRule.getDescription() + " " + "Sensor Properties");
		return group;
	}
	
	public void setRealtimeSessionData(CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig) {
		this.communicationManager = communicationManager;
		this.applicationConfig = applicationConfig;
	}
	
	/**
	 * Returns the class rules picked in the class browser. It returns null if the session data was
	 * never set, or if the dialog closes with anything other than OK.
	 */
	protected Collection<ClassRule> browse(Shell parentShell, ClassBrowserDialog.BrowseMode browseMode, ClientServerConstants.TechnologyType allowedTechnology) {

		if ((communicationManager == null) || (applicationConfig == null)) {
			return null;
		}

		ClassBrowserDialog classBrowserDialog = new ClassBrowserDialog(parentShell);
		classBrowserDialog.setAllowedTechnology(allowedTechnology);
		int returnVal = classBrowserDialog.openContent(communicationManager, applicationConfig, false, null, browseMode);
		if (returnVal == Window.OK) {
			return classBrowserDialog.getClassRules();
		}
		return null;
	}
}
