/*
 * Builds a configuration-dialog page that lists scheduled tasks or monitors in a TaskComposite and
 * writes the edited schedules back into the application config when OK is pressed.
 * setApplicationConfigData must run before createContent, because it creates the data provider
 * that createContent hands to the TaskComposite. createContent builds the table, wires the button
 * bar and context menu through TaskItemManager, refreshes once, and starts a five-second
 * auto-refresh loop that dispose cancels. okButtonPressed commits modified schedules into the
 * config's container, stamps run-now time tables with the current time, and gives the scheduler
 * config a new random revision when anything was added or modified.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.portlets.scheduling.TaskComposite;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class TaskConfigurationComponent extends ConfigurationComponentWithLicense {

	private TaskComposite taskComposite = null;
	private SessionReference sessionReference = null;
	private ApplicationConfig applicationConfig = null;
	private CommunicationManagerInterface communicationManager = null;
	
	private RemoteJobCenterInterface jobCenter = null;
	private TaskConfigurationComponentDataProvider dataProvider = null;
	/**
	 * true selects TaskConfigurationComponentDataProvider and "Task" labels; false selects
	 * MonitorConfigurationComponentDataProvider and "Monitor" labels.
	 */
	private boolean taskMode = true;
	
	private AutoRefresh autoRefresh = null;
	/**
	 * Set only by createContent; until then okButtonPressed returns at once, so a page that was
	 * never opened writes nothing into the config.
	 */
	private boolean contentCreated = false;

	/** REFERENCE-LIST (NULL OR FILLED) - ALL SELECTED TASKS */ 
	private List<?> selectedTasks = null;
	
	
	public TaskConfigurationComponent(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted, boolean taskMode) {
		super(configDialog, isEditable, permissionGranted);
		this.taskMode = taskMode;
	}

	public TaskConfigurationComponent(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted, LicenseResult licenseStatus, boolean taskMode) {
		super(configDialog, isEditable, permissionGranted, licenseStatus);
		this.taskMode = taskMode;
	}

	/**
	 * Must run before createContent, getAddedTasks and getModifiedTasks, all of which dereference
	 * dataProvider. The page is enabled only when permission is granted and the communication
	 * manager reports a live connection.
	 */
	public void setApplicationConfigData(SessionReference sessionReference, ApplicationConfig applicationConfig, CommunicationManagerInterface communicationManager, SystemProfilePreferencesSet systemProfilePreferencesSet) {
		this.sessionReference = sessionReference;
		this.applicationConfig = applicationConfig;
		this.communicationManager = communicationManager;
		
		jobCenter = communicationManager.getJobCenter(null);
		
		boolean enabled = permissionGranted && communicationManager.isConnected();
		setEnabled(enabled);
		
		if (taskMode) {
			// Both providers receive null as their first argument; the TaskComposite is attached
			// afterwards in createContent through setTaskComposite.
			dataProvider = new TaskConfigurationComponentDataProvider(null, this.sessionReference, this.applicationConfig, jobCenter,this.communicationManager, systemProfilePreferencesSet);
		} else {
			dataProvider = new MonitorConfigurationComponentDataProvider(null, this.sessionReference, this.applicationConfig, jobCenter, this.communicationManager, systemProfilePreferencesSet);
		}
	}
	
	public void notifyApplicationConfigUpdated() {
		if (dataProvider != null) {
			dataProvider.notifyApplicationConfigUpdated();
		}
	}
	
	@Override
	public void dispose() {
		if (autoRefresh != null) {
			// In SWT a negative delay cancels the pending timerExec for this runnable, which ends
			// the loop that AutoRefresh.run keeps rescheduling.
			Client.getDisplay().timerExec(-1, autoRefresh);
		}
		if (taskComposite != null) {
			taskComposite.dispose();
		}
        super.dispose();
	}

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		contentCreated = true;
		
		Composite schedulerContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0, 
				GridData.FILL_BOTH);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 20;
		layout.horizontalSpacing = 0;
		
		// Schedules Group
		Group schedulesGroup = new Group(schedulerContent, SWT.SHADOW_ETCHED_IN);
		schedulesGroup.setText(taskMode ? "Tasks" : "Monitors");
		schedulesGroup.setLayout(UiUtils.createDefaultGridLayout());
		schedulesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		createFilterControl(schedulesGroup, isEnabled);
		
		// The composite and the provider reference each other, so the provider is linked to the
		// composite before its content is built.
		taskComposite = new TaskComposite(dataProvider, isEnabled, isEditable);
		dataProvider.setTaskComposite(taskComposite);
		taskComposite.createTaskCompositeContent(schedulesGroup, SWT.NONE, TaskComposite.TaskCompositeMode.dialog, null);

		// This must come after taskComposite is assigned, because TaskItemManager's field
		// initializers read taskComposite's actions and would throw a NullPointerException
		// otherwise.
		TaskItemManager itemManager = new TaskItemManager();
		taskComposite.createContextMenu(itemManager);
		
		// 1) enabled/disabled 
		// 2) filter
		taskComposite.getTasksTable().getTable().setEnabled(isEnabled);
		// Reapplies the filter string this component already holds, so a freshly built table opens
		// filtered.
		taskComposite.applyFilter(getLocalFilterString());

		itemManager.createButtonBar(schedulesGroup);
		
		// inform the user that suspend/resume is only applied with 'Ok' or 'Apply'
		itemManager.suspendResumeAction.getButton().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DialogCenter.openDontShowAgainInformationDialog(configDialog.getShell(), "suspendresume", "Suspend/Resume", "Suspend/Resume changes only take effect after 'Ok' or 'Apply' is pressed.");
			}
		});
		
		// Fills the table at once; the following autoRefresh.run refreshes a second time and
		// schedules the next run 5000 ms later.
		itemManager.refreshAction.run();
		
		// start auto-refresh
		autoRefresh = new AutoRefresh(itemManager.refreshAction);
		autoRefresh.run();
		
		return schedulerContent;
	}

	protected Class<?> getConfigClass() {
		return TaskSchedule.class;
	}

	public void applyFilter(String filter) {
		if (taskComposite != null) {
			taskComposite.applyFilter(filter);
		}
	}

	public void clearFilter() {
		if (taskComposite != null) {
			taskComposite.clearFilter();
		}
	}

	public boolean isFilterable() {
		if (taskComposite != null) return taskComposite.isFilterable();
		return false;
	}

	@Override
	public void setFocus() {
		// Without permission only the hint text changes; the table does not take focus.
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change Schedule settings.");
			return;
		}
		// Relies on createContent having run, since taskComposite is null before that.
		taskComposite.getTasksTable().setFocus();
		setHintBoxText(TextUtils.merge("Configure {0}s.", new Object[]{taskMode ? "Task" : "Monitor"}));
	}
	
	public List<TaskScheduleReference<?, ?>> getAddedTasks()
	{
		return dataProvider.getAddedTasks();
	}
	
	public List<TaskScheduleReference<?, ?>> getModifiedTasks()
	{
		return dataProvider.getModifiedTasks();
	}
	
	@Override
	public void okButtonPressed() {
		if (!contentCreated)
			return;
		
		SchedulerConfig schedulerConfig = applicationConfig.getSchedulerConfig();
		
		boolean changed = false;
		List<TaskScheduleReference<?, ?>> taskScheduleReferences = getAddedTasks();
		for (final TaskScheduleReference<?, ?> taskScheduleReference : taskScheduleReferences) {
			// Added tasks are not committed here; only their run-now entries are stamped, and each
			// one counts as a change.
			replaceRunNow(taskScheduleReference);
			changed = true;
		}
		
		taskScheduleReferences = getModifiedTasks();
		for (final TaskScheduleReference<?, ?> taskScheduleReference : taskScheduleReferences) {
			// add this dataObject for final write
			@SuppressWarnings({"rawtypes", "unchecked"})
			TaskSchedule<?, ? extends TaskResult> schedule = (TaskSchedule) taskScheduleReference.getNewDataObjectForModification();
			String keyId = taskScheduleReference.getKeyId();
			// get original reference (may already have changed)
			TaskScheduleContainer taskScheduleContainer = applicationConfig.getTaskScheduleContainer();
			@SuppressWarnings({"rawtypes", "unchecked"})
			TaskScheduleReference<?, ? extends TaskResult> containerReference = (TaskScheduleReference) taskScheduleContainer.get(keyId);
			// The container can hold a different reference object under the same key id; only then
			// is the edited schedule committed into it. When the key is missing or the container
			// holds this very reference, nothing is committed.
			if (containerReference != null && containerReference != taskScheduleReference) {
				containerReference.commitNewDataObjectUntyped(schedule);
			}
			replaceRunNow(taskScheduleReference);
			changed = true;
		}
		
		if (changed) {
			// A new random revision marks the scheduler config as changed when at least one task
			// was added or modified; with both lists empty the revision stays as it was.
			schedulerConfig.setRevision(UUID.randomUUID());
		}
	}
	
	/**
	 * replace a run now entry 
	 *
	 * @param taskScheduleReference
	 */
	private void replaceRunNow(TaskScheduleReference<?, ?> taskScheduleReference) {
		// Replaces a first fire time of 0 in the schedule's include entries with the current time.
		// For example, an entry with firstFireTime 0 gets the value of System.currentTimeMillis()
		// at the moment OK is pressed, while entries with a nonzero time are left alone.
		boolean changed = false;
		// check: a run now entry?
		TaskSchedule<?, ?> schedule = (TaskSchedule<?, ?>) taskScheduleReference.getDataObjectReadOnly();
		// Tasks without a schedule or a schedule reference are returned from unchanged.
		if (schedule == null  ||  schedule.getScheduleReference() == null) {
			// no schedule attached
			return;
		}
		ScheduleReference localSchedule = schedule.getScheduleReference();
		TimeTable newDataObjectForModification = localSchedule.getNewDataObjectForModification();
		List<TimeTableEntry> includes = newDataObjectForModification.getIncludes();
		if (includes != null) {
			// launch immediately now time tables
			for (TimeTableEntry entry : newDataObjectForModification.getIncludes()) {
				if (entry.getFirstFireTime() == 0) {
					changed = true;
					// set the first fire time to the current time in milliseconds
					entry.setFirstFireTime(System.currentTimeMillis());
					// The commit and the revision change happen once for each zero entry inside
					// the loop.
					localSchedule.commitNewDataObject(newDataObjectForModification);
					taskScheduleReference.changeRevision();
				}
			}
		}
		
		// When any entry was stamped, the revision is changed one more time after the loop.
		if (changed) {
			taskScheduleReference.changeRevision();
		}
	}

	/**
	 * Reschedules itself on the SWT display timer every 5000 ms, so the table keeps refreshing
	 * until dispose cancels it.
	 */
	private class AutoRefresh implements Runnable {

		private TaskComposite.RefreshAction refreshAction = null;
		
		public AutoRefresh(TaskComposite.RefreshAction refreshAction) {
			this.refreshAction = refreshAction;
		}
		
		@Override
		public void run() {
			// Schedules the next run before refreshing, so a refresh that throws does not end the
			// loop; it uses the outer autoRefresh field, the same instance that dispose cancels.
			Client.getDisplay().timerExec(5000, autoRefresh);
			refreshAction.run();
		}
		
	}

	protected class TaskItemManager extends TableItemManager {
		
		/**
		 * These initializers read taskComposite when the manager is constructed, so taskComposite
		 * must already exist.
		 */
		private TaskComposite.RunNowAction runNowAction = taskComposite.getRunNowTaskAction();
		private TaskComposite.TryNowAction tryNowAction = taskComposite.getTryNowTaskAction();
		private TaskComposite.SuspendResumeAction suspendResumeAction = taskComposite.getSuspendResumeTaskAction();
		private TaskComposite.StopTaskAction stopAction = taskComposite.getStopTaskAction();
		private TaskComposite.RefreshAction refreshAction = taskComposite.getRefreshTasksAction();
		
		@Override
		public void createActions() {
			// The default add, edit, delete, copy and paste actions all come from taskComposite
			// rather than being created here.
			defaultAddAction = taskComposite.getAddTaskAction();
			defaultEditAction = taskComposite.getEditTaskAction();
			defaultDeleteAction = taskComposite.getDeleteTaskAction();
			defaultCopyAction = taskComposite.getCopyAction();
			defaultPasteAction = taskComposite.getPasteAction();
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[]{runNowAction, tryNowAction, suspendResumeAction, stopAction, 
					(ButtonBarAction)defaultAddAction, (ButtonBarAction)defaultEditAction, (ButtonBarAction)defaultDeleteAction, refreshAction};
		}
		
		@Override
		public IAction[] getContextMenuActions() {
			return new IAction[] {
					taskComposite.createDetailsAction(), null,  
					runNowAction, tryNowAction, suspendResumeAction, stopAction, null,
					defaultCopyAction, defaultPasteAction, null,
					defaultAddAction, defaultEditAction, defaultDeleteAction, null, 
					refreshAction};
		}
		
		@Override
		public void setEnabled(boolean isEnabled) {
			// enabled?
			isEnabled = isEnabled && TaskConfigurationComponent.this.isEnabled;
			boolean hasSelection = selectedTasks != null  &&  !selectedTasks.isEmpty();  
			// Copy and delete need at least one selected row, and edit needs exactly one; for
			// example, three selected rows enable copy and delete but not edit.
			boolean hasSingleSelection = hasSelection  &&  selectedTasks.size() == 1; 
			
			defaultAddAction.setEnabled(isEnabled);
			defaultCopyAction.setEnabled(isEnabled && hasSelection);
			// Paste also depends on whether PasteAction reports content that can be pasted into
			// taskComposite.
			defaultPasteAction.setEnabled(isEnabled && PasteAction.instance().isPasteable(taskComposite));
			defaultEditAction.setEnabled(isEnabled && hasSingleSelection);
			defaultDeleteAction.setEnabled(isEnabled && hasSelection);
		}
		
		/**
		 * Notifies this item manager of changed selection
		 *
		 * @param event
		 *            Selection event, send by the TableViewer
		 */
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// Returns early, keeping the previous selectedTasks, when the table or the event gives
			// no selection.
			if (((TableViewer)event.getSource()).getTable().getSelection() == null) {
				// no selection on this table provided
				return;
			}
			if ((StructuredSelection)event.getSelection() == null) {
				return;
			}
			
			// toList returns the raw selection list; only its size is read. If reading the selection fails, the selection is cleared, which
			// disables copy, edit and delete.
			try {
				StructuredSelection structuredSelection = (StructuredSelection)event.getSelection();
				selectedTasks = structuredSelection.toList();
			} catch (Exception e) {
				selectedTasks = null;
			}
			// selectedTasks is updated before the call is handed on to the superclass.
			super.selectionChanged(event);
		}
	}
}
