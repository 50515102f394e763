/*
 * Shows a dialog in which the user picks a task or monitor type from a sortable virtual table, and
 * on confirmation turns that choice into a new TaskSchedule wrapped in a TaskScheduleReference. In
 * monitor mode the constructor fills the shared availableTasksModel at once from plugin
 * preferences. In the other modes it asks the job center for executor records in a background job,
 * and its reply handler merges in task plugin roles and refreshes the table. initContent builds
 * the table and shows either the data or a disabled "Loading..." row. The selection listener keeps
 * selectedTaskType current, and okPressed builds the schedule from it, possibly after a second
 * server round trip. The static openers run the dialog and either pass the result on to the edit
 * dialog or return a cloned plugin config.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.core.plugin.TaskPluginScheduleConfig;
import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.scheduling.api.ExecutorRecord;
import com.dynatrace.diagnostics.scheduling.api.GenericTaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskTypeChooserInterface;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.sdk.PluginSchedule;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableSortManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingMode;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskSchedule;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.reporting.job.ReportingTaskParams;
import com.dynatrace.diagnostics.server.shared.reporting.job.ReportingTaskSchedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 *Dialog for selecting a Task type.
 */
public class TaskTypeChooserDialog extends ConfigurationDialog {

	private static final Logger logger = Logger.getLogger(TaskTypeChooserDialog.class.getName());
	/**
	 * Default shell size is 550 x 500; initContent sets the minimum size to 550 x 460 (this height
	 * minus 40).
	 */
	private static final int SCHEDULE_DIALOG_HEIGHT = 500;
	private static final int SCHEDULE_DIALOG_WIDTH = 550;

	/**
	 * Modes this dialog is capable of running.
	 */
	public enum TaskTypeChooserMode {
		/**
		 * Only tasks are allowed to be displayed.
		 */
		tasks,
		/**
		 * Only monitors are allowed to be displayed.
		 */
		monitors,
		/**
		 * Tasks and Monitors are allowed to be displayed
		 */
		all
	}

	/**
	 * Adapts one plugin type config together with one of its roles to the chooser interface, so
	 * plugin roles can sit in the same table as server executor records; a plugin with several
	 * matching roles yields one instance per role.
	 */
	private class PluginTaskTypeChooser implements TaskTypeChooserInterface {

		private PluginTypeConfig pluginConfig = null;
		private PluginRole pluginRole = null;

		/**
		 * Both arguments must be non-null, because every accessor below dereferences one of them.
		 */
		public PluginTaskTypeChooser(PluginTypeConfig pluginConfig, PluginRole pluginRole) {
			super();
			this.pluginConfig = pluginConfig;
			this.pluginRole = pluginRole;
		}

		/**
		 * The description comes from the plugin type, so all roles of one plugin show the same
		 * description.
		 */
		public String getDescription() {
			return pluginConfig.getDescription();
		}

		public String getExecutorId() {
			// The executor follows the schedule type: tasks map to the task executor, monitors to
			// the monitor executor.
			if (getScheduleType() == TaskType.task) {
				return "TaskPluginExecutor";
			} else {
				return "MonitorPluginExecutor"; 
			}
		}

		/**
		 * Example: a role named "Collector" is labelled "Collector", while a role whose name is
		 * null or "" takes the plugin's name instead.
		 */
		public String getLabel() {
			String label = pluginRole.getName();
			if (label == null || label.length() == 0) {
				label = pluginConfig.getName(); //fallback
			}
			return label;
		}

		/**
		 * Reads the enclosing dialog's mode. Example: a role type of 6 gives 6 & 4 = 4, so it is a
		 * task in tasks or all mode; a type of 2 gives 0, so it is a monitor.
		 */
		public TaskType getScheduleType() {
			// A type with bit 4 set is a task outside monitor mode. Every other value, and every
			// role listed in monitor mode, is a monitor.
			if (mode != TaskTypeChooserMode.monitors && (pluginRole.getType() & 4) != 0) {
				return TaskType.task;
			} else {
				return TaskType.monitor;
			}
		}

