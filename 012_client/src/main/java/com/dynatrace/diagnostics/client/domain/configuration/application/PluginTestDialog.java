/*
 * Runs a modal SWT dialog in which the user picks a plugin role, a test target and the plugin's
 * property and measure settings, then writes them into a task schedule for a test run. The
 * constructor derives a PluginTypeConfig from the PluginProject, and initContent builds three
 * tabs: Plugin Roles, Target and Settings. Choosing a role calls initTaskType, which commits a
 * role-specific schedule config and executor id to the task and refreshes the targets for that
 * executor. It then rebuilds the Settings tab, which shows a measure subscription editor only for
 * monitor roles; that editor is backed by a temporary ApplicationConfig whose metric group factory
 * is built from the project's metric group extensions. okPressed checks the server and collector
 * versions, re-applies the schedule config, sets the target, copies the edited measures back into
 * the task and the project, commits, and sets a new revision UUID.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.core.plugin.ActionPluginScheduleConfig;
import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.core.plugin.TaskPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.global.configuration.CollectorConfigurationInfo;
import com.dynatrace.diagnostics.pde.MonitorMetric;
import com.dynatrace.diagnostics.pde.MonitorMetricGroupExtension;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pde.RoleExtension;
import com.dynatrace.diagnostics.scheduling.api.JobCenterInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.sdk.InternalStatus;
import com.dynatrace.diagnostics.sdk.MonitorMeasure30Impl;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class PluginTestDialog extends ConfigurationDialog
{
	/**
	 * Message fragments that prepareMonitorMeasureSubscriptions and prepareTestMetricGroupFactory
	 * join into warnings, e.g. METRIC + name + OF_MEASURE + measure +
	 * METRIC_NO_LONGER_AVAILABLE_MEASURE_REMOVED.
	 */
	private static final String METRIC_NO_LONGER_AVAILABLE_MEASURE_REMOVED = " is no longer available. Measure will be removed."; //$NON-NLS-1$
	private static final String METRIC = "Metric "; //$NON-NLS-1$
	private static final String ITEM_NO_LONGER_AVAILABLE_WILL_BE_REMOVED = " is no longer available. Item will be removed."; //$NON-NLS-1$
	private static final String OF_MEASURE = " of measure "; //$NON-NLS-1$
	private static final String CONFIGURATION_ITEM = "Configuration item "; //$NON-NLS-1$
	private static final String USING_UNIT_NUMBER = ". Using unit number"; //$NON-NLS-1$
	private static final String RECEIVED_INVALID_UNIT = "received invalid unit: "; //$NON-NLS-1$

	private static Logger log = Logger.getLogger(PluginTestDialog.class.getName());

	// TODO: Size of composite should fit all elements of the settings tab
	// without the need for a scrollbar
	private static final int SCHEDULE_DIALOG_HEIGHT = 650;
	/**
	 * Used for both the default shell size and the minimum width; the minimum height is
	 * SCHEDULE_DIALOG_HEIGHT - 40, i.e. 610 pixels.
	 */
	private static final int SCHEDULE_DIALOG_WIDTH = 550;

	private String dialogTitle;
	private String dialogMessage;

	/**
	 * The schedule that every role change, setScheduleConfig and okPressed edit through
	 * getNewDataObjectForModification and commitNewDataObjectUntyped; it is also added to the
	 * temporary ApplicationConfig of the measure editor.
	 */
	private TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus> task;
	private TabFolder tabFolder = null;

	private TabItem tabItemSettings = null;
	private TabItem tabItemTaskMonitor = null;
	private TabItem tabItemTaskType = null;

	private Composite taskMonitorComposite = null;
	private Composite settingsComposite = null;
	private Composite taskTypeComposite = null;
	/**
	 * Filled by updateTargetList from the job center's targets for the task's current executor id;
	 * an empty combo makes validateAllComponents refuse to enable Run.
	 */
	private Combo targetsCombo = null;
	/**
	 * Items are role names added in the same order as actualRoles, so its selection index is used
	 * directly as an index into actualRoles.
	 */
	private Combo typeCombo = null;
	/**
	 * Replaced on every updateTargetList call and may be null when the job center returns no list.
	 */
	private Collection<String> targets = new ArrayList<String>();
	/**
	 * Fetched once in the constructor; initTaskType logs and returns without changing anything
	 * when it is null.
	 */
	private RemoteJobCenterInterface jobCenter = null;
	protected Composite dialogContent = null;

	/**
	 * Starts as the config generated with a null config id and is replaced when a selected role
	 * has a matching RoleExtension; setScheduleConfig reads the current value when Run is pressed.
	 */
	private PluginTypeConfig pluginConfig;

	/**
	 * Parallel list to the typeCombo items; both are filled together in initContent and must stay
	 * aligned.
	 */
	private List<PluginRole> actualRoles;
	protected ServerPreferencesSet serverPrefs;
	/**
	 * Set to true only when initTaskType applies a type 2 role, and false for types 4 and 1;
	 * createSettingsComposite reads it, so initTaskType must run before the Settings composite is
	 * built.
	 */
	private boolean showMeasureSubscription = false;
	private Collection<MonitorMetricGroupExtension> monitorMetricGroupExtensions;
	/**
	 * Non-null only while the Settings tab shows the measure subscription editor; okPressed copies
	 * measures only when it is set.
	 */
	private MonitorResultsComponent currentResultsComponent;
	private PluginProject testProject;
	private ServerCommunicationManager serverCommunicationManager;
	/**
	 * Recreated by every createSettingsComposite call; the role listener updates it before the
	 * composite is rebuilt.
	 */
	private PluginPropertyTableComponent pluginPropertyTableComponent;
	/**
	 * Matched by id against the selected role's key to find the config id used to regenerate
	 * pluginConfig.
	 */
	private List<RoleExtension> roleExtensions;

	public PluginTestDialog(String dialogTitle, String dialogMessage,
			ServerCommunicationManager serverCommunicationManager,
			TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus> task,
			PluginProject testProject,
			ServerPreferencesSet serverPrefs)
	{
		super(Client.getShell(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);

		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.serverCommunicationManager = serverCommunicationManager;
		// The job center is requested with a null argument; initTaskType and updateTargetList both
		// depend on it.
		this.jobCenter = serverCommunicationManager.getJobCenter(null);
		this.task = task;
		this.testProject = testProject;

		// Here we generate that plugin config where we will edit the plugin properties
		this.pluginConfig = testProject.generatePluginTypeConfig(null);
		// Source of the metric groups and metrics used to build the temporary metric group factory
		// for the measure editor.
		this.monitorMetricGroupExtensions = testProject.getMonitorMetricGroupExtensions();
		this.actualRoles = new ArrayList<PluginRole>();
		this.serverPrefs = serverPrefs;
		this.roleExtensions = testProject.getPluginXml().getRoles();
	}

	@Override
	protected String getOkButtonLabel()
	{
		return "Run"; //$NON-NLS-1$
	}

	/**
	 * Disables Run first and enables it again only if every check passes; the first failed check
	 * sets an error message and returns, leaving Run disabled.
	 */
	@Override
	public void validateAllComponents()
	{
		// Validation can be triggered before the button bar exists; createButtonsForButtonBar
		// calls this method again once okButton is created.
		if (okButton == null)
			return;

		okButton.setEnabled(false);

		if (targetsCombo.getItemCount() == 0)
		{
			setErrorMessage("No appropriate test target found."); //$NON-NLS-1$
			return;
		}

		for (PluginPropertyTypeConfig property : pluginConfig.getPluginPropertyConfigs())
		{
			if (property.getLabel().length() == 0)
			{
				setErrorMessage("Please enter a label for all properties."); //$NON-NLS-1$
				return;
			}

			if (property.getKey().length() == 0)
			{
				setErrorMessage("Please enter a key."); //$NON-NLS-1$
				return;
			}

			// Key must be unique!!
			for (PluginPropertyTypeConfig otherProperty : pluginConfig.getPluginPropertyConfigs())
			{
				// Compares by identity so a property is not reported as a duplicate of itself;
				// with keys "a", "b", "a", the first property finds the third and the message
				// names 'a'.
				if ((property != otherProperty) && (property.getKey().equals(otherProperty.getKey())))
				{
					setErrorMessage(TextUtils.merge("Duplicate property key '{0}'", new Object[] { property.getKey() })); //$NON-NLS-1$
					return;
				}
			}
		}

		// The result is ignored here; with allowCancel false a version mismatch only shows a
		// warning with an OK button, and Run is still enabled.
		checkVersions(false);
		setValidInput(null);

		okButton.setEnabled(true);
	}

	/**
	 * Applies the role selected in typeCombo to the task: each branch builds a role-specific
	 * schedule config, takes an editable copy of the schedule, sets the param and executor id, and
	 * commits it. Role types other than 4, 1 and 2 leave the task and showMeasureSubscription
	 * unchanged, but the target list is still refreshed.
	 */
	private void initTaskType()
	{
		if ((task == null) || (jobCenter == null))
		{
			PluginTestDialog.log.log(Level.SEVERE, "Failed to edit task."); //$NON-NLS-1$
			return;
		}

		// Needs a selected role, because an index of -1 from getSelectionIndex would make get
		// throw.
		PluginRole pluginRole = actualRoles.get(typeCombo.getSelectionIndex());

		if (pluginRole.getType() == 4)
		{
			TaskPluginScheduleConfig taskConfig = new TaskPluginScheduleConfig();
			taskConfig.setPluginConfig(pluginConfig.createInstanceForRole(pluginRole));

			TaskSchedule<AbstractPluginScheduleConfig, InternalStatus> newDataObjectForModification = task
					.getNewDataObjectForModification();

			newDataObjectForModification.setParam(taskConfig);
			newDataObjectForModification.setExecutorId("TaskPluginExecutor"); //$NON-NLS-1$

			task.commitNewDataObjectUntyped(newDataObjectForModification);

			showMeasureSubscription = false;
		}
		else if (pluginRole.getType() == 1)
		{
			ActionPluginScheduleConfig actionConfig = new ActionPluginScheduleConfig();
			// Unlike the task and monitor branches, the action config stores the plugin and role
			// keys plus only the property configs of the role instance.
			actionConfig.setActionPluginConfigKey(pluginConfig.getKey());
			actionConfig.setActionPluginRoleKey(pluginRole.getKey());
			PluginInstanceConfig instanceConfigForRole = pluginConfig.createInstanceForRole(pluginRole);
			actionConfig.setTryRunPluginPropertyConfigs(instanceConfigForRole.getPluginPropertyConfigs());

			TaskSchedule<AbstractPluginScheduleConfig, InternalStatus> newDataObjectForModification = task
					.getNewDataObjectForModification();

			newDataObjectForModification.setParam(actionConfig);
			newDataObjectForModification.setExecutorId("ActionPluginExecutor"); //$NON-NLS-1$

			task.commitNewDataObjectUntyped(newDataObjectForModification);

			showMeasureSubscription = false;
		}
		else if (pluginRole.getType() == 2)
		{
			MonitorPluginScheduleConfig monitorConfig = new MonitorPluginScheduleConfig();
			monitorConfig.setPluginConfig(pluginConfig.createInstanceForRole(pluginRole));
			// Cleared before copying so the try-run measures equal the project's saved test
			// subscription exactly.
			monitorConfig.getTryRunMeasures().clear();

			monitorConfig.getTryRunMeasures().addAll(testProject.getTestSubscription());

			TaskSchedule<AbstractPluginScheduleConfig, InternalStatus> newDataObjectForModification = task
					.getNewDataObjectForModification();

			newDataObjectForModification.setParam(monitorConfig);
			newDataObjectForModification.setExecutorId("MonitorPluginExecutor"); //$NON-NLS-1$

			task.commitNewDataObjectUntyped(newDataObjectForModification);

			showMeasureSubscription = true;
		}

		// Refreshed after the commit because the target list is queried by the executor id just
		// written to the task.
		updateTargetList();
	}

	// Refills the target combo with the targets available for the current
	// executor, keeping the previous selection if it is still available.
	private void updateTargetList()
	{
		// Targets are looked up for the executor id of the committed schedule, so a role change
		// can change which collectors are offered.
		targets = jobCenter.getAvailableTargets(null, task.getDataObjectReadOnly().getExecutorId());
		// Captured before removeAll so the previous choice can be reselected from the new list.
		String selectedText = targetsCombo.getText();

		targetsCombo.removeAll();
		// With no targets the combo stays empty, and validateAllComponents then reports that no
		// test target was found.
		if ((targets == null) || (targets.size() == 0))
		{
			return;
		}

		for (String target : targets)
		{
			targetsCombo.add(target);
		}

		// Keeps the old target if it is still offered, for example an old selection "B" with new
		// targets [A, B] selects index 1; otherwise the first target is selected.
		if (selectedText == null)
		{
			targetsCombo.select(0);
		}
		else
		{
			int index = targetsCombo.indexOf(selectedText);
			if (index >= 0)
			{
				targetsCombo.select(index);
			}
			else
			{
				targetsCombo.select(0);
			}
		}
	}

	@Override
	protected void initContent(Composite parent)
	{
		// The minimum height is 40 pixels less than the default height, so the shell can shrink a
		// little but not below 550 x 610.
		getShell().setMinimumSize(PluginTestDialog.SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT - 40);
		dialogContent = parent;
		Composite scheduledTaskComposite = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 8, 0,
				GridData.FILL_BOTH);

		tabFolder = new TabFolder(scheduledTaskComposite, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Tabs are recognised by their literal titles, so changing the texts given to the three
		// TabItems also requires changing these comparisons.
		tabFolder.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				TabItem selectedItem = (TabItem) e.item;
				if (selectedItem.getText().equals("Target"))
				{
					// Switching to the Target tab re-applies the selected role, which also
					// refreshes the targets for its executor.
					initTaskType();
					setHintBoxText("Select the collector on which the plugin should be temporary deployed and executed for testing.");
				}
				else if (selectedItem.getText().equals("Settings"))
				{
					setHintBoxText("Edit the settings of the plugin for the test run.");
				}
				else if (selectedItem.getText().equals("Plugin Roles"))
				{
					setHintBoxText("Select the role of the plugin which should be tested");
				}
				else setHintBoxText("");
			}
		});

		tabItemTaskType = new TabItem(tabFolder, SWT.NONE);
		tabItemTaskType.setText("Plugin Roles");
		taskTypeComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_BOTH);
		tabItemTaskType.setControl(taskTypeComposite);

		tabItemTaskMonitor = new TabItem(tabFolder, SWT.NONE);
		tabItemTaskMonitor.setText("Target"); //$NON-NLS-1$
		taskMonitorComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_BOTH);
		tabItemTaskMonitor.setControl(taskMonitorComposite);

		Group scheduleGroup = new Group(taskMonitorComposite, SWT.SHADOW_ETCHED_IN);
		scheduleGroup.setText("General");
		scheduleGroup.setLayout(UiUtils.createDefaultGridLayout(2));
		scheduleGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData comboData = new GridData(SWT.BEGINNING);
		comboData.widthHint = 320;

		Label targetsLabel = new Label(scheduleGroup, SWT.NONE);
		targetsLabel.setText("Target:");
		targetsCombo = new Combo(scheduleGroup, SWT.READ_ONLY);
		targetsCombo.setLayoutData(comboData);

		// Name = null is the identifier for the Server
		targetsCombo.setText((task.getDataObjectReadOnly().getTarget() == null) ? JobCenterInterface.JOBCENTER_NAME_SERVER : task
				.getDataObjectReadOnly().getTarget());
		// Changing the target only runs the non-cancellable version check; the target is written
		// to the task in okPressed.
		targetsCombo.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
				checkVersions(false);
			}

			public void widgetSelected(SelectionEvent event)
			{
				checkVersions(false);
			}
		});

		Group typeGroup = new Group(taskTypeComposite, SWT.SHADOW_ETCHED_IN);
		typeGroup.setText("Plugin Type");
		typeGroup.setLayout(UiUtils.createDefaultGridLayout(2));
		typeGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData comboType = new GridData(SWT.BEGINNING);
		comboType.widthHint = 320;

		Label typeLabel = new Label(typeGroup, SWT.NONE);
		typeLabel.setText("Role:");
		typeCombo = new Combo(typeGroup, SWT.READ_ONLY);
		typeCombo.setLayoutData(comboType);

		// The roles come from a HashSet, so their order in the combo follows the set's iteration
		// order; actualRoles records the same order to keep indices aligned.
		HashSet<PluginRole> pluginRoles = pluginConfig.getPluginRoles();

		for (PluginRole pluginRole : pluginRoles)
		{
			actualRoles.add(pluginRole);
			typeCombo.add(pluginRole.getName());
		}

		// The first role is preselected so that initTaskType at the end of initContent has a valid
		// selection index.
		typeCombo.select(0);
		typeCombo.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
				widgetSelected(event);
			}

			// Applies the new role, swaps in a role-specific plugin config if the role has an
			// extension, and then rebuilds the Settings tab so that it reflects
			// showMeasureSubscription for this role. initTaskType runs with the config that was
			// current before the swap, and setScheduleConfig re-applies the role with the swapped
			// config when Run is pressed.
			public void widgetSelected(SelectionEvent event)
			{
				PluginTestDialog.this.initTaskType();

				PluginRole pluginRole = PluginTestDialog.this.actualRoles.get(PluginTestDialog.this.typeCombo.getSelectionIndex());

				// check if the role has extensions, with this extension we get te configid
				// then we generate the propertyconfig from the config id
				for (RoleExtension roleExtension : PluginTestDialog.this.roleExtensions)
				{
					// Only the first extension whose id equals the role key is used; without a
					// match the current pluginConfig is kept.
					if (roleExtension.getId().equals(pluginRole.getKey()))
					{
						PluginTypeConfig generatePluginTypeConfig = PluginTestDialog.this.testProject.generatePluginTypeConfig(roleExtension
								.getConfigId());
						PluginTestDialog.this.pluginConfig = generatePluginTypeConfig;
						PluginTestDialog.this.testProject.setTestPluginConfig(generatePluginTypeConfig);
						PluginTestDialog.this.pluginPropertyTableComponent.setPluginTypeConfig(generatePluginTypeConfig);
						PluginTestDialog.this.pluginPropertyTableComponent.refresh();
						break;
					}
				}

				// The old composite is disposed and the results component is cleared, so okPressed
				// cannot read measures from an editor that is no longer shown.
				PluginTestDialog.this.settingsComposite.dispose();
				PluginTestDialog.this.currentResultsComponent = null;
				PluginTestDialog.this.settingsComposite = PluginTestDialog.this.createSettingsComposite();
				PluginTestDialog.this.tabItemSettings.setControl(PluginTestDialog.this.settingsComposite);
				PluginTestDialog.this.validateAllComponents();
			}
		});

		// The Settings tab item is created before initTaskType, but its control is created only
		// afterwards, because createSettingsComposite depends on showMeasureSubscription.
		tabItemSettings = new TabItem(tabFolder, SWT.NONE);
		tabItemSettings.setText("Settings");
		initTaskType();

		settingsComposite = createSettingsComposite();
		tabItemSettings.setControl(settingsComposite);

		setTitle(dialogMessage);
		tabFolder.setSelection(tabItemTaskType);
		setHintBoxText("Select the role of the plugin which should be tested");
		// Runs validation for the initial state; if okButton does not exist yet it returns at
		// once.
		validateAllComponents();
	}

	/**
	 * Builds the Settings tab content: a property table bound to the current pluginConfig, and for
	 * monitor roles a measure subscription editor backed by a temporary ApplicationConfig that
	 * holds the test metric groups, the project's saved measures and the task.
	 */
	private Composite createSettingsComposite()
	{
		Composite settings = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_BOTH);

		Group taskSettingsGroup = new Group(settings, SWT.SHADOW_ETCHED_IN);
		taskSettingsGroup.setText("Settings");
		taskSettingsGroup.setLayout(UiUtils.createDefaultGridLayout(2));
		taskSettingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		pluginPropertyTableComponent = new PluginPropertyTableComponent(taskSettingsGroup, SWT.BORDER, pluginConfig,
				PluginPropertyTableComponent.Mode.configure, new PluginPropertyTableComponent.HintTextCallback()
				{
					public void setHintText(String text)
					{
						// Hint texts from the property table go to the dialog's context help area.
						PluginTestDialog.this.contextHelp.setText(text);
					}
				});
		pluginPropertyTableComponent.setEnclosingDialog(this);
		pluginPropertyTableComponent.refresh();

		if (showMeasureSubscription)
		{
			Group measureSubscriptions = new Group(settings, SWT.SHADOW_ETCHED_IN);
			measureSubscriptions.setText("Measure Subscription");
			measureSubscriptions.setLayout(UiUtils.createDefaultGridLayout(2));
			measureSubscriptions.setLayoutData(new GridData(GridData.FILL_BOTH));

			ApplicationConfig newApplicationConfig = new ApplicationConfig(prepareTestMetricGroupFactory());
			// The metric group factory is given to the ApplicationConfig first, because
			// prepareMonitorMeasureSubscriptions looks up metrics and templates through it.
			prepareMonitorMeasureSubscriptions(newApplicationConfig);
			newApplicationConfig.getTaskScheduleContainer().add(task);

			currentResultsComponent = new MonitorResultsComponent(this, true, //
					true, null, task, serverCommunicationManager, //
					newApplicationConfig, true, true);
			currentResultsComponent.createContent(measureSubscriptions, getContextHelpAreaComponent());
		}

		return settings;
	}

	/**
	 * Turns the project's saved test measures into measure references in the given
	 * ApplicationConfig, after binding each to this task's key id and pruning anything the current
	 * metric definitions no longer support.
	 */
	private void prepareMonitorMeasureSubscriptions(ApplicationConfig applicationConfig)
	{
		MetricGroupFactory metricGroupFactory = applicationConfig.getMetricGroupFactory();
		Collection<MonitorMeasure30Impl> testSubscription = testProject.getTestSubscription();

		String scheduleKeyId = task.getKeyId();

		for (Iterator<MonitorMeasure30Impl> testSubscriptionIt = testSubscription.iterator(); testSubscriptionIt.hasNext();)
		{
			//copy measure subscriptions
			MonitorMeasure30Impl monitorMeasure = testSubscriptionIt.next();
			String metricGroupName = monitorMeasure.getMetricGroupName();
			String metricName = monitorMeasure.getMetricName();
			// Each saved measure is bound to this task's key id, and this happens before the
			// lookup, so measures that are removed afterwards are also changed.
			monitorMeasure.getConfig().setMonitorScheduleId(scheduleKeyId);

			MetricReference metricReference = metricGroupFactory.findMetricByMetricAndMetricGroupKeyId(metricName, metricGroupName);
			if (metricReference == null)
			{
				if (log.isLoggable(Level.WARNING))
				{
					log.warning(METRIC + metricName + OF_MEASURE + monitorMeasure.getMeasureName()
							+ METRIC_NO_LONGER_AVAILABLE_MEASURE_REMOVED);
				}
				// Removal goes through the iterator of the project's own test subscription, so the
				// missing measure is permanently dropped from it, and later try-run copies no
				// longer contain it.
				testSubscriptionIt.remove();
				continue;
			}
			MeasureReference<?> measureTemplate = metricGroupFactory.getMeasureTemplate(metricReference);
			Object config = measureTemplate.getDataObjectReadOnly().getConfig();
			if (config instanceof MonitorMeasureConfig)
			{
				MonitorMeasureConfig templateConfig = (MonitorMeasureConfig) config;
				//configurationItems must be checked - some of them could be not available anymore
				for (Iterator<MonitorMeasureConfig.ConfigurationItem> measureConfigurationItemsIt = monitorMeasure.getConfig().getConfigurationItems().iterator(); measureConfigurationItemsIt.hasNext();)
				{
					MonitorMeasureConfig.ConfigurationItem measureConfigurationItem = measureConfigurationItemsIt.next();
					// Configuration items are matched to the template by key; items unknown to the
					// template are removed from the saved measure, and the remaining ones take the
					// template's optional flag.
					MonitorMeasureConfig.ConfigurationItem templateConfigurationItem = templateConfig.getConfigurationItem(measureConfigurationItem.getKey());
					if (templateConfigurationItem == null)
					{
						if (log.isLoggable(Level.WARNING))
						{
							log.warning(CONFIGURATION_ITEM + measureConfigurationItem.getKey() + OF_MEASURE
									+ monitorMeasure.getMeasureName() + ITEM_NO_LONGER_AVAILABLE_WILL_BE_REMOVED);
						}
						measureConfigurationItemsIt.remove();
						continue;
					}
					measureConfigurationItem.setOptional(templateConfigurationItem.isOptional());
				}
			}

			MonitorMeasure measure = new MonitorMeasure(metricReference);
			measure.setConfig(monitorMeasure.getConfig());
			MeasureReference<MonitorMeasureConfig> measureReference = new MeasureReference<MonitorMeasureConfig>(
					monitorMeasure.getMeasureName(), measure);
			// The agent name and monitor schedule id of the reference are both the task key id,
			// which ties the measure to this test schedule.
			measureReference.setAgentName(scheduleKeyId);
			// Each reference is its own parent, since its parent key is set to its own key id.
			measureReference.setParentKeyId(measureReference.getKeyId());

			applicationConfig.getMeasureSubscription().add(measureReference);
		}
	}

	/**
	 * Builds a fresh MetricGroupFactory from the project's metric group extensions: one
	 * MetricGroup per extension, registered under a fixed extension point id, and for each metric
	 * a dynamic metric reference plus a MonitorMeasure template carrying the metric's default rate
	 * and configuration items.
	 */
	private MetricGroupFactory prepareTestMetricGroupFactory()
	{
		MetricGroupFactory metricGroupFactory = new MetricGroupFactory();
		Collection<MonitorMetricGroupExtension> groupExtensions = monitorMetricGroupExtensions;
		for (MonitorMetricGroupExtension monitorMetricGroupExtension : groupExtensions)
		{
			MetricGroup metricGroup = new MetricGroup();
			metricGroup.setExtensionPointId("com.dynatrace.diagnostics.pdk.monitormetricgroup");
			metricGroup.setIconName(monitorMetricGroupExtension.getIconName());

			MetricGroupReference metricGroupReference = new MetricGroupReference(monitorMetricGroupExtension.getName(), metricGroup);
			metricGroupReference.setMonitorPluginId(monitorMetricGroupExtension.getMonitorId());

			for (MonitorMetric monitorMetric : monitorMetricGroupExtension.getMetrics())
			{
				Unit unit = Unit.number;
				try
				{
					// If valueOf fails for any reason, such as an unknown unit name, the metric
					// keeps Unit.number and a warning is logged.
					unit = Unit.valueOf(monitorMetric.getUnit());
				}
				catch (Exception e)
				{
					PluginTestDialog.log.warning(RECEIVED_INVALID_UNIT + monitorMetric.getUnit() + USING_UNIT_NUMBER);
				}

				// Every test metric is created with the same fixed settings: average aggregation,
				// the measure class MonitorMeasure and no baseline test; only the unit and
				// description come from the extension.
				Metric metric = new Metric(unit, Metric.Type.metric, AggrType.avg, false, monitorMetric.getDescription(), MonitorMeasure.class, true, false, true, false, BaselineTestMethod.NONE);
				MetricReference metricReference = new MetricReference(monitorMetric.getName(), metric, metricGroupReference);

				MonitorMeasure template = new MonitorMeasure(metricReference);
				template.setRate(monitorMetric.getDefaultRate());

				template.getConfig().setConfigurationItems(monitorMetric.getConfigurationItems());

				// The template is keyed by the metric reference key id, and
				// prepareMonitorMeasureSubscriptions retrieves it with getMeasureTemplate.
				MeasureReference<MonitorMeasureConfig> templateReference = new MeasureReference<MonitorMeasureConfig>(metricReference.getKeyId(),
						template);

				metricGroupFactory.addDynamicMetricReference(metricReference);
				metricGroupFactory.addMeasureTemplate(metricReference, templateReference);
			}
		}

		return metricGroupFactory;
	}

	// allowCancel: If false, only an OK button will be shown.
	// Returns false if the dialog was canceled
	private boolean checkVersions(boolean allowCancel)
	{
		String selectedTarget = targetsCombo.getText();

		// Self-monitoring allowed
		if (selectedTarget.equals("dynaTrace Self-Monitoring")) //$NON-NLS-1$
			return true;

		if (serverPrefs.getServerConfiguration().getServerHasCollector()
				&& (serverPrefs.getServerConfiguration().getLocalCollectorConfig().getName().equals(selectedTarget)))
			return true;

		List<CollectorConfigurationInfo> collectorConfigurationInfos = serverPrefs.getCollectorConfigurations().getCollectorConfigurationInfos();
		for (CollectorConfigurationInfo collectorConfigurationInfo : collectorConfigurationInfos)
		{
			String collectorInstanceName = collectorConfigurationInfo.getCollectorInfo().getInstanceName();

			// This is our target
			if (collectorInstanceName.equals(selectedTarget))
			{
				Version serverVersion = Version.parseVersion(serverPrefs.getServerInformation().getVersion());
				Version collectorVersion = collectorConfigurationInfo.getCollectorInfo().getVersion();

				// Versions match - it's ok to go. No error message needed.
				if ((serverVersion.getMajor() == collectorVersion.getMajor())
						&& (serverVersion.getMinor() == collectorVersion.getMinor())
						&& (serverVersion.getRevision() == collectorVersion.getRevision()))
					continue;

				// If our shell is not visible do not show any additional
				// dialog.
				if (!getShell().isVisible())
					continue;

				// Now we have to show the dialog - we found a dialog target
				// element but the target versions doesn't match the server
				// version - maybe this isn't the desired configuration the
				// user want to run
				String serverVersionString = serverVersion.getMajor() + "." + serverVersion.getMinor() + "." + serverVersion.getRevision();
				String collectorVersionString = collectorVersion.getMajor() + "." + collectorVersion.getMinor() + "."
						+ collectorVersion.getRevision();

				String message = TextUtils
						.merge("Version of Server ({0}) and test target {1} ({2}) do not match. It is recommended to update Server or target to the same version, or to select another target.", new Object[] { serverVersionString, selectedTarget,
								collectorVersionString });

				if (allowCancel)
				{
					message = message + " Press CANCEL to abort test and select another target or OK to run test now.";
				}

				int retVal = DialogCenter.openDontShowAgainWarningDialog(getShell(), "ServerCollectorVersionMismatch", //$NON-NLS-1$
						message, allowCancel);
				// Only a return value of 0 from the warning dialog counts as proceed; with
				// allowCancel false the dialog offers only OK.
				return (retVal == 0) ? true : false;
			}
		}

		return true;
	}

	/**
	 * Opens a modal dialog where the plugin test can be configured and executed.
	 * 
	 * @param serverCommunicationManager
	 *            the communication manager for performing server queries
	 * @param task
	 *            the task schedule used for the test run
	 * @param testProject
	 *            the plugin project to be tested
	 * @param serverPrefs
	 *            the server preferences
	 * @return the return code of the dialog
	 */
	public static int openPluginTestDialog(ServerCommunicationManager serverCommunicationManager,
			TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus> task, PluginProject testProject, ServerPreferencesSet serverPrefs)
	{
		String dialogTitle = "Plugin test configuration";
		String dialogMessage = "Please configure the test settings for the plugin test run.";
		PluginTestDialog dialog = new PluginTestDialog(dialogTitle, dialogMessage, serverCommunicationManager, task, testProject, serverPrefs);
		return dialog.open();
	}

	/**
	 * Re-applies the selected role to the task in the same way as initTaskType, without its null
	 * checks, target refresh or showMeasureSubscription update. okPressed calls it so that the
	 * committed param reflects the pluginConfig and property values current at Run time.
	 */
	private void setScheduleConfig()
	{
		PluginRole pluginRole = actualRoles.get(typeCombo.getSelectionIndex());

		if (pluginRole.getType() == 4)
		{
			TaskPluginScheduleConfig taskConfig = new TaskPluginScheduleConfig();
			taskConfig.setPluginConfig(pluginConfig.createInstanceForRole(pluginRole));

			TaskSchedule<AbstractPluginScheduleConfig, InternalStatus> newDataObjectForModification = task
					.getNewDataObjectForModification();
			newDataObjectForModification.setParam(taskConfig);
			newDataObjectForModification.setExecutorId("TaskPluginExecutor"); //$NON-NLS-1$

			task.commitNewDataObjectUntyped(newDataObjectForModification);
		}
		else if (pluginRole.getType() == 1)
		{
			ActionPluginScheduleConfig actionConfig = new ActionPluginScheduleConfig();
			PluginInstanceConfig pluginInstanceConfig = pluginConfig.createInstanceForRole(pluginRole);
			actionConfig.setTryRunPluginPropertyConfigs(pluginInstanceConfig.getPluginPropertyConfigs());
			actionConfig.setActionPluginConfigKey(pluginConfig.getKey());
			actionConfig.setActionPluginRoleKey(pluginRole.getKey());
			TaskSchedule<AbstractPluginScheduleConfig, InternalStatus> newDataObjectForModification = task
					.getNewDataObjectForModification();
			newDataObjectForModification.setParam(actionConfig);
			newDataObjectForModification.setExecutorId("ActionPluginExecutor"); //$NON-NLS-1$

			task.commitNewDataObjectUntyped(newDataObjectForModification);

		}

		else if (pluginRole.getType() == 2)
		{
			MonitorPluginScheduleConfig monitorConfig = new MonitorPluginScheduleConfig();
			monitorConfig.setPluginConfig(pluginConfig.createInstanceForRole(pluginRole));
			monitorConfig.getTryRunMeasures().clear();

			monitorConfig.getTryRunMeasures().addAll(testProject.getTestSubscription());

			TaskSchedule<AbstractPluginScheduleConfig, InternalStatus> newDataObjectForModification = task
					.getNewDataObjectForModification();
			newDataObjectForModification.setParam(monitorConfig);
			newDataObjectForModification.setExecutorId("MonitorPluginExecutor"); //$NON-NLS-1$

			task.commitNewDataObjectUntyped(newDataObjectForModification);
		}
	}

	@Override
	protected Point getDefaultShellSize()
	{
		// The default size equals the constants; initContent allows shrinking the height by 40
		// pixels.
		return new Point(PluginTestDialog.SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT);
	}

	@Override
	protected Image getTitleImage()
	{
		return ImageManager.instance().getImage("dlg/measuresheader.gif"); //$NON-NLS-1$
	}

	@Override
	protected String getTitleText()
	{
		return dialogTitle;
	}

	public TaskScheduleReference<?, ?> getTaskSchedule()
	{
		return task;
	}

	@Override
	public void okPressed()
	{
		// A false result means the user cancelled in the version warning; the dialog stays open
		// and nothing is committed.
		if (!checkVersions(true)) // We cancelled the dialog
			return;

		setScheduleConfig();

		// The editable copy is taken after setScheduleConfig has committed, so its param is the
		// schedule config just built for the selected role.
		TaskSchedule<?, ?> newDataObjectForModification = task.getNewDataObjectForModification();
		newDataObjectForModification.setTarget(targetsCombo.getText());

		if (currentResultsComponent != null)
		{
			List<MeasureReference<MonitorMeasureConfig>> measures = currentResultsComponent.getMeasures();
			if (measures != null && measures.size() > 0)
			{
				// Edited measures are written back only when the param is a monitor schedule
				// config; an empty or null measure list leaves the try-run measures from
				// setScheduleConfig in place.
				Object param = newDataObjectForModification.getParam();
				if (param instanceof MonitorPluginScheduleConfig)
				{
					MonitorPluginScheduleConfig config = (MonitorPluginScheduleConfig) param;
					List<MonitorMeasure30Impl> tryRunMeasures = config.getTryRunMeasures();
					// Both lists are cleared, so measures removed in the editor disappear from the
					// test run and from the project's saved subscription.
					tryRunMeasures.clear();
					testProject.getTestSubscription().clear();
					for (MeasureReference<MonitorMeasureConfig> measureReference : measures)
					{
						MonitorMeasure30Impl monitorMeasure = new MonitorMeasure30Impl();
						CoreMeasure<MonitorMeasureConfig> measureDataObject = measureReference.getDataObjectReadOnly();
						monitorMeasure.setConfig(measureDataObject.getConfig());
						monitorMeasure.setMeasureName(measureReference.getKeyId());
						monitorMeasure.setMetricName(measureReference.getMetricKeyId());
						monitorMeasure.setMetricGroupName(measureReference.getMetricGroupKeyId());

						// Unsubscribed measures are not sent to the test run but stay in the
						// project's subscription, so they appear again the next time the dialog
						// opens.
						if (monitorMeasure.getConfig().isSubscribed())
						{
							tryRunMeasures.add(monitorMeasure);
						}
						testProject.getTestSubscription().add(monitorMeasure);
					}
				}
			}
		}

		// Commits the target and the measure changes in one step on top of the config committed by
		// setScheduleConfig.
		task.commitNewDataObjectUntyped(newDataObjectForModification);

		// Set a new revision UUID on the task schedule
		task.setRevision(UUID.randomUUID());

		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// Validation is repeated here because okButton exists only after the superclass has
		// created the buttons, and earlier calls returned without enabling or disabling Run.
		validateAllComponents();
	}
}
