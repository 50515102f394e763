/*
 * Builds and runs a system portlet as a vertical sash with two tab folders: the top one holds a
 * graphical system view, an agent table and a tasks/monitors table, and the bottom one holds agent
 * properties and deployed sensors. The constructor wires an agent view component and a system view
 * component to the one data provider. createContent builds the widgets, the task composite and the
 * show-details action, so it must run before showDetails, extendToolbar and createContextMenus.
 * Copy sorts the selected task schedules by executor id into per-transfer lists. Paste runs in two
 * steps: paste(ClipboardAccessor) caches the accessor and asks for a config refresh, and a
 * property listener then calls triggerPaste to add the references and save the profile. Task
 * selection is shared through selectedTasks, which TaskItemManager writes and reads.
 */
package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.layout.VisualizationConfigProvider;
import com.dynatrace.diagnostics.portlets.DetailsViewer;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.dnd.MemoryDumpTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.MonitorTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.SamplingTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.SelectiveMemoryDumpTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.TaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.ThreadDumpTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.realtime.AgentViewComponent;
import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataModelConfig;
import com.dynatrace.diagnostics.portlets.realtime.global.GlobalAgentDataProvider;
import com.dynatrace.diagnostics.portlets.realtime.global.actions.ShowDetailsAction;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentModel;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.AgentTableConfig;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.DeployedSensorTableConfig;
import com.dynatrace.diagnostics.portlets.scheduling.TaskComposite;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.scheduling.ScheduledTaskAndMonitorsTableConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Global dashboard viewer.
 * 
 */
