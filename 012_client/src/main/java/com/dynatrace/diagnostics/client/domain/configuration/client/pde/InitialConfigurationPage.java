/*
 * Presents the first page of a new-plugin wizard, where the chosen plugin type is written straight
 * into the shared PluginProject. Two radio buttons choose between a metric-group plugin and an
 * extended plugin. Choosing the extended plugin enables the Task, Action and Monitor checkboxes,
 * each of which adds or removes a role extension in the plugin XML. Switching type changes the
 * project's agent and monitor metric-group flags. It may also ask the user to confirm removing the
 * monitor role and existing metric groups, and if the user declines, the previous radio state is
 * restored. After each change validateAllComponents decides again whether the page is complete.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.pde.MonitorMetricGroupExtension;
import com.dynatrace.diagnostics.pde.PluginConfigExtension;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pde.RoleExtension;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationWizardPage;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class InitialConfigurationPage extends ConfigurationWizardPage {

	/**
	 * Width hint for the wrapped description labels, so their text wraps at this width.
	 */
	private final static int HINT_WIDTH = 400;
	/**
	 * The checkboxes and the radio descriptions are indented by CHECK_INDENT. Checkbox
	 * descriptions sit 20 pixels further in, at 40, so each text lines up under its control.
	 */
	private final static int CHECK_INDENT = 20;
	private final static int HINT_INDENT = CHECK_INDENT + 20;

	private Button taskButton;
	private Button actionButton;
	private Button monitorButton;
	private Button extendedPluginButton;
	private Button monitorMetricGroupButton;

	private final PluginProject project;
	/**
	 * Read once at construction. When a checkbox is clicked, its id is read at that moment to
	 * build the new role's id and config id.
	 */
	private PluginConfigExtension pluginConfig;

	private Text pathText;

	/**
	 * The project's plugin XML must supply a plugin config, because it is read here immediately.
	 */
	public InitialConfigurationPage(String pageName, String title, ImageDescriptor titleImage, PluginProject project) {
		super(pageName, title, titleImage);
		this.project = project;
		this.pluginConfig = this.project.getPluginXml().getPluginConfig();
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = UiUtils.createComposite(parent, 0, 1, false, 8, 8, 8, 8, GridData.FILL_BOTH);
		createRoleButtons(composite);
		setControl(composite);
	}

	/**
	 * Creates the two type radios and the three role checkboxes in one group, each followed by a
	 * wrapped description label. Initial selections come from the current project state, but the
	 * checkboxes always start disabled.
	 */
	private void createRoleButtons(Composite parent) {
		GridData fill = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create();

		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(fill);
		group.setText("Plugin Type");

		//metric group button
		monitorMetricGroupButton = new Button(group, SWT.RADIO);
		monitorMetricGroupButton.setText("Metric Group Plugin");
		monitorMetricGroupButton.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		monitorMetricGroupButton.setImage(ImageManager.instance().getImage("dlg/monitor.gif"));
		// Preselected from the project's metric-group state.
		monitorMetricGroupButton.setSelection(project.isMetricGroupProject());
		monitorMetricGroupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// SWT radio buttons also fire when they lose selection, so only the radio that was
				// newly selected acts.
				boolean selection = ((Button) e.getSource()).getSelection();
				if (selection) {
					// user may decide to switch back from a true plugin to a metric project
					if (monitorButton.getSelection()) {
						// When confirmRemoveOfMonitorRole returns true, it has already removed the
						// monitor role. A false return restores the radios so the UI matches the
						// unchanged model.
						if (!confirmRemoveOfMonitorRole()) {
							// user pressed no so we reset everything back to the original state - which means extended plugin is selected
							extendedPluginButton.setSelection(true);
							monitorMetricGroupButton.setSelection(false);
							return;
						}
					}

					// Disabling also clears the checkbox marks, and removeAllRoles empties the
					// model, so the UI and the XML both end with no roles. The project then
					// becomes an agent metric-group project.
					enableButtons(false);
					project.getPluginXml().removeAllRoles();
					project.setAgentMetricGroupProject(true);
					project.setMonitorMetricGroupProject(false);

					validateAllComponents();
				}
			}
		});

		Label monitorMetricGroupButtonLabel = new Label(group, SWT.WRAP);
		monitorMetricGroupButtonLabel.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(CHECK_INDENT, 0).hint(HINT_WIDTH, SWT.DEFAULT).create());
		monitorMetricGroupButtonLabel.setText("A Metric Group plugin either defines multiple Monitor or Agent Metric groups. A Monitor Metric Group is attached to an existing Monitor plugin and extends the set of Metric Groups available for the specific Monitor. An Agent Metric Group extends the set of existing JMX, PMI and Windows Performance Counter based Metric Groups.");

		
		
		//extended plugin button
		extendedPluginButton = new Button(group, SWT.RADIO);
		extendedPluginButton.setText("Monitor/Task/Action Plugin");
		extendedPluginButton.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		extendedPluginButton.setImage(ImageManager.instance().getImage("dlg/monitor.gif"));
		// Preselected whenever the plugin XML already holds at least one role.
		extendedPluginButton.setSelection(project.getPluginXml().getRoles().size() > 0);
		extendedPluginButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				boolean selection = ((Button) e.getSource()).getSelection();
				if (selection) {
					// user may decide to switch back from a true plugin to a metric project
					if (monitorButton.getSelection()) {
						if (!confirmRemoveOfMonitorRole()) {
							// user pressed no so we reset everything back to the original state - which means simple metric plugin is selected
							extendedPluginButton.setSelection(false);
							monitorMetricGroupButton.setSelection(true);
							return;
						}
					}

					//ok, check if there are any metric groups defined -> if there are, we need to ask user if he really wants to proceed!
					boolean monitorOk = PdeUtil.confirmRemoveOfMonitorMetricGroups(project);
					// Because of short-circuiting, the agent prompt only appears once the monitor
					// metric groups have been confirmed. Either refusal puts the metric-group
					// radio back.
					boolean agentOk = monitorOk && PdeUtil.confirmRemoveOfAgentMetricGroups(project);
					
					if (!monitorOk || !agentOk)
					{
						extendedPluginButton.setSelection(false);
						monitorMetricGroupButton.setSelection(true);
						return;
					}
					// Enabled checkboxes keep their current marks. The flags set here are cleared
					// again by setNoMetricGroupProject as soon as any role is checked.
					enableButtons(true);
					project.setMonitorMetricGroupProject(false);
					project.setAgentMetricGroupProject(true);
					validateAllComponents();
				}
			}
		});

		Label extendedPluginButtonLabel = new Label(group, SWT.WRAP);
		extendedPluginButtonLabel.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(CHECK_INDENT, 0).hint(HINT_WIDTH, SWT.DEFAULT).create());
		extendedPluginButtonLabel.setText("Extended plugins can handle events with custom code, source code templates will be created.");

		
		//task button
		taskButton = new Button(group, SWT.CHECK);
		taskButton.setText("Task");
		// Disabled until the extended radio is chosen; enableButtons switches it on and off.
		taskButton.setEnabled(false);
		taskButton.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		taskButton.setImage(ImageManager.instance().getImage("dlg/tasks.gif"));
		// The initial check mark shows whether a task role already exists in the plugin XML.
		taskButton.setSelection(project.getPluginXml().hasRole("com.dynatrace.diagnostics.pdk.task"));
		taskButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.getSource()).getSelection()) {
					// Checking the box first clears both metric-group flags. It then adds a role
					// whose id is the plugin id plus ".task" and whose config id is the plugin id,
					// so an id of p gives p.task.
					setNoMetricGroupProject();
					RoleExtension role = new RoleExtension();
					role.setPoint("com.dynatrace.diagnostics.pdk.task");
					role.setId(pluginConfig.getId() + ".task");
					role.setConfigId(pluginConfig.getId());
					role.setName("My Plugin Task");
					role.setPluginClass("com.mycompany.myplugin.MyPlugin");
					project.getPluginXml().addRole(role);
				}
				else {
					// Unchecking removes every task role in the XML, not only the one added here.
					project.getPluginXml().removeRoles("com.dynatrace.diagnostics.pdk.task");
				}
				validateAllComponents();
			}
		});
		// The checkbox is indented by CHECK_INDENT. Its description uses HINT_INDENT and a fixed
		// width hint, so the text wraps beneath the checkbox.
		GridData fillHindent = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(CHECK_INDENT, 0).create();
		taskButton.setLayoutData(fillHindent);

		fillHindent = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(HINT_INDENT, 0).create();
		fillHindent.widthHint = HINT_WIDTH;
		Label taskButtonLabel = new Label(group, SWT.WRAP);
		taskButtonLabel.setLayoutData(fillHindent);
		taskButtonLabel.setText("A Task can be scheduled for repetitive execution on the server or on a connected collector. "
		        + "Arbitrary execution schedules can be defined and shared between different tasks and monitors. "
		        + "On execution, a Task gets a set of configuration parameter values from the " + "dynaTrace 3.0"
		        + " Plugin architecture, and after execution the Task provides an execution status containing data about the execution.");

		// action button
		actionButton = new Button(group, SWT.CHECK);
		actionButton.setText("Action");
		actionButton.setEnabled(false);
		actionButton.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		actionButton.setImage(ImageManager.instance().getImage("incident.png"));
		actionButton.setSelection(project.getPluginXml().hasRole("com.dynatrace.diagnostics.pdk.action"));
		actionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.getSource()).getSelection()) {
					// Follows the same pattern as the task checkbox, using the action point and
					// the ".action" suffix.
					setNoMetricGroupProject();
					RoleExtension role = new RoleExtension();
					role.setPoint("com.dynatrace.diagnostics.pdk.action");
					role.setId(pluginConfig.getId() + ".action");
					role.setConfigId(pluginConfig.getId());
					role.setName("My Plugin Action");
					role.setPluginClass("com.mycompany.myplugin.MyPlugin");
					project.getPluginXml().addRole(role);
				}
				else {
					project.getPluginXml().removeRoles("com.dynatrace.diagnostics.pdk.action");
				}
				validateAllComponents();
			}
		});
		fillHindent = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(CHECK_INDENT, 0).create();
		actionButton.setLayoutData(fillHindent);

		Label actionButtonLabel = new Label(group, SWT.WRAP);
		fillHindent = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(HINT_INDENT, 0).create();
		fillHindent.widthHint = HINT_WIDTH;
		actionButtonLabel.setLayoutData(fillHindent);
		actionButtonLabel.setText("Actions are not scheduled for repetitive execution. An Action may be added to an Incident Rule and is executed whenever the conditions defined by the Incident Rule are met. "
		        + "As Tasks, Actions get configuration parameter values for execution and provide an execution status after execution. Additionally, Actions get information about the conditions that caused the Incident, "
		        + "like e.g. measurements that violated a threshold.");

		//monitor button
		monitorButton = new Button(group, SWT.CHECK);
		monitorButton.setEnabled(false);
		monitorButton.setText("Monitor");
		monitorButton.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		monitorButton.setImage(ImageManager.instance().getImage("dlg/monitor.gif"));
		monitorButton.setSelection(project.getPluginXml().hasRole("com.dynatrace.diagnostics.pdk.monitor"));
		monitorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (((Button) e.getSource()).getSelection()) {
					// Unlike task and action, a monitor role is added only when none exists, so
					// checking again cannot create a duplicate. The metric-group flags are cleared
					// either way.
					setNoMetricGroupProject();
					if (project.getPluginXml().hasRole("com.dynatrace.diagnostics.pdk.monitor"))
						return;
					RoleExtension role = new RoleExtension();
					role.setPoint("com.dynatrace.diagnostics.pdk.monitor");
					role.setId(pluginConfig.getId() + ".monitor");
					role.setConfigId(pluginConfig.getId());
					role.setName("My Plugin Monitor");
					role.setPluginClass("com.mycompany.myplugin.MyPlugin");
					project.getPluginXml().addRole(role);
				}
				else {
					// Unchecking goes through the confirmation. On cancel the box is checked again
					// and the role stays; otherwise the monitor roles and monitor metric groups
					// are removed. Validation runs in both cases.
					confirmRemoveOfMonitorRole();
				}
				validateAllComponents();
			}
		});
		fillHindent = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(CHECK_INDENT, 0).create();
		monitorButton.setLayoutData(fillHindent);
		Label monitorButtonLabel = new Label(group, SWT.WRAP);
		fillHindent = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).indent(HINT_INDENT, 0).create();
		fillHindent.widthHint = HINT_WIDTH;
		monitorButtonLabel.setLayoutData(fillHindent);
		monitorButtonLabel.setText("Monitors are scheduled for repetitive execution on a collector. As Tasks and Actions, they get configuration parameters and provide an execution status. "
		        + "Additionally, a Monitor gets a set of measure subscriptions describing the measurements the Monitor has to perform and provides measurement data after execution.");

	}

	/**
	 * Enables or disables the three role checkboxes. Disabling also clears their marks, so
	 * validateAllComponents does not count roles from disabled boxes. Enabling leaves the existing
	 * marks as they are.
	 */
	private void enableButtons(final boolean enable) {
		taskButton.setEnabled(enable);
		actionButton.setEnabled(enable);
		monitorButton.setEnabled(enable);
		if (!enable) {
			//make sure all role selections are false
			taskButton.setSelection(enable);
			actionButton.setSelection(enable);
			monitorButton.setSelection(enable);
		}
	}

	@Override
	protected String getDefaultHintText() {
		return "Select directory and types for the plugin to create.";
	}

	@Override
	public void setVisible(final boolean visible) {
		// Completeness is worked out again each time the page is shown, because the controls may
		// start out selected from the project.
		super.setVisible(visible);
		if (visible) {
			validateAllComponents();
		}
	}

	/**
	 * Resets to incomplete and clears any old error first, so each call reflects only the current
	 * selection. Any checked role or the metric-group radio is enough to complete the page. For
	 * example, choosing the extended radio with no checkbox ticked gives the error and leaves the
	 * page incomplete.
	 */
	private void validateAllComponents() {
		setPageComplete(false);
		setErrorMessage(null);

		//validate pdk selection
		if (!taskButton.getSelection() && !actionButton.getSelection() && !monitorButton.getSelection() && !monitorMetricGroupButton.getSelection()) {
			setErrorMessage("Please select at least one Plugin type.");
			return;
		}

		//everything is OK
		setPageComplete(true);
	}

	/**
	 * Clears both metric-group flags. Each role checkbox calls this when it is checked.
	 */
	private void setNoMetricGroupProject() {
		project.setAgentMetricGroupProject(false);
		project.setMonitorMetricGroupProject(false);
	}

	//Ask user to confirm monitor delete.
	private boolean confirmRemoveOfMonitorRole() {
		// The warning appears only when monitor metric groups exist; otherwise the removal below
		// goes ahead without asking. The dialog key lets the user turn off future warnings.
		if ((project.getPluginXml().getMonitorMetricGroupExtensions().size() > 0)) {
			int retVal = DialogCenter.openDontShowAgainWarningDialog(Client.getShell(), "PluginDeleteMonitor", "This will change the plugin type and remove all currently configured Metric Groups and Metrics. Are you sure?", true);
			// On cancel the monitor checkbox is checked again and nothing is removed.
			if (Dialog.CANCEL == retVal) {
				monitorButton.setSelection(true);
				return false;
			}
		}

		//ok, remove all monitor role extensions and metric groups if there are any, otherwise we cannot really switch back
		project.getPluginXml().removeRoles("com.dynatrace.diagnostics.pdk.monitor");
		// After the monitor roles are removed, each monitor metric group is removed one by one, so
		// the project is left with neither.
		for (MonitorMetricGroupExtension metricGroupExt : project.getPluginXml().getMonitorMetricGroupExtensions()) {
			project.getPluginXml().removeMonitorMetricGroup(metricGroupExt);
		}

		return true;
	}
}