		/**
		 * Builds a new memento with one child per property type config, in the collection's order.
		 * A null collection yields an empty memento; okPressed uses the result as the parameters
		 * of a generic monitor schedule.
		 */
		public MementoInterface getParameterCloneAsMemento() {
			MementoInterface parameterMemento = new GenericMemento();
			Collection<PluginPropertyTypeConfig> pluginPropertyConfigs = pluginConfig.getPluginPropertyConfigs();
			if (pluginPropertyConfigs != null) {
				for (PluginPropertyTypeConfig propertyTypeConfig : pluginPropertyConfigs) {
					parameterMemento.addChild(MementoBuilder.saveState(propertyTypeConfig));
				}
			}
			return parameterMemento;
		}

		/**
		 * Round-trips the held config through a memento into a new PluginTypeConfig rather than
		 * handing out the held reference.
		 */
		public PluginTypeConfig getClonedPluginConfig() {
			PluginTypeConfig clonedConfig = new PluginTypeConfig();
			StatefulObjectBuilder.restoreState(MementoBuilder.saveState(pluginConfig), clonedConfig);
			return clonedConfig;
		}

		public PluginRole getPluginRole() {
			return pluginRole;
		}

		/**
		 * Plugin rows always report themselves as visible to the client.
		 */
		@Override
		public boolean isClientVisible() {
			return true;
		}
	}

	//model
	private TableConfiguration<TaskTypeChooserInterface> chooserTableConfig = null;
	/**
	 * Created in initContent. The server reply handler checks it for null and disposal because the
	 * reply may arrive before the UI exists or after the dialog has closed.
	 */
	private VirtualTableComponent<TaskTypeChooserInterface> tableComponent = null;
	/**
	 * The single list behind the table, shared by the content provider, the sorter, the reply
	 * handler and the placeholder row; setData replaces its contents wholesale.
	 */
	private BaseModel<TaskTypeChooserInterface> availableTasksModel = null;
	private AvailableTasksSortComparator tableSorter = null;

	private TableViewer taskTableViewer = null;
	protected Composite dialogContent = null;

	/**
	 * Set only in okPressed, so it stays null when the dialog is cancelled; getTaskSchedule reads
	 * it.
	 */
	private TaskScheduleReference<?, ?> taskReference = null;
	/**
	 * Written by the selection listener, by initTaskTypeSelection and by okPressed; while it is
	 * null, validateAllComponents reports that a selection is missing.
	 */
	private TaskTypeChooserInterface selectedTaskType = null;

	/**
	 * Null when the dialog is opened through openSelectMonitor; only the non-monitor paths call
	 * it.
	 */
	private RemoteJobCenterInterface jobCenter = null;

	private String dialogTitle;

	private String dialogMessage;

	/**
	 * Decides where the data comes from, which column config and texts are used, and how plugin
	 * rows report their schedule type.
	 */
	private TaskTypeChooserMode mode = TaskTypeChooserMode.all;

	/**
	 * Null from openSelectMonitor. Outside monitor mode it must be non-null, because its name
	 * labels the server job; okPressed also uses it to choose the session reference.
	 */
	private ApplicationConfig applicationConfig = null;

	/**
	 * Required by the memory dump, thread dump and sampling branches of okPressed, which show an
	 * error instead of building a task when it is null.
	 */
	private SessionReference sessionReference = null;

	/**
	 * Cleared while a parameter request is pending, so the tail of okPressed builds the reference
	 * without closing the dialog; the request's reply closes it instead.
	 */
	private boolean allowWindowClose = true;