public class SystemViewer extends DiagnosticsPortletViewer<SystemPortletConfig, SystemDataProvider> implements
	PasteSupportingInterface, DetailsViewer {

    /**
     * Used only by triggerPaste, to report a paste that failed.
     */
    private static final Logger logger = Logger.getLogger(SystemViewer.class.getName());

    /** Default weights for sash form with details shown */
    private static final int[] SASH_FORM_WEIGHTS_SHOW_DETAILS = { 60, 40 };

    /** Default weights for sash form with details hidden */
    private static final int[] SASH_FORM_WEIGHTS_HIDE_DETAILS = { 100, 0 };

    /** Page name */
    private static final String CUSTOMIZE_TITLE_TABLES = "Columns";

    /** Page name */
    private static final String CUSTOMIZE_TITLE_VISUALIZATION = "Visualization";

    /** Agent view component for portlet. */
    private AgentViewComponent agentViewComponent;

    /** System view component for portlet. */
    private SystemViewComponent systemViewComponent;

    /** task composite */
    private TaskComposite taskComposite;

    /** Show details action button. */
    private AbstractAction showDetailsAction;

    /** property change listener */
    private PropertyChangeListener propertyChangeListener = null;

    /** sash form */
    private SashForm sashForm;

    /** extended tab folder, contains single agent props and deployed sensors */
    private CTabFolder extendedTabFolder;

    /** visualization tab folder, contains visualization and agent table */
    private CTabFolder visualTabFolder;

    /** tab item visualization */
    private CTabItem tabItemVis;

    /** tab item agent table. */
    private CTabItem tabItemInstances;
    
    /** tab item schedules */
    private CTabItem tabItemSchedules;
    
    /** session reference */
    private SessionReference sessionReference = null;

    /** cached clipboard accessor. see paste */
    protected ClipboardAccessor cachedClipboardAccessor = null;

    /** currently selected tasks */
    private List<TaskIdentifier> selectedTasks = null;

    /** Table config change listener for saving the state. */
    private StatefulObjectChangeListener tableConfigChangeListener = new StatefulObjectChangeAdapter() {

	// Fires once a schedules table config has finished restoring its state, and pushes that config
	// into the tasks table. It reads taskComposite, so the listener only works once createContent
	// has built it; an object that is not a ScheduledTaskAndMonitorsTableConfig fails the cast.
	public void restoreStateFinished(StatefulObjectInterface statefulObject) {
	    taskComposite.getTasksTable()
		    .updateTableConfiguration((TableConfiguration) (ScheduledTaskAndMonitorsTableConfig) statefulObject);
	};
    };

    /**
     * Create new global dashboard viewer.
     * 
     * @param portlet
     *            portlet instance for this viewer
     * @param controller
     *            viewer controller interface
     */
    public SystemViewer(PortletInterface portlet, ViewerControllerInterface controller) {
	// super must run first, because getPortletConfig and getDataProvider below rely on it.
	super(portlet, controller);

	// Cached for isRealtime, which reads its type directly, so the portlet config must supply a
	// session reference.
	sessionReference = portlet.getConfig().getSessionReference();

	AgentTableConfig agentTableConfiguration = getPortletConfig()
		.getDataModelConfig().getAgentTableConfiguration();

	DeployedSensorTableConfig deployedSensorTableConfig = getDataProvider()
		.getDeployedSensorTableConfig();

	// The same provider is cast to GlobalAgentDataProvider here and to BasicSystemDataProvider
	// below, so it must implement both types.
	agentViewComponent = new AgentViewComponent((GlobalAgentDataProvider) getDataProvider(), portlet.getConfig()
		.getSourceReference(), agentTableConfiguration, deployedSensorTableConfig, controller, this);

	// Receives the portlet config as a VisualizationConfigProvider and the agent component built
	// just above, so the agent component must exist first.
	systemViewComponent = new SystemViewComponent((BasicSystemDataProvider) getDataProvider(),
		(VisualizationConfigProvider) getPortletConfig(), agentViewComponent, null, controller);
    }

    /**
     * Method used to show details of summary table.
     * 
     * @param show
     *            if set to <code>true</code> details of the summary table are shown otherwise they are not.
     */
    public void showDetails(boolean show) {
	// 60/40 gives the bottom details folder 40 percent of the height, and 100/0 collapses it
	// without disposing it. sashForm only exists after createContent.
	if (show) {
	    sashForm.setWeights(SASH_FORM_WEIGHTS_SHOW_DETAILS);
	} else {
	    sashForm.setWeights(SASH_FORM_WEIGHTS_HIDE_DETAILS);
	}
	// Stored in the config so that createContent restores the same split next time.
	getPortletConfig().setShowDetails(show);
    }

    public void applyTheme(AbstractTheme theme) {

	// Each widget is checked for null because a theme can be applied before createContent has
	// built the widgets.
	if (visualTabFolder != null) {
	    theme.applyToRecursively(visualTabFolder);
	}

	if (extendedTabFolder != null) {
	    theme.applyToRecursively(extendedTabFolder);
	}

	if (sashForm != null) {
	    theme.applyToRecursively(sashForm);
	}

	// The system view component themes its own parts, which the recursive calls above do not
	// reach.
	if (systemViewComponent != null) {
	    systemViewComponent.applyTheme(theme);
	}

    }

    @Override
    public void extendToolbar(IToolBarManager toolBar) {
	// showDetailsAction is created in createContent, so the toolbar must be extended after it.
	toolBar.add(showDetailsAction);
    }

    /**
     * Config changes need no handling in this viewer.
     */
    protected void configChanged(PropertyChangeEvent event) {
    }

    public void createContent(Composite parent) {
	// Help requests on the portlet open the manual action for this portlet's type id.
	parent.addHelpListener(new HelpListener() {

	    @Override
	    public void helpRequested(HelpEvent e) {
		PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId())
			.run();
	    }
	});

	// The order of children sets the order of the weights: the first weight goes to
	// visualTabFolder and the second to extendedTabFolder.
	sashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
	sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
	sashForm.setLayout(new GridLayout(1, false));

	visualTabFolder = new CTabFolder(sashForm, 8391680);
	visualTabFolder.setLayout(new GridLayout(1, false));
	visualTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
	visualTabFolder.setBorderVisible(true);
	visualTabFolder.setSimple(false);
	UiUtils.styleTabBackground(visualTabFolder);

	tabItemVis = new CTabItem(visualTabFolder, SWT.NONE);
	tabItemVis.setText(" Visualization ");
	tabItemInstances = new CTabItem(visualTabFolder, SWT.NONE);
	tabItemInstances.setText(" Agents   "); // with spaces for adjusted layout

	// The visualization tab starts selected, matching the focus that setFocus gives.
	visualTabFolder.setSelection(0);
	visualTabFolder.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// The visualization tab takes focus. The agents tab needs nothing. The schedules tab
		// refreshes its model only in a live session, so other session types keep the data they
		// have.
		if (visualTabFolder.getSelection() == tabItemVis) {
		    systemViewComponent.setFocus();
		} else if (visualTabFolder.getSelection() == tabItemInstances) {
		    // do nothing
		} else if (visualTabFolder.getSelection() == tabItemSchedules) {
		    if (isRealtime()) {
			taskComposite.refreshModel();
		    }
		}
	    }
	});

	// init system view component extended control
	systemViewComponent.createExtendedControl(visualTabFolder);
	// createExtendedControl must come first, because it builds the viewer whose control becomes
	// the tab content.
	tabItemVis.setControl(systemViewComponent.getGraphicalViewer().getControl());

	// init agent view component instances table
	Composite agentComposite = UiUtils.createComposite(visualTabFolder, 0, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
	// Builds the agent table inside its own composite, which then becomes the content of the
	// Agents tab.
	agentViewComponent.createAgentTable(agentComposite);
	tabItemInstances.setControl(agentComposite);

	// The second sash child, sized by the second weight in each weights array.
	extendedTabFolder = new CTabFolder(sashForm, 8391680);
	extendedTabFolder.setLayout(new GridLayout(1, false));
	extendedTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
	extendedTabFolder.setBorderVisible(true);
	extendedTabFolder.setSimple(false);
	UiUtils.styleTabBackground(extendedTabFolder);

	CTabItem tabItemAgent = new CTabItem(extendedTabFolder, SWT.NONE);
	tabItemAgent.setText(" Agent Properties ");
	CTabItem tabItemMethods = new CTabItem(extendedTabFolder, SWT.NONE);
	tabItemMethods.setText(" Deployed Sensors ");

	// Built on visualTabFolder, not extendedTabFolder, so this is the third tab of the top folder
	// after Visualization and Agents.
	tabItemSchedules = new CTabItem(visualTabFolder, SWT.NONE);
	tabItemSchedules.setText(" Tasks / Monitors ");
	// From here on taskComposite is set. tableConfigChangeListener and the field initializers of
	// TaskItemManager depend on it.
	taskComposite = new TaskComposite(getDataProvider().getSchedulesDataProvider(), true, true);
	Composite taskContent = taskComposite.createTaskCompositeContent(visualTabFolder, SWT.NONE,
		TaskComposite.TaskCompositeMode.view, this, "Refresh Schedules");
	// listen for table config changes to update tasks table
	taskComposite.getTableConfiguration().addStatefulObjectChangeListener(
		tableConfigChangeListener);
	// The tasks content is created with visualTabFolder as its parent, which lets it serve as this
	// tab's control.
	tabItemSchedules.setControl(taskContent);

	// Agent Properties starts selected in the bottom folder.
	extendedTabFolder.setSelection(0);
	// Both detail tables are created as children of extendedTabFolder and set as the tab contents.
	tabItemAgent.setControl(agentViewComponent.createAgentPropertiesTable(extendedTabFolder));
	tabItemMethods.setControl(agentViewComponent.createDeployedSensorsTable(extendedTabFolder));

	// register filters for tables
	registerFilterableControl(agentViewComponent.getAgentControl(), getDataProvider()
		.getAgentModel());
	// The deployed sensors table is filtered against the provider's deployed sensors model.
	registerFilterableControl(agentViewComponent.getDeployedSensorsControl(),
		getDataProvider().getDeployedSensorsModel());

	// layout sash form
	boolean showDetails = getPortletConfig().showDetails();
	// Restores the split from the stored flag, with the same weights showDetails uses.
	if (showDetails) {
	    sashForm.setWeights(SASH_FORM_WEIGHTS_SHOW_DETAILS);
	} else {
	    sashForm.setWeights(SASH_FORM_WEIGHTS_HIDE_DETAILS);
	}

	// init actions
	showDetailsAction = new ShowDetailsAction(this, showDetails);

	// Fills the visualization model for the cached session reference once the widgets exist.
	systemViewComponent.prepareCreateAndFillAreaModel(sessionReference);

	// property change listener for triggering paste and update model
	propertyChangeListener = new PropertyChangeListener() {

	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		// The property name selects the action: the trigger-paste name runs the pending paste, the
		// system data model name refreshes the tasks table, and any other name is ignored.
		String property = evt.getPropertyName();

		if (property.equals("systemDataModelTriggerPaste"))
		    triggerPaste();
		else if (property.equals("systemDataModel"))
		    taskComposite.refreshModel();
	    }
	};
	// Registered on the provider so that refreshApplicationConfig in paste can reach triggerPaste;
	// dispose removes it.
	getDataProvider().addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Utility class for task items manger
     */
    protected class TaskItemManager extends TableItemManager {

	/**
	 * Field initializers read taskComposite when the object is built, so a TaskItemManager may
	 * only be created after createContent, as createContextMenus does.
	 */
	private TaskComposite.RunNowAction runNowAction = taskComposite.getRunNowTaskAction();

	private TaskComposite.TryNowAction tryNowAction = taskComposite.getTryNowTaskAction();

	private TaskComposite.SuspendResumeAction suspendResumeAction = taskComposite.getSuspendResumeTaskAction();

	private TaskComposite.StopTaskAction stopAction = taskComposite.getStopTaskAction();

	private TaskComposite.RefreshAction refreshAction = taskComposite.getRefreshTasksAction();

	/**
	 * Fills the inherited default action slots with the task composite's own actions, which
	 * setEnabled and getContextMenuActions then use.
	 */
	public void createActions() {
	    defaultAddAction = taskComposite.getAddTaskAction();
	    defaultEditAction = taskComposite.getEditTaskAction();
	    defaultDeleteAction = taskComposite.getDeleteTaskAction();
	    defaultCopyAction = taskComposite.getCopyAction();
	    defaultPasteAction = taskComposite.getPasteAction();
	}

	/**
	 * Add, edit and delete appear only for a live session, and their slots are null otherwise. The
	 * session is read from the portlet config on each call rather than from the cached field.
	 */
	public IAction[] getContextMenuActions() {

	    boolean isLiveSession = false;
	    SessionReference sessionReference = getPortletConfig().getSessionReference();
	    if (sessionReference != null)
		isLiveSession = sessionReference.getType() == SessionType.live;

	    return new IAction[] { taskComposite.createDetailsAction(), null, runNowAction, tryNowAction,
		    suspendResumeAction, stopAction, null, defaultCopyAction, defaultPasteAction, null,
		    isLiveSession ? defaultAddAction : null, isLiveSession ? defaultEditAction : null,
		    isLiveSession ? defaultDeleteAction : null, null, refreshAction };
	}

	public void setEnabled(boolean isEnabled) {
	    // Example: with two tasks selected and isEnabled true, copy is on, edit is off because it
	    // needs exactly one task, and delete is on unless a check in the loop below turns it off.
	    boolean hasSelection = selectedTasks != null && !selectedTasks.isEmpty();

	    boolean hasSingleSelection = hasSelection && selectedTasks.size() == 1;

	    defaultCopyAction.setEnabled(isEnabled && hasSelection);

	    // Paste state is not derived from the selection. It is copied from the shared paste action
	    // after that action checks itself against the task composite.
	    PortletsActivator.getActionService().getPasteAction().checkEnabledState(taskComposite);
	    defaultPasteAction.setEnabled(PortletsActivator.getActionService().getPasteAction().isEnabled());

	    defaultAddAction.setEnabled(isEnabled);

	    defaultEditAction.setEnabled(isEnabled && hasSingleSelection);
	    if (hasSelection) {
		for (TaskIdentifier taskReference : selectedTasks) {

		    // A null id turns delete off and ends the method. Copy, paste, add and edit are
		    // already set, so returning early leaves them correct.
		    if (taskReference == null) {
			defaultDeleteAction.setEnabled(false);
			return;
		    }

		    // Any selected task from the profile id compared here keeps delete off for the whole
		    // selection.
		    if ("dynaTrace Self-Monitoring".equals(taskReference.getSystemProfileId())) {
			defaultDeleteAction.setEnabled(false);
			return;
		    }

		}

		// Reached only when every selected id passed both checks, so delete then follows
		// isEnabled.
		defaultDeleteAction.setEnabled(isEnabled);
	    } else {
		// With no selection there is nothing to delete, whatever isEnabled says.
		defaultDeleteAction.setEnabled(false);
	    }
	}

	public void selectionChanged(SelectionChangedEvent event) {

	    // Nothing is recorded when the table reports no selection array, and the previous
	    // selection stays.
	    if (((TableViewer) event.getSource()).getTable().getSelection() == null)
		return;

	    if (((StructuredSelection) event.getSelection()) == null)
		return;

	    try {
		// If the cast or conversion throws, selectedTasks is cleared, so setEnabled treats the
		// state as no selection.
		StructuredSelection structuredSelection = (StructuredSelection) event.getSelection();

		// The raw list is stored without checking its elements. The for-each loop in setEnabled
		// casts each element to TaskIdentifier.
		selectedTasks = structuredSelection.toList();
	    } catch (Exception e) {
		selectedTasks = null;
	    }
	    
	    // Called after selectedTasks is updated, so anything the superclass triggers sees the new
	    // selection.
	    super.selectionChanged(event);
	};
    }

    /**
     * Create context menu manager itemsfor visualization.
     * 
     * @param menuManager
     *            menu manager to be filled with items
     */
    public void createContextMenu(MenuManager menuManager) {
	// Only the visualization fills this menu. The tables get their menus in createContextMenus.
	systemViewComponent.createContextMenu(menuManager);
    }

    

    /**
     * Create all context menus that are needed for portlet.
     * 
     * @param factory
     *            context menu factory
     */
    public void createContextMenus(ContextMenuFactory factory) {

	// Needs the tables from createContent. The tasks table gets a new TaskItemManager, which reads
	// the task composite's actions.
	agentViewComponent.createContextMenu(factory);

	TaskItemManager itemManager = new TaskItemManager();
	taskComposite.createContextMenu(itemManager, factory.createContextMenu());
    }

    public String[] getCustomizePageNames() {
	// createCustomizeControls matches on these same constants, so the names and the pages stay in
	// step.
	return new String[] { CUSTOMIZE_TITLE_TABLES, CUSTOMIZE_TITLE_VISUALIZATION };
    }

    @Override
    public Composite createCustomizeControls(String pageName, Composite parent, SystemPortletConfig configuration,
	    ContextHelpAreaComponent contextHelp) {

	// The tables page edits the three table configs of the passed configuration, not of
	// getPortletConfig(), and shows them in the agents, sensors, schedules order.
	if (pageName.equals(CUSTOMIZE_TITLE_TABLES)) {
	    // create table customization component
	    AgentTableConfig agentsTableConfiguration = configuration.getDataModelConfig()
		    .getAgentTableConfiguration();

	    DeployedSensorTableConfig deployedSensorTableConfig = configuration
		    .getDataModelConfig().getDeployedSensorTableConfig();

	    ScheduledTaskAndMonitorsTableConfig schedulesTableConfig = configuration
		.getDataModelConfig().getSchedulesTableConfig();
	    
	    ArrayList<TableConfiguration<?>> tableConfigs = new ArrayList<TableConfiguration<?>>(3);
	    tableConfigs.add(agentsTableConfiguration);
	    tableConfigs.add(deployedSensorTableConfig);
	    tableConfigs.add(schedulesTableConfig);

	    TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(tableConfigs,
		    contextHelp);
	    return tableConfigurationComponent.createControl(parent);
	} else if (pageName.equals(CUSTOMIZE_TITLE_VISUALIZATION)) {
	    VisualizationCustomizationComonent visualizationCustomizationComponent = new VisualizationCustomizationComonent(
		    configuration);
	    return visualizationCustomizationComponent.createControl(parent);
	}

	// A page name that matches neither constant gets no control.
	return null;
    }

    protected void dataModelChanged() {
	if (agentViewComponent != null) {
	    // Rebuilds the agent tree from the provider's current model each time the data model
	    // changes.
	    AgentModel newAgentModel = getDataProvider().getDataModel();
	    agentViewComponent.updateAgentTree(newAgentModel);
	}
    }

    public void setFocus() {
	// Skipped once the component is disposed, so a late focus request does nothing.
	if (systemViewComponent != null && !systemViewComponent.isDisposed())
	    systemViewComponent.setFocus();
    }

    public boolean isRealtime() {
	return sessionReference.getType() == SessionType.live;
    }

    @Override
    public boolean isCopyOptionEnabled() {

	// When the agent properties control has focus, the agent component decides. Otherwise copying
	// needs at least one selected row in the tasks table.
	if (agentViewComponent != null && agentViewComponent.getPropertiesControl().isFocusControl())
	    return agentViewComponent.isCopyOptionEnabled();

	return taskComposite.getTasksTable().getSelectionCount() > 0;
    }

    @Override
    public boolean isPasteOptionEnabled() {
	// Paste is always offered. Whether anything is pasted is decided later in triggerPaste.
	return true;
    }

    @Override
    public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {

	if (agentViewComponent != null && agentViewComponent.getPropertiesControl().isFocusControl()) {
	    agentViewComponent.provideCopyDataSet(clipboardFeeder);
	    return;
	}

	// Copying tasks needs at least one data object in the system model; otherwise nothing is sent.
	SystemDataModel dataModel = getDataProvider().getSystemDataModel();

	if (dataModel.getDataObjects().length > 0) {

	    List<TaskRecord> selectedItems = taskComposite.getTasksTable().getSelectedItems();

	    ArrayList<TaskScheduleReference<?, ?>> tasks = new ArrayList<TaskScheduleReference<?, ?>>(0);
	    ArrayList<TaskScheduleReference<?, ?>> threadDumpTasks = new ArrayList<TaskScheduleReference<?, ?>>(0);
	    ArrayList<TaskScheduleReference<?, ?>> memDumpTasks = new ArrayList<TaskScheduleReference<?, ?>>(0);
	    ArrayList<TaskScheduleReference<?, ?>> selectiveMemDumpTasks = new ArrayList<TaskScheduleReference<?, ?>>(0);
	    ArrayList<TaskScheduleReference<?, ?>> monitorTasks = new ArrayList<TaskScheduleReference<?, ?>>(0);
	    ArrayList<TaskScheduleReference<?, ?>> samplingTasks = new ArrayList<TaskScheduleReference<?, ?>>(0);
	    
	    // Example: selecting a thread dump task and a monitor gives tasks=[thread dump],
	    // threadDumpTasks=[thread dump] and monitorTasks=[monitor]. Any task that is not a monitor
	    // lands in the general list and also in at most one specific list.
	    for (TaskRecord taskRecord : selectedItems) {
		TaskScheduleReference<?, ?> taskReference = getDataProvider()
			.getSchedulesDataProvider().getTaskSchedule(taskRecord);
		// Records with no schedule reference, or with no schedule behind it, are skipped without
		// notice.
		if (taskReference == null)
		    continue;

		TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskReference.getDataObjectReadOnly();
		if (task == null)
		    continue;

		if (task.getExecutorId().equals("MonitorPluginExecutor")) {
		    monitorTasks.add(taskReference);
		} else {
		    tasks.add(taskReference);

		    if (task.getExecutorId().equals("ThreadDumpTask"))
			threadDumpTasks.add(taskReference);
		    else if (task.getExecutorId().equals("MemoryDumpTask")) {
			// The param is assumed to be MemoryDumpTaskParams. Selective dumps go to their own
			// list and all other dump types go to the plain one.
			if (((MemoryDumpTaskParams)task.getParam()).getType() == MemoryDumpType.Selective) {
			    selectiveMemDumpTasks.add(taskReference);
			} else {
			    memDumpTasks.add(taskReference);
			}
		    }  else if (task.getExecutorId().equals("SamplingTask")) 
			samplingTasks.add(taskReference);
		}
	    }

	    // Each non-empty list is sent under its own transfer type, so one copy can put several
	    // formats on the clipboard.
	    if (!tasks.isEmpty())
		clipboardFeeder.sendToClipboard(tasks, TaskReferenceTransfer.getInstance());

	    if (!threadDumpTasks.isEmpty())
		clipboardFeeder.sendToClipboard(threadDumpTasks, ThreadDumpTaskReferenceTransfer.getInstance());

	    if (!memDumpTasks.isEmpty())
		clipboardFeeder.sendToClipboard(memDumpTasks, MemoryDumpTaskReferenceTransfer.getInstance());
	    
	    if (!selectiveMemDumpTasks.isEmpty())
		clipboardFeeder.sendToClipboard(selectiveMemDumpTasks, SelectiveMemoryDumpTaskReferenceTransfer.getInstance());

	    if (!monitorTasks.isEmpty())
		clipboardFeeder.sendToClipboard(monitorTasks, MonitorTaskReferenceTransfer.getInstance());

	    if (!samplingTasks.isEmpty())
		clipboardFeeder.sendToClipboard(samplingTasks, SamplingTaskReferenceTransfer.getInstance());
	}
    }

    @Override
    public Transfer[] getSupportedCopyTransfers() {

	// Transfers follow the same focus rule as isCopyOptionEnabled and provideCopyDataSet.
	if (agentViewComponent != null && agentViewComponent.getPropertiesControl().isFocusControl())
	    return agentViewComponent.getSupportedCopyTransfers();

	return new Transfer[] { ThreadDumpTaskReferenceTransfer.getInstance(),
		MemoryDumpTaskReferenceTransfer.getInstance(), SelectiveMemoryDumpTaskReferenceTransfer.getInstance(),
		MonitorTaskReferenceTransfer.getInstance(), TaskReferenceTransfer.getInstance() };
    }

    /**
     * Triggers a paste event for current system profile.
     */
    @Override
    public void paste(ClipboardAccessor clipboardAccessor) {
	// The flag and the accessor are set before the refresh, so the listener that fires from it
	// finds them ready.
	getDataProvider().setTriggerPaste(true);
	cachedClipboardAccessor = clipboardAccessor;

	/*
	 * the refresh leads to a property change event, on which the cached task references get pasted
	 */
	getDataProvider().refreshApplicationConfig();
    }

    /**
     * Paste data to the given system profile.
     */
    protected void triggerPaste() {

	// With no cached accessor there is nothing to paste.
	if (cachedClipboardAccessor == null)
	    return;

	try {
	    SystemDataModel dataModel = getDataProvider().getSystemDataModel();
	    if (dataModel.getDataObjects().length > 0) {
		// Monitor references are read and pasted first, then general task references, all into the
		// first data object's config. The profile is saved once, after both.
		paste(cachedClipboardAccessor.receive(TaskScheduleReference.class,
			MonitorTaskReferenceTransfer.getInstance()));

		paste(cachedClipboardAccessor.receive(TaskScheduleReference.class,
			TaskReferenceTransfer.getInstance()));

		getDataProvider().saveSystemProfile();
	    }
	} catch (Exception e) {
	    // Any exception ends the paste here, and the exception is logged. References
	    // already added to the container stay there, but saveSystemProfile is skipped.
	    logger.log(Level.WARNING, "Cannot handle paste data", e);
	}
    }

    /**
     * Paste task references to the current system profile. If necessery rename schedule name and task name.
     * 
     * @param tasks
     *            task references to paste (if null paste is ignored)
     */
    private void paste(Collection<TaskScheduleReference> tasks) {

	// null and empty collections both return before the model is read, so nothing changes.
	if (tasks == null) {
	    // do nothing
	    return;
	}
	if (tasks.isEmpty())
	    return;

	SystemDataModel dataModel = getDataProvider().getSystemDataModel();
	// The first data object is taken as the ApplicationConfig. triggerPaste checks that at least
	// one exists before calling this.
	ApplicationConfig applicationConfig = (ApplicationConfig) dataModel.getDataObjects()[0];

	TaskScheduleContainer taskScheduleContainer = applicationConfig.getTaskScheduleContainer();
	SchedulerConfig schedulerConfig = applicationConfig.getSchedulerConfig();
	for (TaskScheduleReference<?, ?> taskReference : tasks) {
	    // Each reference is moved to a live session named after the target application config.
	    taskReference.setSessionReference(SessionReference.createSessionReference(SessionType.live,
		    applicationConfig.getName()));

	    TaskSchedule<?, ?> task = (TaskSchedule<?, ?>) taskReference.getDataObjectReadOnly();
	    ScheduleReference scheduleReference = task.getScheduleReference();
	    // A public schedule is shared by key id: an existing one with that key is reused,
	    // otherwise the pasted one is added. Private schedules, and tasks with no schedule, are
	    // left as they are.
	    if (!task.isSchedulePrivate() && scheduleReference != null) {

		ScheduleReference existingScheduleReference = schedulerConfig.get(scheduleReference
			.getKeyId());
		if (existingScheduleReference != null) {
		    ((TaskSchedule) task).setPublicScheduleReference(existingScheduleReference);
		} else {
		    schedulerConfig.add(scheduleReference);
		}
	    }

	    // Renaming happens before adding, so it is checked against the container's current
	    // contents, including references added earlier in this loop.
	    taskReference.renameIfNecessary(taskScheduleContainer);
	    taskScheduleContainer.add(taskReference);
	}
    }

    @Override
    public Transfer[] getSupportedPasteTransfers() {
	// The paste list also includes the sampling transfer, next to the types triggerPaste reads.
	return new Transfer[] { ThreadDumpTaskReferenceTransfer.getInstance(),
		MemoryDumpTaskReferenceTransfer.getInstance(), SelectiveMemoryDumpTaskReferenceTransfer.getInstance(), MonitorTaskReferenceTransfer.getInstance(),
		TaskReferenceTransfer.getInstance(), SamplingTaskReferenceTransfer.getInstance() };
    }

    @Override
    public void dispose() {

	// Each listener is removed only if createContent registered it, so dispose is also safe to
	// call when no content was built. super.dispose runs last.
	if (taskComposite != null)
	    taskComposite.getTableConfiguration().removeStatefulObjectChangeListener(tableConfigChangeListener);
	
	if (propertyChangeListener != null)
	    getDataProvider().removePropertyChangeListener(propertyChangeListener);

	if (systemViewComponent != null)
	    systemViewComponent.dispose();

	super.dispose();
    }

}
