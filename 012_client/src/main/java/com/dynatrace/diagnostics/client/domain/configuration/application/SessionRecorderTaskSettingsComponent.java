/*
 * Edits a session recorder task's plugin properties inside a configuration dialog. The constructor
 * restores a PluginTypeConfig from the memento's "plugintypeconfig" child. createContent binds a
 * property table to that config and sends the table's hints to the dialog's help area. validate
 * reads the table, so createContent must run before it. getParameters writes the table's config
 * back as the "plugintypeconfig" child.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SessionRecorderTaskSettingsComponent extends PluggableTaskSettingsComponent {
	private PluginPropertyTableComponent pluginPropertyTabelComponent = null;
	/**
	 * Filled from the parameters memento in the constructor and handed to the property table as
	 * its starting values.
	 */
	private PluginTypeConfig sessionRecorderConfig = null;

	@SuppressWarnings("deprecation")
	protected SessionRecorderTaskSettingsComponent(ConfigurationDialog configDialog, boolean isEditable,
			boolean permissionGranted, MementoInterface parameters) {
		super(configDialog, isEditable, permissionGranted, parameters);
		// Created before restoring, so the table later receives a non-null config.
		sessionRecorderConfig = new PluginTypeConfig();
		StatefulObjectBuilder.restoreState(parameters.getChild("plugintypeconfig"),
				sessionRecorderConfig);
	}

	@Override
	public Composite createContent(Composite parent, final ContextHelpAreaComponent contextHelp) {
		final Composite content = parent;

		pluginPropertyTabelComponent = new PluginPropertyTableComponent(parent, SWT.BORDER, sessionRecorderConfig,
				PluginPropertyTableComponent.Mode.configure, new PluginPropertyTableComponent.HintTextCallback() {

					@Override
					public void setHintText(String hintText) {
						contextHelp.setText(hintText);
					}
				});
		pluginPropertyTabelComponent.setEnclosingDialog(configDialog);
		pluginPropertyTabelComponent.refresh();
		// Stored in the inherited propertiesTable field, so the base component works with this
		// table's viewer.
		propertiesTable = pluginPropertyTabelComponent.getTableViewer();

		GridData gridData = new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		// Spans two grid columns and grabs spare space in both directions.
		gridData.horizontalSpan = 2;
		propertiesTable.getTable().setLayoutData(gridData);
		return content;
	}

	@Override
	public String validate() {
		// Table errors win: only a null or empty table result lets the base class checks run.
		String result = pluginPropertyTabelComponent.validate();
		if (result != null && !result.isEmpty()) {
			return result;
		}

		return super.validate();
	}

	@Override
	public Object getParameters() {
		if (pluginPropertyTabelComponent == null) {
			// no content created yet, nothing to merge
			return super.getParameters();
		}
		PluginTypeConfig pluginTypeConfig = pluginPropertyTabelComponent.getPluginconfig();

		// The merge edits only the memento returned by the base class; any other result is
		// returned as is.
		Object parameters = super.getParameters();
		if (parameters instanceof MementoInterface) {
			MementoInterface child = ((MementoInterface) parameters)
					.getChild("plugintypeconfig");
			// The old child is replaced, so entries removed in the table do not survive in the
			// saved memento.
			if (child != null) {
				((MementoInterface) parameters).removeChild(child);
			}
			((MementoInterface) parameters).addChild(MementoBuilder.saveState(pluginTypeConfig));

		}
		return parameters;
	}
}