	/**Create the dialog which allows to create a task.
	 */
	private TaskTypeChooserDialog(SessionReference sessionReference,
			String dialogTitle, 
			String dialogMessage, 
			RemoteJobCenterInterface jobCenter, 
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			ApplicationConfig applicationConfig,
			TaskTypeChooserMode mode,
			boolean ignoreActiveSetting) {

		super(Client.getShell(), 67632);

		//model
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.jobCenter = jobCenter;
		this.sessionReference = sessionReference;
		this.applicationConfig = applicationConfig;
		this.mode = mode;

		availableTasksModel = new BaseModel<TaskTypeChooserInterface>();

		// Example: a loaded plugin whose roles have types 2 and 4 gives one row, since 2 & 2 != 0
		// but 4 & 2 == 0. Inactive plugins are kept only when ignoreActiveSetting is true. If
		// preferences return null, the model stays empty.
		if (mode == TaskTypeChooserMode.monitors) {
			List<PluginTypeConfig> configuredPluginConfigs = systemProfilePreferencesSet.getPluginTypeConfigs(2);
			if (configuredPluginConfigs != null) {
				ArrayList<TaskTypeChooserInterface> chooserList = new ArrayList<TaskTypeChooserInterface>();
				for (PluginTypeConfig config : configuredPluginConfigs) {
					if (config.isExtensionLoaded() && (ignoreActiveSetting || config.isActive())) {
						for (PluginRole role : config.getPluginRoles()) {
							if (((role.getType() & 2) != 0) && role.isExtensionLoaded()) {
								chooserList.add(new PluginTaskTypeChooser(config, role));
							}
						}
					}
				}
				availableTasksModel.setData(chooserList);
			}

		} else {
			// Outside monitor mode the list comes from the server; this listener receives the
			// reply of the job scheduled below.
			@SuppressWarnings("unchecked")
			final CallListener<Collection<ExecutorRecord>> callListener = new UiSynchedCallListener<Collection<ExecutorRecord>>() {

				@Override
				protected void handleReturnValueInUI(Collection<ExecutorRecord> returnValue) {
					// On a null reply the model is left unchanged, so a table built earlier keeps
					// its disabled "Loading..." row.
					if (returnValue == null)
						return;

					// Copying into a new ArrayList gives a mutable list, which the iterator below
					// needs to remove entries; it also replaces the placeholder row.
					availableTasksModel.setData(new ArrayList<TaskTypeChooserInterface>(returnValue));

					// Drops invisible records and the listed executor ids. The plugin executors
					// are not shown as single records; they come back below as one row per plugin
					// role.
					Iterator<TaskTypeChooserInterface> modelIterator = availableTasksModel.getData().iterator();
					while (modelIterator.hasNext()) {
						TaskTypeChooserInterface element = modelIterator.next();
						if (!element.isClientVisible() ||
								element.getExecutorId().equals("MonitorPluginExecutor") ||
								element.getExecutorId().equals("RepoMigrationTask") ||
								element.getExecutorId().equals("RepoDeletionTask") ||
								element.getExecutorId().equals("TaskPluginExecutor")
								) {
							modelIterator.remove();
						}
					}

					// Task plugins are appended after the server records. Unlike the monitor
					// branch, this always requires the plugin to be active and checks the role
					// type's 4 bit.
					List<PluginTypeConfig> configuredPluginConfigs = systemProfilePreferencesSet.getPluginTypeConfigs(4);
					if (configuredPluginConfigs != null) {
						ArrayList<TaskTypeChooserInterface> chooserList = new ArrayList<TaskTypeChooserInterface>();
						for (PluginTypeConfig config : configuredPluginConfigs) {
							if (config.isExtensionLoaded() && config.isActive()) {
								for (PluginRole role : config.getPluginRoles()) {
									if (((role.getType() & 4) != 0) && role.isExtensionLoaded()) {
										chooserList.add(new PluginTaskTypeChooser(config, role));
									}
								}
							}
						}
						availableTasksModel.getData().addAll(chooserList);
					}


					// If the UI does not exist yet, only the model is updated, and initContent
					// later shows it through its non-placeholder branch; if the dialog was already
					// closed, nothing is touched.
					if (taskTableViewer != null && tableComponent != null && !tableComponent.isDisposed()) {
						taskTableViewer.setInput(availableTasksModel);
						tableComponent.getTable().setEnabled(true);

						// Picks row 0 and adopts it as the selection, so the validation that
						// follows can clear the prompt.
						initTaskTypeSelection();

						tableComponent.setFocus();

						validateAllComponents();
					}
				}

			};

			// Job labelled with the application name; the raw cast turns the job center's return
			// value into the expected collection of executor records.
			AsyncCallJob<Collection<ExecutorRecord>> job = new AsyncCallJob<Collection<ExecutorRecord>>(applicationConfig.getName(), "Requesting available tasks", callListener) {

				@Override
				protected Collection<ExecutorRecord> execute(IProgressMonitor progressMonitor) {
					return (Collection) jobCenter.getAvailableTasks(null, 1);
				}
			};
			// Scheduled once per dialog; its result reaches the UI only through callListener.
			job.scheduleServerCallJob();

		}

	}

