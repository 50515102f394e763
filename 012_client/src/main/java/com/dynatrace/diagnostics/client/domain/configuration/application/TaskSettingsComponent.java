/*
 * A minimal configuration page: createContent only stores the context-help component in a
 * protected field and returns the parent unchanged, setFocus does nothing, and both getParameters
 * and getConfigClass return null.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import org.eclipse.swt.widgets.Composite;

public class TaskSettingsComponent extends ConfigurationComponentWithLicense {

	protected ContextHelpAreaComponent contextHelp = null;

	protected TaskSettingsComponent(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted) {
		super(configDialog, isEditable, permissionGranted);
	}

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		this.contextHelp = contextHelp;
		return parent;
	}

	@Override
	public void setFocus() {
		/** NOP */
	}

	public Object getParameters() { return null; };

	protected Class<?> getConfigClass() {
		return null;
	}

}
