package com.dynatrace.diagnostics.sdk.ui.components;

import org.eclipse.swt.widgets.Composite;

import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

/**
 * One page of settings in a configuration dialog. The page knows whether its settings may be
 * edited at all and whether the user has the permission to change them.
 */
public abstract class ConfigurationComponent {

	protected final ConfigurationDialog configDialog;
	protected boolean isEditable;
	protected boolean permissionGranted;

	protected ConfigurationComponent(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted) {
		this.configDialog = configDialog;
		this.isEditable = isEditable;
		this.permissionGranted = permissionGranted;
	}

	/** Makes the page's controls in the parent and returns the page's composite. */
	public abstract Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp);

	/** Gives the focus to the page's first control. */
	public abstract void setFocus();

	/** The message of the first invalid setting; null if all are valid. */
	public String validate() {
		return null;
	}

	/** Called when the user accepts the dialog, before it closes. */
	public void okButtonPressed() {
	}
}