	/**
	 * The prompt text follows the mode; once a type is selected, null is passed instead of a
	 * message.
	 */
	@Override
	public void validateAllComponents() {

		if (selectedTaskType == null)
			setValidInput(mode == TaskTypeChooserMode.monitors ? "Please select a Monitor." : "Please select a Task.");
		else
			setValidInput(null);
	}

	/**
	 * Selects the first row in the current (sorted) order and adopts its data when its schedule
	 * type is task or monitor. Any Throwable is swallowed, leaving selectedTaskType unchanged.
	 */
	private void initTaskTypeSelection() {
		try {
			Table table = taskTableViewer.getTable();
			// With an empty table nothing is selected and selectedTaskType stays null, so
			// validation keeps showing the prompt.
			if(table.getItemCount() > 0){
				table.setSelection(0); //select the first item of the table
				TableItem selection = table.getSelection()[0];
				if(selection != null && selection.getData() != null) {
					if(((TaskTypeChooserInterface)selection.getData()).getScheduleType() == TaskTypeChooserInterface.TaskType.task)
						selectedTaskType = (TaskTypeChooserInterface)table.getSelection()[0].getData();
					else if(((TaskTypeChooserInterface)selection.getData()).getScheduleType() == TaskTypeChooserInterface.TaskType.monitor) {
						PluginTaskTypeChooser chooser = (PluginTaskTypeChooser)table.getSelection()[0].getData();
						selectedTaskType = chooser;
					}
				}
			}
		}catch(Throwable t) {}
	}

