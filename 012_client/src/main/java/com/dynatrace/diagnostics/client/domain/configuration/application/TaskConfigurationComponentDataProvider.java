package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.communication.AsyncCallJob;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.portlets.dnd.MemoryDumpTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.SamplingTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.SelectiveMemoryDumpTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.TaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.ThreadDumpTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.scheduling.TaskComposite;
import com.dynatrace.diagnostics.portlets.scheduling.TaskCompositeDataProviderInterface;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecordFilter;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.sdk.PluginSchedule;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelSorter;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.events.InteractionRefreshEvent;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.dnd.Transfer;

public class TaskConfigurationComponentDataProvider implements TaskCompositeDataProviderInterface {

	private PropertyChangeSupport propertyChangeSupport= new PropertyChangeSupport(this);
	
	private AnalyticsDataModel<TaskRecord> dataModel= null;
	
	// needed to update the table when the schedules have changed
	private TaskComposite taskComposite= null;
	
	// the application config with the scheduleContainer
	protected ApplicationConfig applicationConfig= null;
	
	// under which session is this dashboard working? can be live or readonly test session
	protected SessionReference sessionReference= null;
	
	// the JobCenter to communicate with to query current jobs
	protected RemoteJobCenterInterface jobCenter= null;
	
	// communication manager to access the job center and permissions
	protected CommunicationManagerInterface communicationManager= null;
	
	protected SystemProfilePreferencesSet systemProfilePreferencesSet;
	
	// SchedulerConfig from the applicationConfiguration
	protected SchedulerConfig schedulerConfig= null;
	
	// task schedules which are to be added
	protected ArrayList<TaskScheduleReference<?,?>> addedTasks= null;
	
	// task schedules which are marked as to be deleted
	protected ArrayList<TaskScheduleReference<?,?>> deletedTasks= null;
	
	// task schedules which are to be modified
	protected ArrayList<TaskScheduleReference<?,?>> modifiedTasks= null;
	
	// task schedules which were newly added and not yet displayed in the task table
	protected ArrayList<TaskScheduleReference<?,?>> newTasks= null;
	
	// parent portlet id, a random UUID is generated if none is given
	protected UUID parentPortletId;
	
	private static final Logger log= Logger.getLogger(TaskConfigurationComponentDataProvider.class.getName()); 
	
	// create the data provider
	public TaskConfigurationComponentDataProvider(
			UUID parentPortletId, 
			SessionReference sessionReference, 
			ApplicationConfig applicationConfig, 
			RemoteJobCenterInterface jobCenter, 
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet) {
		
		dataModel= new AnalyticsDataModel<TaskRecord>();
		this.parentPortletId= parentPortletId;
		// no parent portlet? get own portlet id
		if (this.parentPortletId == null) {
			// Without a parent portlet this provider uses a random id of its own.
			this.parentPortletId= UUID.randomUUID();
		}
		this.sessionReference= sessionReference;
		this.applicationConfig= applicationConfig;
		this.jobCenter= jobCenter;
		this.communicationManager= communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;
		
		// set up the scheduler config
		this.schedulerConfig= applicationConfig.getSchedulerConfig();
		// A missing scheduler config is created and stored back so later calls on
		// applicationConfig get the same instance.
		if (this.schedulerConfig == null) {
			this.schedulerConfig= new SchedulerConfig();
			applicationConfig.setSchedulerConfig(schedulerConfig);
		}
		// instantiate the task schedule lists
		addedTasks= new ArrayList<TaskScheduleReference<?,?>>();
		deletedTasks= new ArrayList<TaskScheduleReference<?,?>>();
		modifiedTasks= new ArrayList<TaskScheduleReference<?,?>>();
		newTasks= new ArrayList<TaskScheduleReference<?,?>>();
	}

	public List<TaskScheduleReference<?,?>> getAddedTasks() {
		return addedTasks;
	}
	
	public List<TaskScheduleReference<?,?>> getNewTasks() {
		return newTasks;
	}
	
	public ArrayList<TaskScheduleReference<?,?>> getModifiedTasks() {
		return modifiedTasks;
	}
	
	/**
	 * Remove a task from the list of tasks which are to be added
	 * 
	 * @param scheduleID the schedule id to remove
	 * @return true if the task was in the list and it could be removed
	 */
	private boolean removeFromAdded(String scheduleID) {
		for (TaskScheduleReference<?,?> schedule : addedTasks)
			if (scheduleID.equals(schedule.getKeyId())) return addedTasks.remove(schedule);
		return false;
	}
	
	/**
	 * Remove a task from the list of tasks which are to be modified
	 * 
	 * @param scheduleID the schedule id to remove
	 * @return true if the task was in the list and it could be removed
	 */
	private boolean removeFromModified(String scheduleID) {
		for (TaskScheduleReference<?,?> schedule : modifiedTasks)
			if (scheduleID.equals(schedule.getKeyId())) return modifiedTasks.remove(schedule);
		return false;
	}
	
	// add a task to list of tasks which are to be added to the own Systemprofile
	public TaskScheduleReference<?,?> addTask() {
		TaskScheduleReference<?,?> task= TaskTypeChooserDialog.openSelectTaskType(
				jobCenter, 
				applicationConfig, 
				sessionReference, 
				communicationManager, 
				systemProfilePreferencesSet, 
				TaskTypeChooserDialog.TaskTypeChooserMode.tasks);
		if (task != null) {
			addedTasks.add(task);
			newTasks.add(task);
			// The new task also goes into the container so getTaskSchedule and the config can find
			// it before saving.
			applicationConfig.getTaskScheduleContainer().add(task);
		}
		// The model is refreshed even when the dialog returned null.
		refreshTasksModel();
		return task;
	}
	
