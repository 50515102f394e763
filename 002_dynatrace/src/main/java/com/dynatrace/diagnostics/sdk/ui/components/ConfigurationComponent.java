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
	/** Whether the page's controls take input (e.g. false while the client is not connected). */
	protected boolean isEnabled = true;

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

	public ConfigurationDialog getConfigurationDialog() {
		return configDialog;
	}

	/** Enables or disables the page; subclasses enable their controls from {@link #isEnabled}. */
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	/** Shows the given text in the dialog's context help area. */
	public void setHintBoxText(String text) {
		configDialog.setHintBoxText(text);
	}

	/** Hands the page the object its settings belong to (e.g. the server connection). */
	public void receiveContext(Object context) {
	}

	/**
	 * Shows the page's own help for a help request (F1) in its dialog.
	 *
	 * @return true if the page handled the request; false lets the dialog open the manual
	 */
	public boolean handleHelpRequested() {
		return false;
	}

	/** The class of the configuration the page edits; null if it edits none of its own. */
	protected Class<?> getConfigClass() {
		return null;
	}

	/** Releases what the page holds (listeners, resources) when its dialog closes. */
	public void dispose() {
	}

	/** Called when the user accepts the dialog, before it closes. */
	public void okButtonPressed() {
	}
}