	protected void initContent(Composite parent) {
		// Minimum 550 x 460, slightly smaller than the 550 x 500 default size.
		getShell().setMinimumSize(SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT - 40);

		dialogContent = parent;

		Group taskTypeGroup = new Group(parent, 16);
		taskTypeGroup.setText(mode == TaskTypeChooserMode.monitors ? "Monitor Type" : "Task Type");
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 8;
		taskTypeGroup.setLayout(layout);
		taskTypeGroup.setLayoutData(new GridData(GridData.FILL_BOTH));



		// The sorter and the label provider both read chooserTableConfig, so it has to be assigned
		// before createTable and enableSorting run.
		if (mode == TaskTypeChooserMode.monitors) {
			chooserTableConfig = new AvailableMonitorsTableConfig();			
		} else {
			chooserTableConfig = new AvailableTasksTableConfig();
		}
		// The content provider ignores its input object and reads availableTasksModel directly, so
		// setInput mainly triggers a refresh.
		tableComponent = new VirtualTableComponent<TaskTypeChooserInterface>(taskTypeGroup, 68356, new AvailableTasksContentProvider(), new AvailableTasksLabelProvider()); 
		tableComponent.createTable(chooserTableConfig);
		tableSorter = new AvailableTasksSortComparator();
		tableComponent.enableSorting(tableSorter);

		taskTableViewer = tableComponent.getTableViewer();

		// Keeps selectedTaskType in step with the viewer. On an empty selection getFirstElement
		// returns null, so the field becomes null and validation shows the prompt again; a failed
		// cast also resets the field to null.
		taskTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				if (((TableViewer)event.getSource()).getTable().getSelection() == null) {
					selectedTaskType = null;
					return;
				}

				if ((StructuredSelection)event.getSelection() == null) {
					selectedTaskType = null;
					return;
				}

				try {
					selectedTaskType = (TaskTypeChooserInterface) ((StructuredSelection)event.getSelection()).getFirstElement();
					validateAllComponents();
				} catch(Exception ex) {
					selectedTaskType = null;
				}

			}
		});

		// A double-click runs the same path as the OK button.
		taskTableViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				okPressed();
			}
		});

		// Spans both columns of the two-column group, with a 150-pixel height hint, and grows in
		// both directions.
		GridData availableTasksTableLayoutData = new GridData(GridData.FILL_BOTH);  
		availableTasksTableLayoutData.grabExcessVerticalSpace = true;
		availableTasksTableLayoutData.grabExcessHorizontalSpace = true;
		availableTasksTableLayoutData.heightHint = 150;
		availableTasksTableLayoutData.horizontalSpan = 2;

		tableComponent.getTable().setLayoutData(availableTasksTableLayoutData);

		// The dialog title area shows the message text, while getTitleText supplies dialogTitle.
		this.setTitle(dialogMessage);
		if (mode != TaskTypeChooserMode.monitors)
			setHintBoxText("Select a Task type.");
		else
			setHintBoxText("Select a Monitor type.");


		// Applies the sorter's initial ordering before any input is set.
		tableSorter.sort(0, 2);

		// Outside monitor mode an empty model means the server reply has not arrived yet. A disabled
		// placeholder row is shown until the reply handler replaces the data and re-enables the table.
		if (availableTasksModel.size() == 0 && mode != TaskTypeChooserMode.monitors) {
			// The placeholder is a real entry in the model; the server reply's setData replaces it
			// and re-enables the table.
			availableTasksModel.getData().add(new ExecutorRecord(null, "Loading...", "", 0, true));
			taskTableViewer.setInput(availableTasksModel);
			tableComponent.getTable().setEnabled(false);
		} else {
			// Reached in monitor mode, or when the server reply already filled the model before
			// the UI was built.
			taskTableViewer.setInput(availableTasksModel);

			initTaskTypeSelection(); 
		}

		validateAllComponents();
	}

	/**
	 * Keeps the virtual table's row count equal to the model size; does nothing before initContent
	 * has created the table.
	 */
	public void modelDataChanged() {
		if (tableComponent != null)
			tableComponent.setItemCount(availableTasksModel.getData().size(), false);
	}

	/**
	 * The menu is emptied on every show, leaving the "additions" separator as the point where
	 * contributions are added; it is attached to the viewer's control and also returned.
	 */
	public MenuManager createContextMenu(TableViewer tableViewer) {

		MenuManager contextMenuManager = new MenuManager();
		contextMenuManager.setRemoveAllWhenShown(true);

		contextMenuManager.add(new Separator("additions"));

		tableViewer.getControl().setMenu(contextMenuManager.createContextMenu(tableViewer.getControl()));

		return contextMenuManager;
	}

	/**
	 * Runs once the buttons exist. SWT does not fire selection events for a programmatic
	 * setSelection, so selectedTaskType is not updated here; initTaskTypeSelection does that.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		taskTableViewer.getTable().setSelection(0);
		taskTableViewer.getTable().forceFocus();

		//get indirectly notified on all field changes
		validateAllComponents();
	}

	/**
	 * 
	 * @param jobCenter task will be created here
	 * @param applicationConfig 
	 * @param sessionReference
	 * @param communicationManager
	 * @param systemPreferencesSet
	 * @param chooserMode dialog mode
	 * @return the created tasks
	 */
	public static TaskScheduleReference<?,?> openSelectTaskType(RemoteJobCenterInterface jobCenter, 
			ApplicationConfig applicationConfig,  
			SessionReference sessionReference, 
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemPreferencesSet,
			TaskTypeChooserMode chooserMode) {

		String dialogTitle = chooserMode == TaskTypeChooserMode.monitors ? "Monitor Type Chooser" : "Task Type Chooser";
		String dialogMessage = chooserMode == TaskTypeChooserMode.monitors ? "Select Collector and Monitor Type" : "Select Task Type";
		// ignoreActiveSetting is false here, so inactive monitor plugins are hidden.
		TaskTypeChooserDialog chooserDialog = new TaskTypeChooserDialog(sessionReference, dialogTitle, dialogMessage, jobCenter, systemPreferencesSet, applicationConfig, chooserMode, false);

		// JFace returns 0 for OK; cancel or closing the window yields any other code and makes
		// this return null.
		if (chooserDialog.open() != 0)
			return null;
		else {

			// The reference built in okPressed goes to the edit dialog, and whatever that dialog
			// returns is passed back to the caller.
			if (chooserMode == TaskTypeChooserMode.monitors) {
				return TaskAndMonitorEditDialog.openModifyMonitorSchedule(jobCenter, communicationManager, systemPreferencesSet, chooserDialog.getTaskSchedule(), applicationConfig, false);
			} else {	
				return TaskAndMonitorEditDialog.openModifyTaskSchedule(jobCenter, communicationManager, systemPreferencesSet, chooserDialog.getTaskSchedule(), applicationConfig, false);
			}
		}
	}

	/**
	 * Lets the user choose a monitor plugin.
	 * @param systemPreferencesSet list of plugins is read from this
	 * @param ignoreActiveSetting
	 * @return a clone of the selected {@link PluginTypeConfig}, or null if the dialog was not confirmed
	 */
	public static PluginTypeConfig openSelectMonitor(SystemProfilePreferencesSet systemPreferencesSet, 
			boolean ignoreActiveSetting) {
		String dialogTitle = "Monitor Type Chooser";
		String dialogMessage = "Select Collector and Monitor Type";
		// No session, job center or application config is given; the monitor-mode constructor path
		// never uses them.
		TaskTypeChooserDialog chooserDialog = new TaskTypeChooserDialog(null, dialogTitle, dialogMessage, null, systemPreferencesSet, null, TaskTypeChooserMode.monitors, ignoreActiveSetting);
		if (chooserDialog.open() != 0)
			return null;
		// Returns null when nothing is selected; otherwise a clone of the chosen plugin's config.
		return chooserDialog.getSelectedPluginConfig();
	}

	protected Point getDefaultShellSize() {
		return new Point(SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT);
	}

	/**
	 * The same header image is used in every mode.
	 */
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/measuresheader.gif");
	}

	@Override
	protected String getTitleText() {
		return dialogTitle;
	}

	/**
	 * @return the task schedule to create
	 */
	public TaskScheduleReference<?, ?> getTaskSchedule() {
		return taskReference;
	}

	/**
	 * @return a clone of the selected plugin config
	 */
	public PluginTypeConfig getSelectedPluginConfig() {
		// The cast holds in monitor mode, where every row is a PluginTaskTypeChooser.
		if (selectedTaskType != null) {
			return ((PluginTaskTypeChooser)selectedTaskType).getClonedPluginConfig();
		} 
		return null;
	}


	/**
	 * Creates the task schedule for the selected type.
	 */
	@Override
	public void okPressed() {

		// Built-in ids other than SessionRecorderTask get typed schedules with default parameters;
		// every other id gets a generic schedule. Either way the result is then wrapped below with
		// a time table and a name.
		TaskSchedule<?, ?> task = null;
		allowWindowClose = true;
		String executorID = selectedTaskType.getExecutorId();

		// SessionRecorderTask is excluded here so that it goes through the generic branch.
		if (ClientConstants.builtinTasks.contains(selectedTaskType.getExecutorId()) && !(selectedTaskType.getExecutorId().equals("SessionRecorderTask"))) {
			//SessionRecorder, takes the generic way now

			if (selectedTaskType.getExecutorId().equals("MemoryDumpTask")) {
				//				Empty parameters for default tasks
				if (sessionReference == null) {
					// Dump and sampling tasks need a session. Without one an error is shown and
					// the method returns, so no reference is built and the dialog stays open.
					MessageDialog.openError(Client.getShell(), "Create Task", TextUtils.merge("Creating Task of type ''{0}'' failed.", new Object[] {selectedTaskType.getExecutorId()}));
					return;
				}
				MemoryDumpTaskSchedule newTask = new MemoryDumpTaskSchedule(selectedTaskType.getExecutorId());
				// Default memory dump: persistent agent info, Total dump type, the dialog's
				// session and the fixed flags shown.
				MemoryDumpTaskParams memoryDumpTaskParams = new MemoryDumpTaskParams(new DumpTaskAgentInfo(DumpTaskAgentInfo.ScheduleMode.persistent),
						MemoryDumpType.Total, sessionReference, false, true, true);
				newTask.setParam(memoryDumpTaskParams);
				task = newTask;
			} else if (selectedTaskType.getExecutorId().equals("ThreadDumpTask")) {
				//				Empty parameters for default tasks
				if (sessionReference == null) {
					MessageDialog.openError(Client.getShell(), "Create Task", TextUtils.merge("Creating Task of type ''{0}'' failed.", new Object[] {selectedTaskType.getExecutorId()}));
					return;
				}
				ThreadDumpTaskSchedule newTask = new ThreadDumpTaskSchedule(selectedTaskType.getExecutorId());
				ThreadDumpTaskParams threadDumpTaskParams = new ThreadDumpTaskParams( new DumpTaskAgentInfo(DumpTaskAgentInfo.ScheduleMode.persistent), 
						sessionReference, false);
				newTask.setParam(threadDumpTaskParams);
				task = newTask;
			} else if (selectedTaskType.getExecutorId().equals("SamplingTask")) {
				//				Empty parameters for default tasks
				if (sessionReference == null) {
					MessageDialog.openError(Client.getShell(), "Create Task", TextUtils.merge("Creating Task of type ''{0}'' failed.", new Object[] {selectedTaskType.getExecutorId()}));
					return;
				}
				SamplingTaskSchedule newTask = new SamplingTaskSchedule(selectedTaskType.getExecutorId());
				// Sampling takes an array, here holding a single persistent agent info.
				SamplingTaskParams samplingTaskParams = new SamplingTaskParams(new DumpTaskAgentInfo[] { new DumpTaskAgentInfo(DumpTaskAgentInfo.ScheduleMode.persistent) }, 
						sessionReference, new SamplingMode(), false);
				newTask.setParam(samplingTaskParams);
				task = newTask;
			} else if (selectedTaskType.getExecutorId().equals("ReportingTask")) {
				//				Empty parameters for default tasks
				ReportingTaskSchedule newTask = new ReportingTaskSchedule(selectedTaskType.getExecutorId());
				// Reporting needs no session, so it has no null check.
				ReportingTaskParams reportingTaskParams = new ReportingTaskParams();
				newTask.setParam(reportingTaskParams);
				task = newTask;
			} else if(selectedTaskType.getExecutorId().equals("MonitorPluginExecutor")) {
				PluginSchedule newTask = new PluginSchedule("MonitorPluginExecutor");
				PluginTypeConfig clonedPluginConfig = ((PluginTaskTypeChooser) selectedTaskType).getClonedPluginConfig();
				PluginRole pluginRole = ((PluginTaskTypeChooser) selectedTaskType).getPluginRole();
				// The instance for the role is created from the clone, not from the config held in
				// preferences; the task plugin branch below does the same.
				PluginInstanceConfig instanceForMonitorRole = clonedPluginConfig.createInstanceForRole(pluginRole);

				newTask.setParam(new MonitorPluginScheduleConfig(instanceForMonitorRole));
				task = newTask;

			} else if(selectedTaskType.getExecutorId().equals("TaskPluginExecutor")) {
				PluginSchedule newTask = new PluginSchedule("TaskPluginExecutor");
				PluginTypeConfig clonedPluginConfig = ((PluginTaskTypeChooser) selectedTaskType).getClonedPluginConfig();
				PluginRole pluginRole = ((PluginTaskTypeChooser) selectedTaskType).getPluginRole();
				PluginInstanceConfig instanceForTaskRole = clonedPluginConfig.createInstanceForRole(pluginRole);

				newTask.setParam(new TaskPluginScheduleConfig(instanceForTaskRole));
				task = newTask;
			}

		} else {
			// Generic path: the executor id is stored and the parameters depend on the row's
			// schedule type.
			final GenericTaskSchedule genericTask = new GenericTaskSchedule();
			genericTask.setExecutorId(executorID);
			MementoInterface parameters = null;

			// Reads the table's current selection directly, so a row must be selected, otherwise
			// indexing [0] fails.
			Table table = taskTableViewer.getTable();
			TableItem selection = table.getSelection()[0];

			if(((TaskTypeChooserInterface)selection.getData()).getScheduleType() == TaskTypeChooserInterface.TaskType.task) {
				selectedTaskType = (ExecutorRecord)table.getSelection()[0].getData();

				if (selectedTaskType != null) {
					
					// The reply stores the server's parameters on genericTask, which taskReference
					// already holds by then, and closes through super.okPressed so this override
					// does not run again.
					CallListener<MementoInterface> callListener = new UiSynchedCallListener<MementoInterface>() {

						@Override
						protected void handleReturnValueInUI(MementoInterface returnValue) {

							if (returnValue != null) {
								genericTask.setParam(returnValue);
							}

							allowWindowClose = true;
							TaskTypeChooserDialog.super.okPressed();
						}
					};

					AsyncCallJob<MementoInterface> job = new AsyncCallJob<MementoInterface>(selectedTaskType.getLabel(), "Requesting task parameters", callListener) {

						@Override
						protected MementoInterface execute(IProgressMonitor monitor) {
							// Asks the job center for the parameter memento of the selected
							// executor id.
							return jobCenter.getPluggableParameters(null, selectedTaskType.getExecutorId());
						}
					};

					// Locks the table and both buttons until the reply arrives, so the user cannot
					// change the selection or cancel halfway through.
					allowWindowClose = false;
					tableComponent.getTable().setEnabled(false);
					okButton.setEnabled(false);
					okButton.setText("Loading parameters...");
					//extend the button size, so if it is the shortest button on the dialog, at least the text shows.
					GridData buttonData = new GridData();
					// Minimum width 250 lets the longer "Loading parameters..." text show even if
					// OK is the narrowest button.
					buttonData.minimumWidth = 250;

					okButton.setLayoutData(buttonData);
					//make window automatically relayout itself, increasing the size
					okButton.getParent().getParent().layout(true, true);
					cancelButton.setEnabled(false);
					cancelButton.setText("Loading parameters...");
					// Scheduled only after the UI is locked, so the reply cannot arrive before the
					// buttons are disabled.
					job.scheduleServerCallJob();
				}

			} else {
				// Monitor rows take their parameters locally from the plugin's property configs,
				// with no server call.
				if(((TaskTypeChooserInterface)selection.getData()).getScheduleType() == TaskTypeChooserInterface.TaskType.monitor) {
					PluginTaskTypeChooser chooser = (PluginTaskTypeChooser)table.getSelection()[0].getData();
					parameters = chooser.getParameterCloneAsMemento();
				}
			}

			// For task rows parameters is still null at this point; the pending reply sets the
			// real memento later on the same object.
			genericTask.setParam(parameters);
			task = genericTask;									
		}

		// The private schedule gets a time table with a single default entry included, in the
		// JVM's default time zone id.
		TimeTable timeTable = new TimeTable();
		TimeTableEntry entry = new TimeTableEntry();
		timeTable.addInclude(entry);
		timeTable.setTimeZone(TimeZone.getDefault().getID());
		// Example: a selected type labelled "Foo" gives the name "New Foo".
		String name = "New ";

		// If no branch produced a task, only a warning is logged; a reference named "New " with a
		// null task is still created below.
		if (task == null || selectedTaskType == null) {
			logger.warning("Task orTaskType was null");  
		}
		else {
			task.setPrivateSchedule(new ScheduleReference(timeTable));
			task.setDescription(selectedTaskType.getDescription());
			name += selectedTaskType.getLabel();
		}

		taskReference = new TaskScheduleReference(name, task);

		// A live session named after the application when a config is present, otherwise a server
		// session reference.
		if(applicationConfig != null)
			taskReference.setSessionReference(new LiveSessionReference(applicationConfig.getName()));
		else
			taskReference.setSessionReference(new ServerSessionReference());

		// False only while the parameter request started above is pending; that reply then closes
		// the dialog.
		if(allowWindowClose)
			super.okPressed();

	}


	//
	// inner classes
	//
	private class AvailableTasksSortComparator extends TableSortManager<TaskTypeChooserInterface> {

		private static final long serialVersionUID = 8289088006248694760L;

		/**
		 * Gives the sort manager the same list and column config that the table displays.
		 */
		public List<TaskTypeChooserInterface> getData() {
			return availableTasksModel.getData();
		}

		public TableConfiguration<TaskTypeChooserInterface> getTableConfiguration() {
			return chooserTableConfig;
		}
	}

	public class AvailableTasksContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		/**
		 * Returns a fresh array of the shared model on every call, whatever inputElement is;
		 * dispose and inputChanged have nothing to do.
		 */
		public Object[] getElements(Object inputElement) {
			return availableTasksModel.getData().toArray();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	public class AvailableTasksLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Each cell's text is the column's formatter applied to the value that
			// chooserTableConfig extracts for that element and column; rows have no images.
			TableColumnComponent column = chooserTableConfig.getColumnAt(columnIndex);
			Formatter formatter = column.getFormatter();

			return formatter.format(chooserTableConfig.getValueForColumn((TaskTypeChooserInterface)element, columnIndex));
		}

		public Image getImage(Object element) {
			return null;
		}
	}
}