	/**
	 * Check if there is a task in a list which matches the given schedule id
	 * 
	 * @param taskSchedules the List of TaskSchedules to check
	 * @param scheduleID the schedule id to look for
	 * @return true if there is a TaskSchedule with the identical schedule id in this list
	 */
	private boolean containsTask(Collection<TaskScheduleReference<?, ?>> taskSchedules, String scheduleID) {
		for (TaskScheduleReference<?,?> schedule : taskSchedules)
			if (scheduleID.equals(schedule.getKeyId())) return true;
		return false;
	}
	
	/**
	 * Check if there is a task in a list which matches the given schedule id. The matching reference is returned
	 * 
	 * @param taskSchedules the List of TaskSchedules to check
	 * @param scheduleID the schedule id to look for
	 * @return the matching TaskSchedule or null if there is none
	 */
	private TaskScheduleReference<?,?> getTask(Collection<TaskScheduleReference<?, ?>> taskSchedules, String scheduleID) {
		for (TaskScheduleReference<?,?> schedule : taskSchedules)
			if (scheduleID.equals(schedule.getKeyId())) return schedule;
		return null;
	}
	
	// delete all tasks which are within a given Collection
	public void deleteTasks(final Collection<? extends TaskIdentifier> tasks) {

		// we need this for refresh after deletion
		UiSynchedCallListener<Object> callListener= new UiSynchedCallListener<Object>() {
			@Override
			protected void handleReturnValueInUI(Object returnValue) {
				// Runs after the background deletion, so the table shows the result.
				refreshTasksModel();
			}
		};

		AsyncCallJob<Object> job= new AsyncCallJob<Object>(applicationConfig.getName(), "Executing run now tasks", callListener) {

			@Override
			protected Object execute(IProgressMonitor monitor) {
				
				for (TaskIdentifier task : tasks) {
					// Null entries in the collection are skipped.
					if (task == null) continue;
					// check in applicationConfig if it's a JobRecord in our old schedule container
					// if it exists in the old container, remove, add to deleted
					TaskScheduleReference<?,?> taskScheduleReference= getTaskSchedule(task);
					if (taskScheduleReference == null) {
						// This fallback matches on the key id alone, without the system profile id
						// check that getTaskSchedule makes.
						for (TaskScheduleReference<?, ?> addedTaskReference : addedTasks)
							if (addedTaskReference != null &&
								addedTaskReference.getKeyId().equals(task.getKeyId())) {
								taskScheduleReference= addedTaskReference;
								break;
							}
					}
					
					// Nothing local refers to this key, so the schedule is removed straight from
					// the job center and no config list changes.
					if (taskScheduleReference == null) {
						RemoteJobCenterInterface jobCenter= communicationManager.getJobCenter(null);
						if (jobCenter != null)
							jobCenter.removeSchedule(null, task.getKeyId(), task.getSystemProfileId());
						continue;
					}

					// remove them from the JobCenter
					
					// if it was only a test run, don't interfer with the config
					if (task.getKeyId().startsWith("try.")) {
						jobCenter.removeSchedule(null, task.getKeyId(), task.getSystemProfileId());
					} else {
						TaskSchedule<?, ?> schedule= (TaskSchedule<?, ?>) taskScheduleReference.getDataObjectReadOnly();
						
						// if it was a monitor plugin schedule, delete all monitor measures that referenced the schedule!
						if (schedule instanceof PluginSchedule) {
							final PluginSchedule pluginSchedule= (PluginSchedule) schedule;
							if ((pluginSchedule.getParam() != null) && (pluginSchedule.getParam().getPluginConfig() != null)
								&& ((pluginSchedule.getParam().getPluginConfig().getRoleType() & 2) != 0)){
								String scheduleId= task.getKeyId();
								// Measures are removed through the iterator so that the loop over
								// the subscription can go on.
								Iterator<MeasureReferenceInterface<?>> iterator = applicationConfig.getMeasureSubscription().iterator();
								while (iterator.hasNext()) {
									MeasureReference<?> measureReference= (MeasureReference<?>) iterator.next();

									Measure<?> measure= (Measure<?>) measureReference.getDataObjectReadOnly();
									if (measure == null) continue;
									if (measure instanceof MonitorMeasure) {						
										MonitorMeasure monitorMeasure= (MonitorMeasure) measure;
										if (monitorMeasure.getConfig().getMonitorScheduleId().equals(scheduleId)) {
											applicationConfig.deleteCascade(measureReference);
											iterator.remove();
										}
									}
								}
							}
						}						
					}

					synchronized(deletedTasks) {
						// in case it was added or modified until now, just remove
						removeFromModified(task.getKeyId());
						// A task still in the added list never reached the server, so dropping it from
						// that list is enough; only tasks that existed before are recorded for
						// deletion.
						if (!removeFromAdded(task.getKeyId()))
						// if it wasn't added, add the schedule to the list of schedules which are to be deleted
						deletedTasks.add(taskScheduleReference);
						applicationConfig.getTaskScheduleContainer().remove(taskScheduleReference);
					}
				}
				
				return null;
			}
		};
		
		job.scheduleServerCallJob();
	}
	
