/*
 * Backs the list of monitor tasks in the application configuration view. It adds monitor tasks
 * through a type chooser dialog and prepares plugin schedules for a try run. It also copies and
 * pastes monitor tasks together with their monitor measures. Copy puts the selected schedules,
 * plus the subscribed monitor measures whose monitor schedule id is one of their key ids, on the
 * clipboard as two transfers. Paste reads both back, groups the measures per task by agent name,
 * and runs the inherited task paste. It then points each grouped measure at its task's key id and
 * adds all received measures to the measure subscription, renaming any that conflict.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.global.CoreMeasureReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.portlets.dnd.MeasureReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.MonitorTaskReferenceTransfer;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.sdk.MonitorMeasure30Impl;
import com.dynatrace.diagnostics.sdk.PluginSchedule;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.dnd.Transfer;

/**
 * Data provider for the monitor configuration component in the application configuration perspective.
 */
public class MonitorConfigurationComponentDataProvider
		 extends		TaskConfigurationComponentDataProvider {

	/**
	 * Constructor. See base class!
	 */
	public MonitorConfigurationComponentDataProvider(UUID						parentPortletId,
													 SessionReference			sessionReference,
													 ApplicationConfig			applicationConfig,
											         RemoteJobCenterInterface 	jobCenter,
													 CommunicationManagerInterface   communicationManager,
													 SystemProfilePreferencesSet systemProfilePreferencesSet
			){
		// The base class keeps every argument in the fields used below.
		super(parentPortletId, sessionReference, applicationConfig, jobCenter, communicationManager, systemProfilePreferencesSet);
	}

	/**
	 * Adds a new task of type plugin to the system. Opens a dialog to enter task type information.
	 */
	@Override
	public TaskScheduleReference<?,?> addTask() {
		// The chooser runs in monitors mode. A null result adds nothing, but the tasks model is
		// refreshed either way.
		TaskScheduleReference<?,?> task =
				TaskTypeChooserDialog.openSelectTaskType(jobCenter, applicationConfig, sessionReference,
			        communicationManager, systemProfilePreferencesSet,
					TaskTypeChooserDialog.TaskTypeChooserMode.monitors);

		if(task != null) {
			// The task is recorded in addedTasks and also put into the application config's
			// schedule container.
			addedTasks.add(task);
			applicationConfig.getTaskScheduleContainer().add(task);
		}

		refreshTasksModel();
		return task;
	}

	@Override
	protected void prepareTaskForTryRun(TaskScheduleReference<?, ?> taskScheduleReference) {
		// Only a PluginSchedule whose plugin config role type has the bit of value 2 set is
		// changed here; any other schedule is left as it is.
		TaskSchedule<?,?> task = (TaskSchedule<?,?>)taskScheduleReference.getDataObjectReadOnly();
		if(task instanceof PluginSchedule) {
			PluginSchedule pluginSchedule = (PluginSchedule)task;
			// Role type is tested as a bit set. For example, role type 3 passes (3 & 2 = 2) and
			// role type 1 does not (1 & 2 = 0).
			if((pluginSchedule.getParam().getPluginConfig().getRoleType() & 2) != 0) {
				//check measures
				pluginSchedule.getParam().setTryRun(true);
				// Unlike copy and paste, which use the applicationConfig field, this reads the
				// subscription from the application config of systemProfilePreferencesSet.
				Iterator<MeasureReferenceInterface<?>> measureIt = systemProfilePreferencesSet.getApplicationConfig().getMeasureSubscription().iterator();

				while(measureIt.hasNext()) {
					MeasureReference<?> measureReference = (MeasureReference<?>) measureIt.next();
					Measure<?> measure = measureReference.getDataObjectReadOnly();
					// References with no measure object, or whose measure is not a MonitorMeasure,
					// are skipped.
					if(measure != null && measure instanceof MonitorMeasure) {
						MonitorMeasure monitorMeasure = (MonitorMeasure)measure;
						// A measure joins the try-run list only if it belongs to this schedule and
						// is subscribed. It is wrapped in a MonitorMeasure30Impl and appended to
						// the param's try-run measures, which relies on the param being a
						// MonitorPluginScheduleConfig.
						if(monitorMeasure.getConfig().getMonitorScheduleId().equals(taskScheduleReference.getKeyId()) && monitorMeasure.getConfig().isSubscribed()) {
							((MonitorPluginScheduleConfig)(pluginSchedule.getParam())).getTryRunMeasures().add(new MonitorMeasure30Impl((CoreMeasureReference)measureReference));
						}
					}
				}
			}
		}
	}

	@Override
	protected TaskScheduleInterface.ScheduleType[] getScheduleTypeFilter() {
		// Only pluginmonitor schedules pass this filter.
		return new TaskScheduleInterface.ScheduleType[] { TaskScheduleInterface.ScheduleType.pluginmonitor };
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder feeder, ArrayList<TaskScheduleReference<?, ?>> schedules) {
		// A null or empty selection returns before sendToClipboard, so this call puts nothing on
		// the clipboard.
		if (schedules == null) {
			return;
		}
		if (schedules.isEmpty()) {
			return;
		}
		// The key ids of the selected tasks decide which monitor measures are copied along.
		ArrayList<String> monitorKeyIds = new ArrayList<String>();
		for (TaskScheduleReference<?, ?> taskReference : schedules) {
			monitorKeyIds.add(taskReference.getKeyId());
		}
		MeasureSubscription measureSubscription = applicationConfig.getMeasureSubscription();
		ArrayList<MeasureReference<?>> measureReferencesToCopy = new ArrayList<MeasureReference<?>>();
		// With no subscription, the schedules are still sent, paired with an empty measure list.
		if (measureSubscription != null) {
			for (MeasureReferenceInterface<?> subscribed : measureSubscription) {
				MeasureReference<?> measureReference = (MeasureReference<?>) subscribed;
				Measure<?> measure = measureReference.getMeasure();
				if (measure != null && measure.getMeasureType().equals(MeasureType.MonitorMeasure)) {
					MonitorMeasureConfig config = (MonitorMeasureConfig) measure.getConfig();
					// A measure is copied when its monitor schedule id equals a selected task's
					// key id. For example, copying task A with measures M1 (schedule A) and M2
					// (schedule B) copies only M1.
					boolean monitorKeyIdIsContained = monitorKeyIds.contains(config.getMonitorScheduleId());
					if (monitorKeyIdIsContained) {
						measureReferencesToCopy.add(measureReference);
					}
				}
			}
		}
		// The collections and transfers pair by position: schedules go with
		// MonitorTaskReferenceTransfer and measures with MeasureReferenceTransfer.
		feeder.sendToClipboard(new Collection[] {schedules, measureReferencesToCopy}, new Transfer[] {MonitorTaskReferenceTransfer.getInstance(), MeasureReferenceTransfer.getInstance()});
	}

	@Override
	public Transfer[] getSupportedPasteTransfers() {
		// Only the task transfer is offered for paste. The measure transfer is read inside paste
		// alongside it.
		return new Transfer[] {MonitorTaskReferenceTransfer.getInstance()};
	}

	@Override
	public void paste(ClipboardAccessor clipboardAccessor) {	
		Collection<TaskScheduleReference> monitorTasks = clipboardAccessor.<TaskScheduleReference>receive(TaskScheduleReference.class, MonitorTaskReferenceTransfer.getInstance());
		// The measures may be absent (null), which the loops below check. The task collection is
		// iterated without such a check.
		Collection<MeasureReference> monitorMeasures = clipboardAccessor.<MeasureReference>receive(MeasureReference.class, MeasureReferenceTransfer.getInstance());
		// The map holds, for each pasted task, the received measures whose agent name equals that
		// task's key id as it is before the inherited paste.
		Map<TaskScheduleReference, List<MeasureReference>> monitorMonitorMeasureMap = new HashMap<>();
		for (TaskScheduleReference monitorTask : monitorTasks) {
			List<MeasureReference> measuresForMonitor = new ArrayList<>();
			if (monitorMeasures != null) {
				for (MeasureReference measureReference : monitorMeasures) {
					// A measure with no agent name is never attached to any task.
					if (measureReference.getAgentName() == null) {
						continue;
					}
					if (measureReference.getAgentName().equals(monitorTask.getKeyId())) {
						measuresForMonitor.add(measureReference);
					}
				}
			}
			monitorMonitorMeasureMap.put(monitorTask, measuresForMonitor);
		}
		// The inherited paste runs first. Measures are re-pointed afterwards, using the key id
		// each task holds at that point.
		paste(monitorTasks);
		
		if (monitorMeasures != null) {
			for (Map.Entry<TaskScheduleReference, List<MeasureReference>> entry : monitorMonitorMeasureMap.entrySet()) {
				String newMonitorKeyId = entry.getKey().getKeyId();
				List<MeasureReference> monitorMeasuresOfMonitor = entry.getValue();
				for (MeasureReference measureReference : monitorMeasuresOfMonitor) {
					String agentName = measureReference.getAgentName();
					// Measures whose agent name already equals the task key id need no change. For
					// example, if task A now has key id B, a measure with agent name A gets agent
					// name B and monitor schedule id B.
					if (agentName == null || agentName.equals(newMonitorKeyId)) {
						continue;
					}
					measureReference.setAgentName(newMonitorKeyId);
					Measure measure = measureReference.getMeasure();
					if (measure != null && measure.getMeasureType().equals(MeasureType.MonitorMeasure)) {
						MonitorMeasureConfig config = (MonitorMeasureConfig) measure.getConfig();
						config.setMonitorScheduleId(newMonitorKeyId);
					}
				}
			}
			// The whole received measure collection is added, including measures that were not
			// matched to any task above.
			pasteMonitorMeasures(monitorMeasures);
		}	
	}

	/**
	 * A new measure conflicts with an existing one when both the metric group key id and the
	 * metric key id are equal. A conflicting measure is renamed, and its parent key id is then set
	 * to its own, possibly new, key id. As in the copy path, subscribed references without a
	 * measure are skipped.
	 */
	private void pasteMonitorMeasures(Collection<MeasureReference> newMonitorMeasures) {
		MeasureSubscription measureSubscription = applicationConfig.getMeasureSubscription();
		// This is a snapshot of the subscribed monitor measures, used for conflict checks only.
		ArrayList<MeasureReference<?>> existingMonitorMeasureSubscriptions = new ArrayList<>();
		for (MeasureReferenceInterface<?> measureReference : measureSubscription) {
			if (measureReference.getMeasure() != null && measureReference.getMeasure().getMeasureType().equals(MeasureType.MonitorMeasure)) {
				existingMonitorMeasureSubscriptions.add((MeasureReference<?>) measureReference);
			}
		}
		for (MeasureReference<?> newMeasureReference : newMonitorMeasures) {
			ArrayList<MeasureReference<?>> possiblyConflictingMeasures = new ArrayList<>();
			for (MeasureReference<?> existingMeasureReference : existingMonitorMeasureSubscriptions) {
				// A conflict needs both the metric group key id and the metric key id to be equal.
				if (newMeasureReference.getMetricGroupKeyId().equals(existingMeasureReference.getMetricGroupKeyId()) && newMeasureReference.getMetricKeyId().equals(existingMeasureReference.getMetricKeyId())) {
					possiblyConflictingMeasures.add(existingMeasureReference);
				}
			}
			if (possiblyConflictingMeasures.size() > 0) {
				// All conflicting measures are passed together, so renameIfNecessary can take
				// every clash into account at once.
				newMeasureReference.renameIfNecessary(possiblyConflictingMeasures);
				newMeasureReference.setParentKeyId(newMeasureReference.getKeyId());
			}
			measureSubscription.add(newMeasureReference);
			// Each added measure joins the conflict list, so a later measure in the same paste
			// that has the same group and metric ids is checked against it too.
			existingMonitorMeasureSubscriptions.add(newMeasureReference);
		}
	}
}
