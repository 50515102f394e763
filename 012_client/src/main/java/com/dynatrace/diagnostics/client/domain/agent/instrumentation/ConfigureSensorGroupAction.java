/*
 * Opens the system profile preferences dialog on one sensor group through the static
 * configureSensorGroup and returns the dialog's result code. The instrumentation wizard calls it
 * after adding rules. The action instance itself is a lazily created singleton whose run does
 * nothing.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfilePreferencesDialog;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

public class ConfigureSensorGroupAction extends AbstractAction {
	private static ConfigureSensorGroupAction instance = null;
	
	public static ConfigureSensorGroupAction instance() {
		if (instance == null) {
			instance = new ConfigureSensorGroupAction();
		}
		return instance;
	}
	
	
	private ConfigureSensorGroupAction() {
		super("Properties...");
		setId(getClass().getName());
	}

	@Override
	public void run() {
		// no default action
	}

	/**
	 * sessionReference and systemProfilePreferencesSet are both dereferenced, so neither may be
	 * null.
	 */
	public static int configureSensorGroup(
			SessionReference sessionReference, CommunicationManagerInterface communicationManager, SystemProfilePreferencesSet systemProfilePreferencesSet,
			ApplicationProfileConfig profileConfig, SensorGroupConfig sensorGroupConfig,
			SystemProfilePreferencesDialog.ConfigurationMode configurationMode, boolean isEditable, String key, Object value) {
		SystemProfilePreferencesDialog configurationDialog = new SystemProfilePreferencesDialog(Client.getShell(), sessionReference, communicationManager, systemProfilePreferencesSet);
		
		// The wizard passes the key "addedclasses" together with the rules it just added; a null
		// key sets no custom data.
		if (key != null) {
			configurationDialog.addCustomData(key, value);
		}
		
		boolean hasWritePermission = false;
		// Server sessions need the global self-monitoring write permission; every other session
		// type needs application-config write permission on that profile.
		if (sessionReference.getType() == SessionType.server) {
			hasWritePermission = communicationManager.hasPermission(new Permission[]{Permission.WriteSelfMonitoringConfig});
		} else {
			hasWritePermission = communicationManager.hasSystemPermission(
					sessionReference, new Permission[]{Permission.WriteApplicationConfig});			
		}
		// A missing permission turns a requested true isEditable into false, while the permission
		// flag itself is still passed on separately.
		if (!hasWritePermission) {
			isEditable = false;
		}
		
		return configurationDialog.openContent(systemProfilePreferencesSet.getApplicationConfig(), profileConfig, 
				sensorGroupConfig, null, null, configurationMode, systemProfilePreferencesSet, isEditable, hasWritePermission);
	}
	
}