	// edit task for given TaskIdentifier (which is the TaskRecord object from the model)
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void editTask(TaskIdentifier jobRef) {

		if (jobRef == null) return;
		TaskScheduleReference<?,?> editTask= null;
		// if the schedule which should be edited is already in added and modified list
		// change its attributes
		if (containsTask(addedTasks, jobRef.getKeyId()))
			editTask= getTask(addedTasks, jobRef.getKeyId());
		if (containsTask(modifiedTasks, jobRef.getKeyId()))
			editTask= getTask(modifiedTasks, jobRef.getKeyId());
		// if it's only been contained in the old config
		if (editTask == null)
			// first step is to get the task from our schedule container
			editTask= getTaskSchedule(jobRef);
		// something went wrong: couldn't get the schedule reference
		if (editTask == null) {
			log.log(Level.WARNING, TextUtils.merge("Could not get task for job reference {0}. Discarding edit.", new Object[] {jobRef.getKeyId()}));
			return;
		}

		// work on cloned task so that anything is discarded when the user
		// chooses not to apply changes
		TaskScheduleReference<?,?> clonedTask= editTask.clone();
		clonedTask.setSessionReference(sessionReference);
		
		TaskScheduleReference<?, ?> task=null;
		// open dialog
		if (((TaskSchedule<?, ?>) clonedTask.getDataObjectReadOnly()).getExecutorId().equals("MonitorPluginExecutor")) {
			task = TaskAndMonitorEditDialog.openModifyMonitorSchedule(
					jobCenter,
					communicationManager,
					systemProfilePreferencesSet,
					clonedTask, 
					applicationConfig, 
					true);
		} else {
			task = TaskAndMonitorEditDialog.openModifyTaskSchedule(
					jobCenter,
					communicationManager,
					systemProfilePreferencesSet,
					clonedTask, 
					applicationConfig, 
					true);
		}

		if (task != null) {
			// Looked up by the old key, before any key id below is changed.
			TaskScheduleReference<?, ? extends TaskResult> taskInConfig= (TaskScheduleReference) applicationConfig.getTaskScheduleContainer().get(editTask.getKeyId());
			// propagate changes
			// 1st case: monitor is not yet on the server
			if (containsTask(addedTasks, editTask.getKeyId())) {
				removeFromAdded(editTask.getKeyId());
				editTask.setKeyId(task.getKeyId());
				addedTasks.add(task);
			}
			// 2nd case: the monitor was modified
			// they might possibly still be equal. this depends on the operation on client side
			else if (!((TaskSchedule<?, ?>) task.getDataObjectReadOnly()).equals(editTask.getDataObjectReadOnly())) {
				removeFromModified(editTask.getKeyId());
				editTask.setKeyId(task.getKeyId());
				editTask.commitNewDataObjectUntyped(task.getDataObjectReadOnly());
				modifiedTasks.add(editTask);
			}
			
			// apply the new data to our copy in the container
			if (!task.getKeyId().equals(taskInConfig.getKeyId()))
				taskInConfig.setKeyId(task.getKeyId());
			editTask.changeRevision();

			// and also to the task record
			if (jobRef instanceof TaskRecord) {
				((TaskRecord) jobRef).setKeyId(task.getKeyId());
			}
			taskInConfig.setKeyId(task.getKeyId());
			
		}
		
		// update the display with all changes
		refreshTasksModel();	
	}
		
	// create a JobRecord structure from a given monitor schedule to display in configuration mode
	private TaskRecord createAddedMonitor(TaskScheduleReference<?,?> task) {
		TaskRecord jobRecord= new TaskRecord();
		return updateEditedMonitor(jobRecord, task, true);
	}
	
	/**
	 * nextRun is always reset to 0. Status becomes "configured" only for unpaused tasks not yet
	 * scheduled; for an edited task (false) the existing status is kept.
	 */
	private TaskRecord updateEditedMonitor(TaskRecord jobRecord, TaskScheduleReference<?,?> taskScheduleReference, boolean isNotYetScheduled) {
		TaskSchedule<?,?> task= (TaskSchedule<?,?>) taskScheduleReference.getDataObjectReadOnly();
		jobRecord.setExecutorId(task.getExecutorId());
		jobRecord.setDescription(task.getDescription());
		jobRecord.setSystemProfileId(taskScheduleReference.getSystemProfileId());
		jobRecord.setKeyId(taskScheduleReference.getKeyId());
		jobRecord.setTimeZoneId(task.getScheduleReference().getDataObjectReadOnly().getTimeZone());
		jobRecord.setScheduleTemplateLabel(task.getScheduleTemplateName());
		jobRecord.setTarget(task.getTarget());
		jobRecord.setPaused(task.isPaused());
		jobRecord.setNextRun(0l);
		if (!task.isPaused() && isNotYetScheduled)
			jobRecord.setExecutionStatus(TaskRecord.ExecutionStatus.configured);
		return jobRecord;
	}
	
	// change information for an edited task in the Collection of configured TaskRecords
	public void internalUpdateEditedMonitor(final TaskScheduleReference<?,?> task, Collection<TaskRecord> configuredSchedules) {
		for (TaskRecord jobRecord : configuredSchedules) {
			if (task.getKeyId().equals(jobRecord.getKeyId())) {
				// The collection is changed while it is iterated, so the loop must stop right
				// after. remove then add can move the record to the end of the collection.
				configuredSchedules.remove(jobRecord);
				configuredSchedules.add(updateEditedMonitor(jobRecord, task, false));
				break;
			}
		}
	}
	
