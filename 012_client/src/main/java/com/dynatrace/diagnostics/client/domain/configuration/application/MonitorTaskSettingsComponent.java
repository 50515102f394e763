/*
 * Edits the properties of one monitor plugin schedule inside a configuration dialog, using a
 * plugin property table in place of the inherited memento table. createContent looks up the plugin
 * type config whose key equals the task's plugin config key and binds a copy of it, carrying the
 * task's values, to the table. It then stores the table's viewer in the inherited propertiesTable
 * field. validate reports a non-empty table error before running the inherited checks, and
 * getParameters returns a new memento with one child per property config. Until createContent has
 * built the table, both methods fall back to the superclass.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.PluginSchedule;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The panel to display monitor task properties
 * 
 */
public class MonitorTaskSettingsComponent extends PluggableTaskSettingsComponent
{
	/**
	 * Schedule whose plugin settings are edited; when null, createContent shows only an error
	 * label.
	 */
	private PluginSchedule task = null;
	/**
	 * Created by createContent and null until then, which is the case validate and getParameters
	 * test for.
	 */
	private PluginPropertyTableComponent pluginPropertyTabelComponent;
	private SystemProfilePreferencesSet systemProfilePreferencesSet;
	
	
	/**
	 * Instantiates a new monitor task settings component.
	 *
	 * @param configDialog the config dialog
	 * @param isEditable the is editable
	 * @param permissionGranted the permission granted
	 * @param memento the memento
	 * @param systemProfilePreferencesSet the system profile preferences set
	 * @param task the task
	 */
	
	public MonitorTaskSettingsComponent(ConfigurationDialog configDialog,
			boolean isEditable,
			boolean permissionGranted,
			MementoInterface memento,
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			PluginSchedule task)
	{
		super(configDialog, isEditable, permissionGranted, memento);
		
		this.task = task;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.interfaces.ContentComponent#createContent(org.eclipse.swt.widgets.Composite, com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent)
	 */
	
	public Composite createContent(Composite parent,
			ContextHelpAreaComponent contextHelp)
	{
		// The parent itself is used, so the label or table is added straight to it and the same
		// composite is returned.
		Composite content = parent;
		if (task == null)
		{
			Label errorLabel = new Label (content, SWT.SHADOW_IN);
			errorLabel.setText("Monitor Task not valid. Please try again."); //$NON-NLS-1$
			return content;
		}

		// plugin type configs of subscription type 6
		List<PluginTypeConfig> configuredPluginConfigs = systemProfilePreferencesSet.getPluginTypeConfigs(6);
		PluginTypeConfig matchingTypeConfig = null;

		// Each config with a matching key replaces the previous copy, so with duplicate keys the
		// last one wins; with no match the table is bound to null.
		for (PluginTypeConfig pluginTypeConfig : configuredPluginConfigs) {
			if (pluginTypeConfig.getKey().equals(task.getParam().getPluginConfig().getKey())) {
				matchingTypeConfig = new PluginTypeConfig();
				// Saving to a memento and restoring into a fresh object gives a separate instance,
				// so editing it leaves the config held by the preferences set unchanged; the
				// task's own property values are then laid over the type's definitions.
				StatefulObjectBuilder.restoreState(MementoBuilder.saveState(pluginTypeConfig), matchingTypeConfig);
				matchingTypeConfig.setPluginPropertyValuesFromInstance(task.getParam().getPluginConfig());
			}
		}
		
		 pluginPropertyTabelComponent = new PluginPropertyTableComponent(
				parent,                                 // parent
                SWT.BORDER,                             // SWT style
                matchingTypeConfig,                           		// data to bind to
                PluginPropertyTableComponent.Mode.configure ,   			// edit properties here
                new PluginPropertyTableComponent.HintTextCallback()     // call this function for hints
            {
                // set a hint
                public void setHintText(String text) {
                    contextHelp.setText(text);
                }
            });
		pluginPropertyTabelComponent.setEnclosingDialog(configDialog);
		pluginPropertyTabelComponent.refresh();
		// Stored in the inherited field so the inherited setFocus reaches this table, since the
		// memento table that super.createContent would build is never created here.
		propertiesTable = pluginPropertyTabelComponent.getTableViewer();
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		propertiesTable.getTable().setLayoutData(gridData);
		
		return content;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.interfaces.AddableComponent#validate()
	 */
	public String validate()
	{
	   String result = pluginPropertyTabelComponent == null ? null : pluginPropertyTabelComponent.validate();
	   // An empty message counts as no error, so only a non-empty table message stops the
	   // inherited number, date and base checks.
	   if (result != null && ! result.isEmpty()) { // error from the property table
	        return result;
	    }
		return super.validate();
	}
	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.interfaces.AddableComponent#getParameters()
	 */
	
	public Object getParameters()
	{
	    if (pluginPropertyTabelComponent == null)
	    {
	        return super.getParameters();
	    }
		else
		{
			// Properties are read back from the config bound to the table, which holds the values
			// the user edited.
			Collection<PluginPropertyTypeConfig> pluginPropertyTypeConfigs =  pluginPropertyTabelComponent.getPluginconfig().getPluginPropertyConfigs();
			
			MementoInterface monitorParameters = new GenericMemento();
			//save this configuration - properties
			if (pluginPropertyTypeConfigs != null) {
				for (PluginPropertyTypeConfig typeConfig : pluginPropertyTypeConfigs) {
					// Each property config becomes one child memento; with a null collection the
					// result is an empty memento.
					monitorParameters.addChild(MementoBuilder.saveState(typeConfig));
				}
			}
				
			return monitorParameters;
		}
		
	}
	
	
	
	
	
}
