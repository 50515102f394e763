/*
 * Builds and drives an SWT table of scheduled tasks and monitors, with the toolbar and
 * context-menu actions that add, edit, delete, run, try, suspend, resume, stop, copy and paste
 * them. All data and operations go through a TaskDataProviderInterface. A property change named
 * "taskModel" on that provider schedules a table refresh on the UI thread, which then re-runs
 * validateActions. Every selection change also re-runs validateActions, which enables each action
 * from the current selection, the mode and the enabled/editable flags. Copy and paste are passed
 * to the portlet viewer when there is one, otherwise to the provider.
 */
package com.dynatrace.diagnostics.portlets.scheduling;

import com.dynatrace.diagnostics.sdk.ui.utils.SecurityUtils;
import com.dynatrace.diagnostics.sdk.datamodel.FullFeaturedDataModel;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.details.TaskSummaryDetailsProvider;
import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsDataModel;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.scheduling.ScheduledTaskAndMonitorsTableConfig;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.filter.Filterable;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.FilterableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TaskComposite implements CopySupportingInterface, PasteSupportingInterface, Filterable {
	/**
	 * Sets how the composite is shown: globalview and dialog give the table a border, and
	 * globalview also lets Add be enabled without a session reference.
	 */
	public static enum TaskCompositeMode {
		view, globalview, dialog
	}

	private RunNowAction runNowAction = null;
	
	private TryNowAction tryNowAction = null;

	private SuspendResumeAction suspendResumeAction = null;

	private StopTaskAction stopAction = null;

	private AddTaskAction addAction = null;

	private EditTaskAction editAction = null;

	private DeleteTaskAction deleteAction = null;

	private RefreshAction refreshAction = null;

	private CopyTaskAction copyAction = null;

	private PasteTaskAction pasteAction = null;
	
	/**
	 * Source of the task model and target of every task operation. Several methods cast it to
	 * TaskCompositeDataProviderInterface or use it to pick the table configuration.
	 */
	private TaskDataProviderInterface dataProvider;

	/**
	 * Both flags are set once in the constructor and ANDed into every enable rule in
	 * validateActions, so either one being false disables the table and all actions.
	 */
	private boolean isEnabled = false;

	private boolean isEditable = false;
	
	private ScheduledTaskAndMonitorsTableConfig tasksTableConfiguration;
	
	private VirtualTableComponent<TaskRecord> tasksTable;
	private FilterableTableController<TaskRecord> tasksTableController;
	private FilterableTableContentProvider<TaskRecord> tasksTableFilter;
	
	private TaskCompositeMode mode;
	
	
	/**
	 * Reused list of the selected tasks whose execution status is running.
	 * updateSelectedRunningSchedules clears and refills it, and Run Now, Try Now, Stop and Delete
	 * read it.
	 */
	private ArrayList<TaskRecord> runningSelectedSchedules;

	private PropertyChangeListener refreshPropertyChangedListener = null;

	private Composite taskContent = null;
	
	/**
	 * May be null; when it is set, double-click edits the task, Delete asks for confirmation, and
	 * copy/paste calls are passed to it.
	 */
	private DiagnosticsPortletViewer<?, ?> viewer = null;

	/**
	 * Only stores the arguments; no widgets or actions exist until createTaskCompositeContent
	 * runs, so the table and action fields stay null until then.
	 */
	public TaskComposite(TaskDataProviderInterface dataProvider ,boolean isEnabled,
			boolean isEditable) {
		this.isEnabled = isEnabled;
		this.isEditable = isEditable;
		this.dataProvider = dataProvider;
		
		runningSelectedSchedules = new ArrayList<TaskRecord>(0);	
	}

	
	public Composite createTaskCompositeContent(Composite parent, int style, TaskCompositeMode mode, DiagnosticsPortletViewer<?, ?> portlerViewer) {
		return createTaskCompositeContent(parent, style, mode, portlerViewer, "Refresh");
	}

	/**
	 * Builds a zero-margin single-column container, the virtual table, its filter and controller,
	 * the listeners and the actions, then fills the table and registers for model changes. The
	 * actions are created after the listeners are added but before refreshTasksTable, so they
	 * exist before any selection event can reach validateActions.
	 */
	public Composite createTaskCompositeContent(Composite parent, int style, TaskCompositeMode mode, DiagnosticsPortletViewer<?, ?> portlerViewer, String refreshActionText) {
		taskContent = UiUtils.createComposite(parent, style, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		taskContent.setLayout(layout);

		this.mode = mode;
		viewer = portlerViewer;

		refreshPropertyChangedListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only the "taskModel" property triggers a refresh; any other property change from
				// the provider is ignored.
				if (evt.getPropertyName().equals("taskModel")) {
					refreshModel();
				}
			}
		};

		if (mode == TaskCompositeMode.globalview || mode == TaskCompositeMode.dialog) {
			tasksTable = new VirtualTableComponent<TaskRecord>(taskContent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		} else {
			tasksTable = new VirtualTableComponent<TaskRecord>(taskContent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		}

		tasksTable.createTable(getTableConfiguration());
		
		// The filter reads the provider's full data model on every request, so filtering always
		// works on current data rather than on a snapshot.
		tasksTableFilter = new FilterableTableContentProvider<TaskRecord>(getTableConfiguration()) {
			@Override
			public List<TaskRecord> getUnfilteredData() {
				return ((FullFeaturedDataModel<TaskRecord>) dataProvider.getDataModel()).getData();
			}
		};
		
		tasksTableController = new FilterableTableController<TaskRecord>(tasksTableFilter) {
			@Override
			public Image getColumnImage(Object obj, int index) {
				// Column icons come from the table configuration per row and column; a null
				// reference means the cell is drawn without an image.
				ImageReference imageReference = getTableConfiguration().getImageReferenceForColumnUntyped(obj, index);
				if (imageReference != null) {
					return ImageManager.instance().createImage(imageReference);
				}
				return null;
			}
		};
		tasksTable.setVirtualTableController(tasksTableController);
		
		tasksTable.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				validateActions();
				//store this object as copy source
				PortletsActivator.getActionService().setCopySupportingObject(TaskComposite.this);
				PortletsActivator.getActionService().setPasteSupportingObject(TaskComposite.this);
			}
		});
		
		// Double-click editing is wired only when a viewer is present. validateActions runs first
		// so editAction's enabled state matches the clicked selection, because
		// EditTaskAction.privateRun does nothing when it is disabled.
		if (viewer != null) {	
			//implement double click
			tasksTable.addDoubleClickListener(new IDoubleClickListener() {
				@Override
				public void doubleClick(final DoubleClickEvent event) {
					validateActions();
					editAction.run();
				}
			});
		}

		tasksTable.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				validateActions();
			}
		});

		initContextMenuActions(refreshActionText);
		
		refreshTasksTable();

		SummaryTooltip.setTooltip(tasksTable, getTableConfiguration(), new TaskSummaryDetailsProvider());

		// Registered last, after the table and actions exist, so a model event can't reach
		// refreshModel before they are built; dispose removes it.
		dataProvider.addPropertyChangeListener(refreshPropertyChangedListener);
		
		return taskContent;
	}
	
	public void createContextMenu(TableItemManager itemManager) {
		tasksTable.setItemManager(itemManager, new MenuManager());
	}
	
	public void createContextMenu(TableItemManager itemManager, MenuManager baseMenuManager) {
		tasksTable.setItemManager(itemManager, baseMenuManager);
	}
	
	
	/**
	 * Builds one live session reference per selected row from its system profile id, with no
	 * de-duplication: two rows in the same profile give two equal entries. With no table it
	 * returns an empty array.
	 */
	private SessionReference[] getSessionReferencesArray() {
		SessionReference[] refs = new SessionReference[0];
		if (tasksTable==null) {
			return refs;
		}
		
		ArrayList<SessionReference> sessionReferences = new ArrayList<SessionReference>(tasksTable.getSelectionCount());
		for (TaskRecord record : tasksTable.getSelectedItems()) {
			sessionReferences.add(SessionReference.createSessionReference(SessionType.live, record.getSystemProfileId()));
		}
		
		return sessionReferences.toArray(refs);
	}

	/**
	 * Repopulates the table from the controller, then selects the provider's newly added tasks by
	 * matching key ids. For example, new references with key ids A and B select the rows whose
	 * keys are A and B. The provider is notified whenever its new-task list was non-empty, even if
	 * no row matched.
	 */
	private void refreshTasksTable() {
		tasksTableController.doAll(tasksTable);
		
		// select any new tasks
		if (dataProvider instanceof TaskCompositeDataProviderInterface) {
			List<TaskScheduleReference<?, ?>> newTasks = ((TaskCompositeDataProviderInterface) dataProvider).getNewTasks();
			if (newTasks != null && !newTasks.isEmpty()) {
				List<TaskRecord> taskList = ((FullFeaturedDataModel<TaskRecord>) dataProvider.getDataModel()).getData();
				List<TaskRecord> pastedTaskList = new ArrayList<TaskRecord>();
				for (TaskScheduleReference<?, ?> taskScheduleReference : newTasks) {
					for (TaskRecord curTask : taskList) {
						if (curTask.getKeyId().equals(taskScheduleReference.getKeyId())) {
							pastedTaskList.add(curTask);
						}
					}
				}
				if (!pastedTaskList.isEmpty()) {
					tasksTable.setSelection(pastedTaskList);
				}
				
				((TaskCompositeDataProviderInterface) dataProvider).notifyTaskTableRefreshed();
			}
		}
	}
	
	@Override
	public void applyFilter(String filter) {
		tasksTableController.applyFilter(filter);
		refreshTasksTable();
		//deselect items, as hidden items may be still selected
		if (tasksTable != null && !tasksTable.isDisposed()) {
			tasksTable.deselectAllItems();
		}
	}

	@Override
	public void clearFilter() {
		tasksTableController.clearFilter();
		refreshTasksTable();
		//deselect items, as hidden items may be still selected
		if (tasksTable != null && !tasksTable.isDisposed()) {
			tasksTable.deselectAllItems();
		}
	}
	
	@Override
	public boolean isFilterable() {
		return true;
	}

	/**
	 * Only detaches the model listener; widgets are not disposed here. Without this call the
	 * provider keeps this composite registered and keeps scheduling refreshes.
	 */
	public void dispose()
	{
		dataProvider.removePropertyChangeListener(refreshPropertyChangedListener);
	}
	
	/**
	 * The refresh is passed to the display's UI thread with asyncExec. Disposal is checked again
	 * inside the runnable because the table may be disposed between scheduling and execution.
	 */
	public void refreshModel() {
		if (tasksTable != null && !tasksTable.isDisposed()) {
			Display display = tasksTable.getTable().getDisplay();
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (tasksTable != null && !tasksTable.isDisposed()) {
						refreshTasksTable();
						validateActions();
					}
				}
			});
		}
	}

	/**
	 * Recomputes the enabled state of each action from the selection. It needs
	 * initContextMenuActions to have run, because it uses every action field except addAction
	 * without a null check. For example, selecting two tasks, one keyed "try.x", sets
	 * tryRunSelected, which disables Edit, Run Now, Try Now and Suspend/Resume, while Delete
	 * follows its own rules.
	 */
	private void validateActions() {
		final Button suspendResumeButton = suspendResumeAction.getButton();
		boolean isGlobalView = mode == TaskCompositeMode.globalview;
		
		PortletConfig<?> portletConfig = dataProvider.getPortletConfig();

		// True when there is no portlet config or the config carries a session reference; Add is
		// also allowed in global view without one.
		boolean hasSessionReference = (portletConfig == null || portletConfig.getSessionReference() != null);

		// check if try tasks are selected
		boolean tryRunSelected = false;
		List<TaskRecord> selectedTasks = tasksTable.getSelectedItems();
		for(TaskRecord jobRecord : selectedTasks) {
			if(jobRecord.getKeyId().startsWith("try.")) {
				tryRunSelected = true;
				break;
			}
		}

		boolean containsConfiguredTasks = false;

		// Must run before the Run Now, Try Now and Stop rules below, which read the refreshed
		// running list.
		updateSelectedRunningSchedules();
		
		tasksTable.setEnabled(isEnabled && isEditable);
		refreshAction.setEnabled(isEnabled && isEditable);

		if (addAction!=null) {
			addAction.setEnabled((hasSessionReference || isGlobalView) && isEnabled && isEditable);
		}

		editAction.setEnabled(!tryRunSelected && isEnabled && isEditable
				&& selectedTasks.size() == 1 && isEditable());

		boolean deleteActionHandled = false;
		// A null entry, or a selected task whose system profile id equals the fixed string checked
		// below, disables Delete outright and skips the general Delete rule.
		for(TaskIdentifier taskReference : selectedTasks) {
			if (taskReference==null) {
				deleteAction.setEnabled(false);
				deleteActionHandled = true;
				break;
			}
			
			if ("dynaTrace Self-Monitoring".equals(taskReference.getSystemProfileId())) {
				deleteAction.setEnabled(false);
				deleteActionHandled = true;
				break;
			}
		}
		if(!deleteActionHandled) {
			deleteAction.setEnabled(isEnabled && isEditable && selectedTasks.size() > 0 && isDeleteable());
		}
		

		runNowAction.setEnabled(!containsConfiguredTasks && !tryRunSelected && isEnabled && isEditable
				&& selectedTasks.size() > 0
				&& runningSelectedSchedules.isEmpty() && isManuallyRunnable());

		tryNowAction.setEnabled(!tryRunSelected && isEnabled && isEditable
				&& selectedTasks.size() > 0
				&& runningSelectedSchedules.isEmpty() && isManuallyRunnable());

		suspendResumeAction.setEnabled(!containsConfiguredTasks && !tryRunSelected && isEnabled && isEditable
				&& selectedTasks.size() > 0
				&& selectionContainsImmutableSchedules());

		stopAction.setEnabled(isEnabled && isEditable && selectedTasks.size() > 0
				&& !runningSelectedSchedules.isEmpty());

		// The Suspend/Resume label and icon follow only the first selected task: if it is paused
		// both show Resume, otherwise Suspend. The button text is set separately because it may be
		// null before a button is attached.
		if (selectedTasks.size() > 0) {
			if (selectedTasks.get(0).isPaused()) {
				if (suspendResumeButton != null) {
					suspendResumeButton.setText("Resume ");
				}
				suspendResumeAction.setText("Resume ");
				suspendResumeAction.setImageDescriptor(ImageManager.instance().getImageDescriptor("resume.gif"));
			} else {
				if (suspendResumeButton != null) {
					suspendResumeButton.setText("Suspend ");
				}
				suspendResumeAction.setText("Suspend ");
				suspendResumeAction.setImageDescriptor(ImageManager.instance().getImageDescriptor("suspend.gif"));
			}

		}
	}

	private boolean isDeleteable() {
		return selectionContainsImmutableSchedules();
	}

	private boolean isEditable() {
		return selectionContainsImmutableSchedules();
	}
	
	private boolean isManuallyRunnable() {
		return selectionContainsImmutableSchedules();
	}
	
	/**
	 * Returns false as soon as any selected task's executor id is in
	 * ClientConstants.immutbleTasks, and true otherwise, including for an empty selection. Delete,
	 * Edit, Run Now, Try Now and Suspend/Resume all use this check.
	 */
	private boolean selectionContainsImmutableSchedules() {
		List<TaskRecord> selectedTasks = tasksTable.getSelectedItems();
		for (TaskRecord taskRecord : selectedTasks) {
			if ( ClientConstants.immutbleTasks.contains(taskRecord.getExecutorId())) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * A null reference-check result means nothing needs confirming and deletion goes ahead. A
	 * non-null result is shown as a yes/no question, and false is returned only when the user
	 * declines.
	 */
	private boolean confirmMeasureDeletion(List<TaskRecord> selectedTasks) {
		String performReferenceCheckResult = dataProvider.performReferenceCheck(selectedTasks);
		if (performReferenceCheckResult!=null && !MessageDialog.openQuestion(taskContent.getShell(),
				"Confirm measure deletion", performReferenceCheckResult)) {
			return false;
		} else {
			return true;
		}
	}

	private void updateSelectedRunningSchedules() {
		List<TaskRecord> selectedTasks = tasksTable.getSelectedItems();
		runningSelectedSchedules.clear();

		for (TaskRecord jobRecord : selectedTasks) {
			if (jobRecord.getExecutionStatus() == TaskRecord.ExecutionStatus.running) {
				runningSelectedSchedules.add(jobRecord);
			}
		}
	}

	private void initContextMenuActions(String refreshActionText) {
		editAction = new EditTaskAction();
		copyAction = new CopyTaskAction();
		pasteAction = new PasteTaskAction();
		addAction = new AddTaskAction();
		deleteAction = new DeleteTaskAction();
		refreshAction = new RefreshAction(refreshActionText);
		runNowAction = new RunNowAction();
		tryNowAction = new TryNowAction();
		suspendResumeAction = new SuspendResumeAction();
		stopAction = new StopTaskAction();
	}

	/**
	 * Returns a new list holding the current selection, so callers can keep it while the table
	 * selection changes.
	 */
	public List<TaskRecord> selectedTasks() {
		List<TaskRecord> tasks = new ArrayList<TaskRecord>();
		tasks.addAll(tasksTable.getSelectedItems());
		return tasks;
	}

	public EditTaskAction getEditTaskAction() {
		return editAction;
	}

	public CopyTaskAction getCopyAction() {
		return copyAction;
	}

	public PasteTaskAction getPasteAction() {
		return pasteAction;
	}

	public AddTaskAction getAddTaskAction() {
		return addAction;
	}

	public DeleteTaskAction getDeleteTaskAction() {
		return deleteAction;
	}

	public RefreshAction getRefreshTasksAction() {
		return refreshAction;
	}

	public RunNowAction getRunNowTaskAction() {
		return runNowAction;
	}
	
	public TryNowAction getTryNowTaskAction() {
		return tryNowAction;
	}

	public SuspendResumeAction getSuspendResumeTaskAction() {
		return suspendResumeAction;
	}

	public StopTaskAction getStopTaskAction() {
		return stopAction;
	}

	/**
	 * Returns null when the table is missing or disposed; otherwise the details action is built
	 * for the first selected item and its enabled state is checked against that item.
	 */
	public AbstractAction createDetailsAction() {
		if (tasksTable != null && !tasksTable.isDisposed()) {
			Object selection = tasksTable.getSelectedFirstItem();
			AbstractAction action = PortletsActivator.getActionService().createDetailsAction(
					new TaskSummaryDetailsProvider(), selection, getTableConfiguration());
			action.checkEnabledState(selection);
			return action;
		}
		
		return null;
	}

	/**
	 * Requires no permissions (empty array), unlike the other actions, and runs only when enabled
	 * with at least one row selected. It then passes this composite to the shared copy action.
	 */
	public class CopyTaskAction extends ScheduleSecureAction {

		public CopyTaskAction() {
			super("Copy", "copy.gif", new Permission[0]);
		}

		public void privateRun() {
			if (isEnabled() && tasksTable.getSelectionCount() > 0) {
				AbstractAction action = PortletsActivator.getActionService().getCopyAction();
				action.setEnabled(true);
				action.copyToClipboardHackFor31(TaskComposite.this);
			}
		}

		@Override
		public void privateSetEnabled(boolean enabled) {
			super.privateSetEnabled(enabled);
		}

		public Button getButton() {
			return button;
		}
	}

	/**
	 * Enables the shared paste action and runs it; the paste itself comes back through the paste
	 * method of this composite, or of the viewer when there is one.
	 */
	public class PasteTaskAction extends ScheduleSecureAction {

		public PasteTaskAction() {
			super("Paste", "paste.gif", new Permission[] { Permission.WriteTasksMonitors });
		}

		public void privateRun() {
			if (isEnabled()) {
				AbstractAction action = PortletsActivator.getActionService().getPasteAction();
				action.setEnabled(true);
				action.run();
			}
		}

		@Override
		public void privateSetEnabled(boolean enabled) {
			super.privateSetEnabled(enabled);
		}

		public Button getButton() {
			return button;
		}
	}

	public class EditTaskAction extends ScheduleSecureAction {

		public EditTaskAction() {
			super("Edit...", "edit.gif", new Permission[] { Permission.WriteTasksMonitors });
		}

		/**
		 * Edits only the first selected task, even when several are selected, and then asks the
		 * provider to refresh its model.
		 */
		public void privateRun() {
			if (isEnabled()) {
				if (tasksTable.getSelectionCount() > 0) {
					dataProvider.editTask((TaskIdentifier)tasksTable.getSelectedFirstItem());
					dataProvider.refreshTasksModel();
				}
			}
		}

		@Override
		public void privateSetEnabled(boolean enabled) {
			// The attached button, when there is one and it is not disposed, is kept in step with
			// the action's enabled state.
			super.privateSetEnabled(enabled);
			
			if (button != null && !button.isDisposed()) {
				button.setEnabled(isEnabled());
			}
		}

		public Button getButton() {
			return button;
		}
	}

	public class AddTaskAction extends ScheduleSecureAction {

		public AddTaskAction() {
			super("Add...", "add.gif", new Permission[] { Permission.WriteTasksMonitors });
		}

		/**
		 * The model is refreshed before the added task is looked up by key id, so the new row can
		 * be found and selected. A null result, such as a cancelled add, stops after the refresh.
		 */
		public void privateRun() {
			TaskScheduleReference<?, ?> addedTask = dataProvider.addTask();
			dataProvider.refreshTasksModel();
			if (addedTask == null) {
				return;
			}
			
			List<TaskRecord> schedules = ((FullFeaturedDataModel<TaskRecord>) dataProvider.getDataModel()).getData();
			for(TaskRecord jobRecord : schedules) {
				if (addedTask.getKeyId().equals(jobRecord.getKeyId())) {
					tasksTable.setSelection(jobRecord);
					break;
				}
			}
		}

		@Override
		public void privateSetEnabled(boolean enabled) {
			super.privateSetEnabled(enabled);
			
			if (button != null && !button.isDisposed()) {
				button.setEnabled(isEnabled());
			}
		}

		public Button getButton() {
			return button;
		}
	}

	public class DeleteTaskAction extends ScheduleSecureAction {

		public DeleteTaskAction() {
			super("Delete", "delete.gif", new Permission[] { Permission.WriteTasksMonitors });
		}

		/**
		 * The general confirmation is asked only when a viewer is present. If running tasks are
		 * selected, a second dialog offers stop-and-delete, plain delete or cancel (default button
		 * index 2). Deletion also waits for confirmMeasureDeletion.
		 */
		public void privateRun() {
			if (viewer != null) {
				boolean userConfirmed = MessageDialog.openQuestion(taskContent.getShell(), "Delete",
						"Do you really want to delete the selected Tasks / Monitors?");
				if (!userConfirmed) {
					return;
				}
			}
			
			boolean stopAndDelete = false;
			// Refreshed here rather than trusted from the last validateActions, so the prompt
			// reflects the running state at click time.
			updateSelectedRunningSchedules();
			ArrayList<TaskRecord> runningSelectedTasks = new ArrayList<TaskRecord>();
			
			if (!runningSelectedSchedules.isEmpty()) {
				MessageDialog dialog = new MessageDialog(taskContent.getShell(), "Delete", null,
						"Deleting a scheduled task does not stop a currently running or paused task.\nPlease note that a task will be killed, if it can not be stopped gracefully. This might leave some open handles.\nDo you want to stop the running task?",
						MessageDialog.INFORMATION, new String[] { "Stop && Delete", "Delete", IDialogConstants.CANCEL_LABEL }, 2);

				int result = dialog.open();
				// "Stop && Delete" (0) stops and deletes, "Delete" (1) continues with a plain
				// delete; any other result, including closing the dialog, cancels.
				if (result == 0) {
					// yes, stop & delete
					stopAndDelete = true;
					// Copied into a local list so the later stop call uses the tasks captured when
					// the user answered, not the shared field, which other refills overwrite.
					for (TaskRecord jobRecord : runningSelectedSchedules) {
						runningSelectedTasks.add(jobRecord);
					}
				} else if (result != 1) {
					//first refresh model in case a scheduled job state has changed...
					dataProvider.refreshTasksModel();
					// cancel delete
					return;
				}
			}

			// The tasks are deleted before any stop request is sent, and the selection is cleared
			// before the model refresh so no deleted rows stay selected.
			if (confirmMeasureDeletion(selectedTasks())) {
				dataProvider.deleteTasks(selectedTasks());
				if (stopAndDelete) {
					dataProvider.stopTasks(runningSelectedTasks);
				}
				deselectAll();
				dataProvider.refreshTasksModel();
			}
		}

		@Override
		public void privateSetEnabled(boolean enabled) {
			super.privateSetEnabled(enabled);
			
			if (button != null && !button.isDisposed()) {
				button.setEnabled(isEnabled());
			}
		}

		public Button getButton() {
			return button;
		}
	}

	public class RunNowAction extends ScheduleSecureAction {

		public RunNowAction() {
			super("Run Now", "run.gif", new Permission[] { Permission.WriteTasksMonitors });
		}

		/**
		 * Runs every selected task; Run Now is enabled only while none of them is running, and
		 * only when no try-task is selected.
		 */
		public void privateRun() {
			dataProvider.runTasksNow(selectedTasks());
			dataProvider.refreshTasksModel();
		}

		@Override
		public void privateSetEnabled(boolean enabled) {
			super.privateSetEnabled(enabled);
			
			if (button != null && !button.isDisposed()) {
				button.setEnabled(isEnabled());
			}
		}

		public Button getButton() {
			return button;
		}
	}

	
	public class TryNowAction extends ScheduleSecureAction {

		public TryNowAction() {
			super("Try Now", "run.gif", new Permission[] { Permission.WriteTasksMonitors });
		}

		/**
		 * Same selection rules as Run Now except that try-tasks are not excluded here; the
		 * provider decides what a try run does.
		 */
		public void privateRun() {
			dataProvider.tryTasksNow(selectedTasks());
			dataProvider.refreshTasksModel();
		}

		@Override
		public void privateSetEnabled(boolean enabled) {
			super.privateSetEnabled(enabled);
			
			if (button != null && !button.isDisposed()) {
				button.setEnabled(isEnabled());
			}
		}

		public Button getButton() {
			return button;
		}
	}

	public class SuspendResumeAction extends ScheduleSecureAction {

		public SuspendResumeAction() {
			super("Resume", "resume.gif", new Permission[] { Permission.WriteTasksMonitors });
		}

		/**
		 * The direction comes from the first selected task and applies to all: if it is paused,
		 * false is passed (resume); otherwise true (suspend). A mixed selection therefore follows
		 * the first row.
		 */
		public void privateRun() {
			if(tasksTable.getSelectionCount() > 0) {
				boolean suspend = false;
				// check state of first job record:
				suspend = tasksTable.getSelectedItems().get(0).isPaused();
				dataProvider.suspendResumeTasks(selectedTasks(), !suspend);
				dataProvider.refreshTasksModel();
			}
		}

		@Override
		public void privateSetEnabled(boolean enabled) {
			super.privateSetEnabled(enabled);
			
			if (button != null && !button.isDisposed()) {
				button.setEnabled(isEnabled());
			}
		}

		public Button getButton() {
			return button;
		}
	}
	
	public class StopTaskAction extends ScheduleSecureAction {

		public StopTaskAction() {
			super("Stop", "error.gif", new Permission[] { Permission.WriteTasksMonitors });
		}

		/**
		 * Nothing is stopped unless the user confirms the warning that a task may be killed; after
		 * stopping, the provider refreshes its model.
		 */
		public void privateRun() {
			boolean userConfirmed = MessageDialog.openConfirm(taskContent.getShell(), "SchedulerKillTask", "Please note that a task will be killed, if it can not be stopped gracefully. This might leave some open handles.");
			if (!userConfirmed) {
				return;
			}
			
			dataProvider.stopTasks(selectedTasks());
			dataProvider.refreshTasksModel();
		}

		@Override
		public void privateSetEnabled(boolean enabled) {
			super.privateSetEnabled(enabled);
			
			if (button != null && !button.isDisposed()) {
				button.setEnabled(isEnabled());
			}
		}

		public Button getButton() {
			return button;
		}
	}

	public class RefreshAction extends ScheduleSecureAction {
		public RefreshAction(String text) {
			super(text, "refresh_agents.gif", new Permission[] { Permission.WriteTasksMonitors });
		}

		/**
		 * Refreshing the provider fires its model change, which reaches this composite through
		 * refreshModel.
		 */
		public void privateRun() {
			dataProvider.refreshTasksModel();
		}

		@Override
		public void privateSetEnabled(boolean enabled) {
			super.privateSetEnabled(enabled);
			
			if (button != null && !button.isDisposed()) {
				button.setEnabled(isEnabled());
			}
		}

		public Button getButton() {
			return button;
		}
	}

	/**
	 * Base for all task actions. It passes null session references to the superclass and overrides
	 * getSessionReferences, so permission checks use the profiles of the rows selected at check
	 * time. The image name is kept so a button attached later gets the same icon.
	 */
	public class ScheduleSecureAction extends SystemSecureAction implements ButtonBarAction {

		protected String image = null;
		protected Button button = null;
		protected boolean active = true;

		protected ScheduleSecureAction(String text, String image, Permission[] requiredPermissions) {
			super(dataProvider, requiredPermissions, (SessionReference[]) null);
			
			this.image = image;
			setText(text);
			setImageDescriptor(ImageManager.instance().getImageDescriptor(image));
			// Each subclass gets its class name as id, so the actions stay distinct in menus and
			// button bars.
			setId(getClass().getName());
		}

		@Override
		protected SessionReference[] getSessionReferences() {
			return getSessionReferencesArray();
		}

		/**
		 * Expects a non-null button, which is dereferenced at once. The button copies the action's
		 * current enabled state, visibility and icon, and both plain and default selection run the
		 * action.
		 */
		@Override
		public void setButtonControl(Button button) {
			this.button = button;
			this.button.setEnabled(isEnabled());
			this.button.setVisible(active);
			this.button.setImage(ImageManager.instance().getImage(image));

			this.button.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ScheduleSecureAction.this.run();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					this.widgetSelected(e);
				}
			});
		}

		@Override
		public Button getButtonControl() {
			return button;
		}

		@Override
		public String getImageName() {
			return image;
		}

		/**
		 * Visibility is stored even without a button so that setButtonControl applies it when one
		 * is attached.
		 */
		@Override
		public void setActive(boolean active) {
			this.active = active;

			if (button != null && !button.isDisposed()) {
				button.setVisible(active);
			}
		}

		@Override
		public boolean isActive() {
			return active;
		}
	}

	public VirtualTableComponent<TaskRecord> getTasksTable() {
		return tasksTable;
	}

	/**
	 * With no provider, or a TaskCompositeDataProviderInterface one, a single configuration is
	 * created on first use and reused. Any other provider must return a SchedulesDataModelConfig,
	 * and its schedules table config is used.
	 */
	public ScheduledTaskAndMonitorsTableConfig getTableConfiguration() {
		if(dataProvider==null || dataProvider instanceof TaskCompositeDataProviderInterface)
		{
			if (tasksTableConfiguration == null)
				tasksTableConfiguration = new ScheduledTaskAndMonitorsTableConfig();
			
			return tasksTableConfiguration; 
		}
		else
		{
			SchedulesDataModelConfig config = (SchedulesDataModelConfig) (dataProvider).getDataModelConfig(); 
			return  config.getSchedulesTableConfig();
		}
		
	}

	/**
	 * With a viewer, copy needs the viewer's consent and a non-empty selection; without one, a
	 * non-empty selection is enough.
	 */
	@Override
	public boolean isCopyOptionEnabled() {
		boolean result = false;
		if (viewer != null) {
			result = ((CopySupportingInterface)viewer).isCopyOptionEnabled() && tasksTable.getSelectionCount() != 0;
		} else {
			result = tasksTable.getSelectionCount() != 0;
		}
		return result;
	}

	/**
	 * Without a viewer, paste is always offered; the provider decides at paste time what it
	 * accepts.
	 */
	@Override
	public boolean isPasteOptionEnabled() {
		if (viewer != null) {
			return ((PasteSupportingInterface)viewer).isPasteOptionEnabled();
		}
		return true;
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
		if (viewer != null) {
			((CopySupportingInterface)viewer).provideCopyDataSet(clipboardFeeder);
		} else {
			List<TaskRecord> selectedItems = tasksTable.getSelectedItems();
			if (selectedItems != null && !selectedItems.isEmpty()) {
				ArrayList<TaskScheduleReference<?, ?>> schedules = new ArrayList<TaskScheduleReference<?, ?>>(selectedItems.size());
				for (TaskRecord taskRecord : selectedItems) {
					TaskScheduleReference<?, ?> taskSchedule = dataProvider.getTaskSchedule(taskRecord);
					if (taskSchedule == null) {
						continue;
					}
					schedules.add(taskSchedule);
				}
				
				((TaskCompositeDataProviderInterface)dataProvider).provideCopyDataSet(clipboardFeeder, schedules);
			}
		}
	}

	@Override
	public Transfer[] getSupportedCopyTransfers() {
		Transfer[] transfers = null;
		if (viewer != null) {
			transfers = ((CopySupportingInterface)viewer).getSupportedCopyTransfers();
		} else {
			transfers = ((TaskCompositeDataProviderInterface)dataProvider).getSupportedCopyTransfers();
		}
		return transfers;
	}

	@Override
	public Transfer[] getSupportedPasteTransfers() {
		Transfer[] transfers = null;
		if (viewer != null) {
			transfers = ((PasteSupportingInterface)viewer).getSupportedPasteTransfers();
		} else {
			transfers = ((TaskCompositeDataProviderInterface)dataProvider).getSupportedPasteTransfers();
		}
		return transfers;
	}

	@Override
	public void paste(ClipboardAccessor clipboardAccessor) {
		if (viewer != null) {
			((PasteSupportingInterface)viewer).paste(clipboardAccessor);
		} else {
			((TaskCompositeDataProviderInterface)dataProvider).paste(clipboardAccessor);
		}
	}

	public PermissionChecker getPermissionChecker() {
		return getSystemPermissionChecker();
	}
	
	/**
	 * Permission checks are resolved against the data provider, which is also the source passed to
	 * every ScheduleSecureAction.
	 */
	public SystemPermissionChecker getSystemPermissionChecker() {
		return SecurityUtils.getSystemPermissionChecker(dataProvider);
	}

	@Override
	public SessionReference[] getSessionReferences() {
		SessionReference[] sessionReferences = null;
		if (viewer != null) {
			sessionReferences = ((PasteSupportingInterface)viewer).getSessionReferences();
		} else {
			TaskCompositeDataProviderInterface taskCompositeDataProviderInterface = (TaskCompositeDataProviderInterface)dataProvider;
			if (taskCompositeDataProviderInterface == null) return new SessionReference[0];
			PortletConfig<?> portletConfig = taskCompositeDataProviderInterface.getPortletConfig();
			if (portletConfig == null) return new SessionReference[0];
			sessionReferences = portletConfig.getSessionReferences();
		}
		return sessionReferences;
	}
	
	/**
	 * Safe to call before the content is created; it does nothing while the table is null.
	 */
	public void deselectAll() {
		if (tasksTable != null) {
			tasksTable.deselectAllItems();
		}
	}

}