	// get the current tasks to display in data model
	// callListener will get the tasks
	private void getCurrentTasks(final CallListener<Collection<TaskRecord>> callListener) {
		
		if (jobCenter == null) {
			callListener.handleReturnValue(new ArrayList<TaskRecord>(0));
			return;
		}
		SessionType sessionType= sessionReference.getType();
		if (sessionType == SessionType.live) {
			final SchedulerConfig schedulerConfig= applicationConfig.getSchedulerConfig();
			if (schedulerConfig == null) {
				this.applicationConfig.setSchedulerConfig(new SchedulerConfig());
			}
			String[] scheduleIds;
			synchronized(deletedTasks) {
				Collection<TaskScheduleReference<?, ?>> profileSchedules= applicationConfig.getTaskScheduleContainer();
				// Two slots per schedule: its own key and the "try." key of its try-run clone, so
				// running try runs are fetched as well. Example: 3 schedules give a 6-element array
				// holding k1, try.k1, k2, try.k2, k3, try.k3.
				scheduleIds= new String[profileSchedules.size()*2];
				int i= 0;
				for (TaskScheduleReference<?,?> schedule : profileSchedules) {
					scheduleIds[i]= schedule.getKeyId(); i++;
					scheduleIds[i]= "try." + schedule.getKeyId(); i++;
				}
			}
			final TaskRecordFilter filter= createTaskRecordFilter(scheduleIds, sessionReference.getType());
			AsyncCallJob<Collection<TaskRecord>> job= new AsyncCallJob<Collection<TaskRecord>>(
					applicationConfig.getName(), "Requesting current tasks", callListener) {
				@Override
				protected Collection<TaskRecord> execute(IProgressMonitor monitor) {
					return jobCenter.getCurrentJobRecords(null, filter);
				}				
			};
			job.scheduleServerCallJob();
		} else {
			// the dynamic data state of the jobs is not available
			Collection<TaskRecord> configuredSchedules = new ArrayList<>();
			Collection<TaskScheduleReference<?, ?>> profileSchedules= applicationConfig.getTaskScheduleContainer();
			TaskScheduleInterface.ScheduleType[] supportedScheduleTypes = getScheduleTypeFilter();
			synchronized(deletedTasks) {
				for (TaskScheduleReference<?,?> schedule : profileSchedules) {
					for (TaskScheduleInterface.ScheduleType st : supportedScheduleTypes) {
						// Each schedule matches at most one type, so it is listed once or not at all.
						if (((TaskSchedule<?,?>) schedule.getDataObjectReadOnly()).getType() == st) {
							TaskRecord jobRecord= createAddedMonitor(schedule);
							configuredSchedules.add(jobRecord);
						}
					}
				}
			}
			handleChangedTasksModel(configuredSchedules);
		}
	}

	protected TaskScheduleInterface.ScheduleType[] getScheduleTypeFilter() {
		return new TaskScheduleInterface.ScheduleType[] { 
			TaskScheduleInterface.ScheduleType.generic, 
			TaskScheduleInterface.ScheduleType.memdump,
			TaskScheduleInterface.ScheduleType.threaddump,
			TaskScheduleInterface.ScheduleType.reporting,
			TaskScheduleInterface.ScheduleType.plugintask};
	}

	
	protected TaskRecordFilter createTaskRecordFilter(String[] scheduleIds, SessionType sessionType) {
		// The filter is built only for live sessions; getCurrentTasks calls it only in that
		// branch.
		assert sessionType == SessionType.live;
		TaskRecordFilter filter= new TaskRecordFilter();
		filter.setSessionReference(applicationConfig.getSessionReference(sessionType));
		filter.setScheduleIds(scheduleIds);
		filter.setScheduleTypes(getScheduleTypeFilter());
		return filter;
	}
	
	// refresh data model
	public void refreshTasksModel() {
		UiSynchedCallListener<Collection<TaskRecord>> callListener= new UiSynchedCallListener<Collection<TaskRecord>>() {

			@Override
			protected void handleReturnValueInUI(Collection<TaskRecord> returnValue) {
				// A null server result is treated as an empty list.
				if (returnValue == null) returnValue= new ArrayList<TaskRecord>(0);
				// copy the received TaskRecords
				Collection<TaskRecord> configuredSchedules= new ArrayList<TaskRecord>();
				for (TaskRecord monitor : returnValue){
					configuredSchedules.add(monitor);
				}
				synchronized(deletedTasks) {
					// add tasks which are to be added
					for (TaskScheduleReference<?,?> task : addedTasks) {
						TaskRecord jobRecord= createAddedMonitor(task);
						configuredSchedules.add(jobRecord);
					}
					// update tasks which are modified
					for (TaskScheduleReference<?,?> task : modifiedTasks)
						internalUpdateEditedMonitor(task, configuredSchedules);
					// finally delete all monitorReferences which are to be deleted
					for (TaskScheduleReference<?,?> task : deletedTasks) {
						String id= task.getKeyId();
						for (TaskRecord monitor : configuredSchedules)
							if (id.equals(monitor.getKeyId())) {
								// The break ends the iteration right after the removal.
								configuredSchedules.remove(monitor);
								break;
							}
					}
				}
				handleChangedTasksModel(configuredSchedules);
			}
		};
		// get current tasks and markup for changes and new tasks
		getCurrentTasks(callListener);
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void runTasksNow(final Collection<? extends TaskIdentifier> jobRefs) {
		
		UiSynchedCallListener<Object> callListener= new UiSynchedCallListener<Object>() {
			
			@Override
			protected void handleReturnValueInUI(Object returnValue) {
				refreshTasksModel();				
			}
		};
		
		AsyncCallJob<Object> job= new AsyncCallJob<Object>(applicationConfig.getName(), "Executing run now tasks", callListener) {
			
			@Override
			protected Object execute(IProgressMonitor monitor) {
				for (TaskIdentifier jobRef : jobRefs) {
					// Try-run clones themselves are never run again.
					if (jobRef.getKeyId().startsWith("try.")) continue;
					// A pending local version, modified first, then added, is run instead of the
					// server copy, as a one-time clone.
					if (containsTask(modifiedTasks, jobRef.getKeyId()) || containsTask(addedTasks, jobRef.getKeyId())) {
						TaskScheduleReference<?,?> task= getTask(modifiedTasks, jobRef.getKeyId());
						if (task == null)
							task= getTask(addedTasks, jobRef.getKeyId());
						
						// need to clone as the saved schedules will be overwritten by the next statement
						TaskScheduleReference<?,?> clonedTask= task.clone();
						
						//modify the timetable so that will will run once and instantly
						TimeTable timeTable= new TimeTable();
						// The clone gets the "try." key, which lets deleteTasks, stopTasks and
						// tryTasksNow address it by prefix. The runtime id is reset to 0 for the
						// unscheduled clone.
						clonedTask.setKeyId("try." + jobRef.getKeyId());
						clonedTask.setRuntimeId(0);
						timeTable.scheduleNowAndOnce();
						// A private schedule gets its timetable replaced in place; a shared one is
						// replaced by a new private schedule on the clone, so the shared timetable
						// other tasks use is not changed.
						if (((TaskSchedule<?, ?>) clonedTask.getDataObjectReadOnly()).isSchedulePrivate())
							((TaskSchedule<?, ?>) clonedTask.getDataObjectReadOnly()).getScheduleReference().commitNewDataObject(timeTable);
						else
							((TaskSchedule<?, ?>) clonedTask.getDataObjectReadOnly()).setPrivateSchedule(new ScheduleReference(timeTable));
						((TaskSchedule<?, ?>) clonedTask.getDataObjectReadOnly()).setPersistant(false);
						
						// the clone is not persistent so will not be saved
						jobCenter.scheduleAndMonitorJob(null, clonedTask);
					
					// there is no modified version on the client side, so just run the schedule on the server
					} else jobCenter.runScheduleNow(null, jobRef.getKeyId(), jobRef.getSystemProfileId());					
				}
				return null;
			}
		};
		
		job.scheduleServerCallJob();
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void tryTasksNow(final Collection<? extends TaskIdentifier> jobRefs) {
		
		UiSynchedCallListener<Object> callListener= new UiSynchedCallListener<Object>() {
			
			@Override
			protected void handleReturnValueInUI(Object returnValue) {
				refreshTasksModel();				
			}
		};
		
		AsyncCallJob<Object> job= new AsyncCallJob<Object>(applicationConfig.getName(), "Executing run now tasks", callListener) {
			
			@Override
			protected Object execute(IProgressMonitor monitor) {
				for (TaskIdentifier jobRef : jobRefs) {
					if (jobRef.getKeyId().startsWith("try.")) continue;
					
					// monitors are tried with a one-time clone, other task records are run now
					if (!(jobRef instanceof TaskRecord) ||
							((TaskRecord) jobRef).getExecutorId().equals("MonitorPluginExecutor")) {
						final TaskScheduleReference<?,?> schedule= getTaskSchedule(jobRef);
						if (schedule == null) {
							log.log(Level.WARNING, TextUtils.merge("Could not get task for job reference {0}. Discarding try run.", new Object[] {jobRef.getKeyId()}));
							continue;
						}
						final TaskScheduleReference<?,?> clonedSchedule= schedule.clone();
						
						prepareTaskForTryRun(clonedSchedule);
						
						//modify the timetable so that will will run once and instantly
						TimeTable timeTable= new TimeTable();
						clonedSchedule.setKeyId("try." + jobRef.getKeyId());
						// cloned schedules are not added yet, so it is safe to reset the RuntimeID
						clonedSchedule.setRuntimeId(0);
						((TaskSchedule<?, ?>) clonedSchedule.getDataObjectReadOnly()).setPaused(false);
						timeTable.scheduleNowAndOnce();
						if (((TaskSchedule<?, ?>) clonedSchedule.getDataObjectReadOnly()).isSchedulePrivate())
							((TaskSchedule<?, ?>) clonedSchedule.getDataObjectReadOnly()).getScheduleReference().commitNewDataObject(timeTable);
						else
							((TaskSchedule<?, ?>) clonedSchedule.getDataObjectReadOnly()).setPrivateSchedule(new ScheduleReference(timeTable));
						((TaskSchedule<?, ?>) clonedSchedule.getDataObjectReadOnly()).setPersistant(false);
						
						// Any earlier try-run clone of this task is removed before the new one is
						// scheduled, so at most one try clone per key is sent from here.
						jobCenter.removeSchedule(null, "try." + jobRef.getKeyId(), clonedSchedule.getSystemProfileId());
						
						// the clone is not persistent so will not be saved
						jobCenter.scheduleAndMonitorJob(null, clonedSchedule);
					} else {
						// Other task records are run through runTasksNow, which schedules its own
						// job.
						ArrayList<TaskIdentifier> taskRefs= new ArrayList<>(1);
						taskRefs.add(jobRef);
						runTasksNow(taskRefs);
					}
				}
				return null;
			}
		};
		
		job.scheduleServerCallJob();		
	}
	
	/**
	 * A hook for inheritors of this class to modify a task before performing a try run of it.
	 * 
	 * @param task the task to modify
	 */
	protected void prepareTaskForTryRun(TaskScheduleReference<?, ?> task) {
		// nothing to change in order to enable try run
	}

	public void stopTasks(final Collection<? extends TaskIdentifier> jobRefs) {
		
		UiSynchedCallListener<Object> callListener= new UiSynchedCallListener<Object>() {
			
			@Override
			protected void handleReturnValueInUI(Object returnValue) {
				refreshTasksModel();				
			}
		};
		
		AsyncCallJob<Object> job= new AsyncCallJob<Object>(applicationConfig.getName(), "Executing run now tasks", callListener) {
			
			@Override
			protected Object execute(IProgressMonitor monitor) {
				for (TaskIdentifier jobRef : jobRefs) {					
					// stop the schedule normal and try run
					jobCenter.interruptTask(null, jobRef.getKeyId(), jobRef.getSystemProfileId());
					jobCenter.interruptTask(null, "try."+jobRef.getKeyId(), jobRef.getSystemProfileId());
					jobCenter.interruptTask(null, "try."+jobRef.getKeyId(), jobRef.getSystemProfileId());
				}
				return null;
			}
		};
		
		job.scheduleServerCallJob();		
	}

	
	// suspend or resume a Collection of tasks
	public void suspendResumeTasks(Collection<? extends TaskIdentifier> jobRefs, boolean suspend) {
		for (TaskIdentifier jobRef : jobRefs) {
			TaskScheduleReference<?,?> schedule= getTaskSchedule(jobRef);
			if (schedule == null) {
				log.log(Level.WARNING, TextUtils.merge("tried to suspend or resume task referred by jobRef {0} but resolving reference returned null", new Object[] {jobRef}));
				continue;
			}
			// modify the data object
			schedule.changeRevision();
			TaskSchedule<?, ?> newDataObjectForModification= (TaskSchedule<?, ?>) schedule.getNewDataObjectForModification();
			newDataObjectForModification.setPaused(suspend);
			schedule.commitNewDataObjectUntyped(newDataObjectForModification);
			// A task not yet on the server stays in the added list; otherwise it replaces any
			// earlier entry in the modified list.
			if (containsTask(addedTasks, schedule.getKeyId())) {
				removeFromAdded(schedule.getKeyId());
				addedTasks.add(schedule);
				applicationConfig.getTaskScheduleContainer().add(schedule);
			} else {
				removeFromModified(schedule.getKeyId());
				modifiedTasks.add(schedule);
				applicationConfig.getTaskScheduleContainer().add(schedule);
			}
		}
	}

	public DataModelInterface<?> getDataModel() {
		return dataModel;
	}
	
	// handles what happens if new tasks have been loaded
	// send new model data to all those who are listening on the data model
	private void handleChangedTasksModel(Collection<TaskRecord> collection) {
		// first add run times to all try runs
		UiUtils.updateTryRuns(collection);
		// wrap in arraylist and update data
		dataModel.setData(new ArrayList<TaskRecord>(collection));
		// inform those who are listening on the model
		firePropertyChange("taskModel", null, dataModel);
	}
	
	// access to the TaskComposite
	public void setTaskComposite(TaskComposite taskComposite) {
		this.taskComposite= taskComposite;
	}
	
	// clear the list of new Tasks after they were successfully displayed
	public void notifyTaskTableRefreshed() {
		// Cleared after display, so the table marks tasks as new only once.
		newTasks.clear();
	}
	
	// everything is saved
	public void notifyApplicationConfigUpdated() {
		// After saving, no pending change is left; the model is refreshed only once a
		// TaskComposite is attached.
		addedTasks.clear();
		deletedTasks.clear();
		modifiedTasks.clear();
		if (taskComposite != null) {
			refreshTasksModel();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void provideCopyDataSet(ClipboardFeeder feeder, ArrayList<TaskScheduleReference<?,?>> schedules) {
		ArrayList<TaskScheduleReference<?,?>> tasks= new ArrayList<TaskScheduleReference<?,?>>(0);
		ArrayList<TaskScheduleReference<?,?>> threadDumpTasks= new ArrayList<TaskScheduleReference<?,?>>(0);
		ArrayList<TaskScheduleReference<?,?>> memDumpTasks= new ArrayList<TaskScheduleReference<?,?>>(0);
		ArrayList<TaskScheduleReference<?,?>> selectiveMemDumpTasks= new ArrayList<TaskScheduleReference<?,?>>(0);
		ArrayList<TaskScheduleReference<?,?>> samplingTasks= new ArrayList<TaskScheduleReference<?,?>>(0);
		
		for (TaskScheduleReference<?,?> taskReference : schedules) {
			if (taskReference == null) continue;
			tasks.add(taskReference);
			TaskSchedule<?,?> task=(TaskSchedule<?,?>) taskReference.getDataObjectReadOnly();
			// Each task goes into the generic list and into at most one list for its executor;
			// memory dumps are split by their dump type.
			if (task.getExecutorId().equals("SamplingTask")) {
				samplingTasks.add(taskReference);
			} else if (task.getExecutorId().equals("ThreadDumpTask")) {
				threadDumpTasks.add(taskReference);
			} else if (task.getExecutorId().equals("MemoryDumpTask")) {
				if (((MemoryDumpTaskParams) task.getParam()).getType() == MemoryDumpType.Selective) {
					selectiveMemDumpTasks.add(taskReference);
				} else memDumpTasks.add(taskReference);
			}
		}
		
		// The collection array and the Transfer array are matched by position; reordering one
		// without the other sends tasks under the wrong transfer. getSupportedCopyTransfers and
		// getSupportedPasteTransfers list the same five in the same order.
		feeder.sendToClipboard(
				new Collection[] {tasks, threadDumpTasks, memDumpTasks, selectiveMemDumpTasks, samplingTasks},
				new Transfer[] {	
						TaskReferenceTransfer.getInstance(), 
						ThreadDumpTaskReferenceTransfer.getInstance(),
						MemoryDumpTaskReferenceTransfer.getInstance(),
						SelectiveMemoryDumpTaskReferenceTransfer.getInstance(),
						SamplingTaskReferenceTransfer.getInstance()});
	}
	
	public Transfer[] getSupportedCopyTransfers() {
		return new Transfer[] {	
				TaskReferenceTransfer.getInstance(), 
				ThreadDumpTaskReferenceTransfer.getInstance(),
				MemoryDumpTaskReferenceTransfer.getInstance(),
				SelectiveMemoryDumpTaskReferenceTransfer.getInstance(),
				SamplingTaskReferenceTransfer.getInstance()};
	}
	
	public Transfer[] getSupportedPasteTransfers() {
		return new Transfer[] {	
				TaskReferenceTransfer.getInstance(), 
				ThreadDumpTaskReferenceTransfer.getInstance(),
				MemoryDumpTaskReferenceTransfer.getInstance(),
				SelectiveMemoryDumpTaskReferenceTransfer.getInstance(),
				SamplingTaskReferenceTransfer.getInstance()};
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void paste(ClipboardAccessor clipboardAccessor) {
		Collection<TaskScheduleReference> tasks= clipboardAccessor.receive(TaskScheduleReference.class, TaskReferenceTransfer.getInstance());
		Collection<TaskScheduleReference> threaddumps= clipboardAccessor.receive(TaskScheduleReference.class, ThreadDumpTaskReferenceTransfer.getInstance());
		Collection<TaskScheduleReference> memorydumps= clipboardAccessor.receive(TaskScheduleReference.class, MemoryDumpTaskReferenceTransfer.getInstance());
		Collection<TaskScheduleReference> selectivedumps= clipboardAccessor.receive(TaskScheduleReference.class, SelectiveMemoryDumpTaskReferenceTransfer.getInstance());
		Collection<TaskScheduleReference> samples= clipboardAccessor.receive(TaskScheduleReference.class, SamplingTaskReferenceTransfer.getInstance());
		
		// put them all together if they are there
		HashSet<TaskScheduleReference> all= new HashSet<TaskScheduleReference>();
		if (tasks!=null) all.addAll(tasks);
		if (threaddumps!=null) all.addAll(threaddumps);
		if (memorydumps!=null) all.addAll(memorydumps);
		if (selectivedumps!=null) all.addAll(selectivedumps);
		if (samples!=null) all.addAll(samples);
		
		paste(all);
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void paste(Collection<TaskScheduleReference> tasks) {
		// A null or empty collection pastes nothing and does not refresh.
		if (tasks == null || tasks.isEmpty()) return;
		SchedulerConfig schedulerConfig= applicationConfig.getSchedulerConfig();
		for (TaskScheduleReference<?,?> taskReference : tasks) {	
			// Null clipboard entries are skipped.
			if (taskReference == null) continue;
			// the paste is done in the live session of the application config (which is the current)
			taskReference.setSessionReference(SessionReference.createSessionReference(SessionType.live, applicationConfig.getName()));
			
			// fix the attached lifecycle, if it is shared (i.e. non-private)
			// add the pasted-in lifecycle if it doesn't exist yet
			
			TaskSchedule<?, ?> task=(TaskSchedule<?, ?>) taskReference.getDataObjectReadOnly();
			ScheduleReference scheduleReference= task.getScheduleReference();
			// A shared schedule is matched by key: an existing one in this config is reused,
			// otherwise the one from the clipboard is added to the scheduler config.
			if (!task.isSchedulePrivate() && scheduleReference != null) {
				ScheduleReference existingScheduleReference= schedulerConfig.get(scheduleReference.getKeyId());
				// add the reference that is in the clipboard
				if (existingScheduleReference != null)
					((TaskSchedule) task).setPublicScheduleReference(existingScheduleReference);
				else schedulerConfig.add(scheduleReference);
			}
			// ensure the name is unique in config
			taskReference.renameIfNecessary(this.getAllConfiguredTasks());
			
			applicationConfig.getTaskScheduleContainer().add(taskReference);
			// ensure the task is added to the list of new tasks as well
			addedTasks.add(taskReference);
			newTasks.add(taskReference);
		}
		refreshTasksModel();
	}
	
	private List<TaskScheduleReference<?,?>> getAllConfiguredTasks() {
		// Result: pending additions and modifications, minus pending deletions, plus container
		// entries whose key is in none of the three lists.
		ArrayList<TaskScheduleReference<?,?>> allConfiguredTasks= new ArrayList<TaskScheduleReference<?,?>>();
		allConfiguredTasks.addAll(addedTasks);
		allConfiguredTasks.addAll(modifiedTasks);
		allConfiguredTasks.removeAll(this.deletedTasks);
		for (TaskScheduleReference<?,?> schedule : applicationConfig.getTaskScheduleContainer())
			if (!containsTask(addedTasks, schedule.getKeyId()) &&
					!containsTask(modifiedTasks, schedule.getKeyId()) &&
					!containsTask(deletedTasks, schedule.getKeyId()))
				allConfiguredTasks.add(schedule);
		return allConfiguredTasks;
	}

    public void addPropertyChangeListener(PropertyChangeListener listener) {
    	propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
    	propertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    	propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

	public void postRequest(PortletRequestInterface portletRequest, String description) {
	}

	public PortletRequestInterface createPortletRequest(
			RequestResponseType requestResponseType, int portletRequestId) {
		return null;
	}

	public PortletResponseInterface createPortletResponse(
			PortletRequestInterface portletRequest) {
		return null;
	}

	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		refreshTasksModel();
	}

	// we have no own persistent data here => return null
	public DataModelConfig getDataModelConfig() {
		return null;
	}

	public DataModelSorter<?> getDataModelSorter() {
		return null;
	}

	public Object[] getInitialParameters() {
		return null;
	}

	// created programmatically => no portlet config
	public PortletConfig<?> getPortletConfig() {
		return null;
	}

	public UUID getPortletId() {
		return parentPortletId;
	}

	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
	}

	public void setInitialParameters(Object[] parameters) {
	}

	public void setDashboardEventDelegator(
			DashboardEventPostInterface<PortletRequestEvent> eventDelegator) {
	}

	public void setPortletRequestDelegator(
			PortletRequestPostInterface<PortletRequestInterface> requestDelegator) {
	}

	public TaskScheduleReference<?,?> getTaskSchedule(TaskIdentifier jobRef) {
		// check in list of added jobs
		if (addedTasks != null)
			for (TaskScheduleReference<?,?> schedule : addedTasks) {
				if (schedule == null) continue;
				// Key id and system profile id must both match. Pending additions are searched
				// before the container, so a pending version wins over the stored one.
				if (schedule.getKeyId().equals(jobRef.getKeyId()) &&
						schedule.getSystemProfileId().equals(jobRef.getSystemProfileId())) {
					return schedule;
				}
			}
		// check in the applicationConfig.scheduleContainer
		Collection<TaskScheduleReference<?,?>> schedules= applicationConfig.getTaskScheduleContainer();
		// A missing container counts as "not found".
		if (schedules == null) return null;
		for (TaskScheduleReference<?,?> schedule : schedules) {
			if (schedule == null) continue;
			if (schedule.getKeyId().equals(jobRef.getKeyId()) && schedule.getSystemProfileId().equals(jobRef.getSystemProfileId()))
				return schedule;
		}
		return null;
	}

	public boolean requiresRefresh(InteractionRefreshEvent event) {
		return false;
	}

	public boolean handlePermissionDeniedResponse(final PortletResponseInterface portletResponse) {
		return true;
	}

	public Permission[] getRequiredManagementPermissions(
			PortletRequestInterface portletRequest) {
		return null;
	}

	public Permission[] getRequiredSystemPermissions(PortletRequestInterface portletRequest, SessionReference sessionReference) {
		return null;
	}
	
	public boolean hasPermission(Permission... permission) {
		return communicationManager.hasPermission(permission);
	}

	public boolean hasSystemPermission(SessionReference sessionReference, Permission... permission) {
		return communicationManager.hasSystemPermission(sessionReference, permission);
	}

	@Override
	public String getLastError() {
		// no error message is kept
		return null;
	}

	public PermissionDeniedException getPermissionDeniedException() {
		return null;
	}

	public boolean isWorkingOnLiveSession() {
		// A missing session counts as not live.
		if (sessionReference == null)
			return false;
		else return sessionReference.getType() == SessionType.live;
	}

	public long getServerTimestamp() {
		return -1;
	}
	
	public String performReferenceCheck(List<TaskRecord> selectedTasks) {
		List<MeasureReference<?>> monitorMeasureReferences = new ArrayList<MeasureReference<?>>();
		List<String> monitorIds = new ArrayList<String>();
		
		for (TaskRecord taskRecord : selectedTasks) {
			if ("MonitorPluginExecutor".equals(taskRecord.getExecutorId())) {
				monitorIds.add(taskRecord.getKeyId());
			}
		}
		MeasureSubscription measureSubscription = applicationConfig.getMeasureSubscription();
		for (MeasureReferenceInterface<?> measureReference : measureSubscription) {
			if (measureReference.getMeasure() != null) {
				if (MeasureType.MonitorMeasure.equals(measureReference.getMeasure().getMeasureType())) {
					if (monitorIds.contains(((MonitorMeasureConfig) measureReference.getMeasure().getConfig())
							.getMonitorScheduleId())) {				
						monitorMeasureReferences.add((MeasureReference<?>) measureReference);					
					}
				}
			}
		}
		// null means deleting the selected monitors needs no confirmation.
		if (monitorMeasureReferences.size() == 0) {
			return null;
		}
		for (MeasureReference<?> measureReference : monitorMeasureReferences) {
			String referentialIntegrityCheck = MeasureConfigurationUtils.referentialIntegrityCheck(measureReference, applicationConfig);
			if (referentialIntegrityCheck != null) {
				// Example: 3 referencing measures put 3 in place of {0}.
				String question = TextUtils.merge("Deleting the Monitors will also remove Measures. Do you really want to delete {0} Measures, related detail data will be affected?",
								new Object[] { monitorMeasureReferences.size() });
				// With exactly one referencing measure, the prompt carries the details from the
				// integrity check.
				return monitorMeasureReferences.size() == 1 ? question + "\n" + referentialIntegrityCheck : question;
			}
		}
		return null;
	}
}
