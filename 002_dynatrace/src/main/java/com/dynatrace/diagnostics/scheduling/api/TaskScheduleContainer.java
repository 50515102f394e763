package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

/**
 * The tasks of a configuration, saved as a "tasks" memento; in monitor mode, the plug-in monitors
 * among them, saved as a "monitors" memento.
 */
public class TaskScheduleContainer extends ListBasedReferenceObjectContainer<TaskScheduleReference<?, ?>> implements Collection<TaskScheduleReference<?, ?>> {

	/**
	 * <code>true</code>: the container is saved and restored as the "monitors" memento
	 */
	public boolean isMonitorXMLModus;

	@Override
	protected TaskScheduleReference<?, ? extends TaskResult> createReferenceObjectInstance(MementoInterface mi) {
		return new TaskScheduleReference<Object, TaskResult>();
	}

	/**
	 * Raw, for the callers that iterate raw references.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Iterator iterator() {
		return super.iterator();
	}

	private Iterable<TaskScheduleReference<?, ?>> references() {
		return this::referenceIterator;
	}

	/**
	 * Tasks that run for the session of the old name run for the one of the new name.
	 */
	public void renameSystemProfile(String oldProfileName, String newProfileName) {
		for (TaskScheduleReference<?, ?> reference : references()) {
			SessionReference sessionReference = reference.getSessionReference();
			if (sessionReference != null && oldProfileName.equals(sessionReference.getUniqueSessionId())) {
				reference.setSessionReference(SessionReference.createSessionReference(sessionReference.getType(), newProfileName));
			}
		}
	}

	/**
	 * @return the reference of the task the identifier names (by its key), or null
	 */
	public TaskScheduleReference<?, ?> getTaskScheduleReference(TaskIdentifier task) {
		return get(task.getKeyId());
	}

	/**
	 * Removes the reference of the task the identifier names.
	 *
	 * @return the removed reference, or null when the container holds none for the task
	 */
	public TaskScheduleReference<?, ?> removeTaskReference(TaskIdentifier task) {
		TaskScheduleReference<?, ?> reference = get(task.getKeyId());
		if (reference != null) {
			remove(reference);
		}
		return reference;
	}

	/**
	 * @return whether a task runs by the given public schedule (a schedule of the scheduler
	 *         config, matched by its key)
	 */
	public boolean isScheduleInUse(ScheduleReference<?> schedule) {
		for (TaskScheduleReference<?, ?> reference : references()) {
			if (usesSchedule(reference, schedule)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The tasks that run by the public schedule of the key of the given one run by the given
	 * (changed) schedule from now on.
	 */
	public void scheduleChanged(ScheduleReference<?> schedule) {
		boolean changed = false;
		for (TaskScheduleReference<?, ?> reference : references()) {
			if (usesSchedule(reference, schedule)) {
				TaskSchedule<?, ?> task = reference.getNewDataObjectForModification();
				task.setPublicScheduleReference(schedule);
				reference.commitNewDataObjectUntyped(task);
				changed = true;
			}
		}
		if (changed) {
			changeRevision();
		}
	}

	private static boolean usesSchedule(TaskScheduleReference<?, ?> reference, ScheduleReference<?> schedule) {
		TaskSchedule<?, ?> task = reference.getDataObjectReadOnly();
		return task != null && !task.isSchedulePrivate() && task.getScheduleReference() != null
				&& schedule.getKeyId() != null && schedule.getKeyId().equals(task.getScheduleReference().getKeyId());
	}

	/** Gives the container a new revision, so that it is seen as changed. */
	public void changeRevision() {
		setRevision(UUID.randomUUID());
	}

	@Override
	public String getMementoTypeId() {
		return isMonitorXMLModus ? "monitors" : "tasks";
	}

	/**
	 * Saves the plug-in monitors in monitor mode and the other tasks otherwise.
	 */
	@Override
	protected void saveReference(MementoInterface parentMemento, MementoCacheInterface cache, TaskScheduleReference<?, ?> object) {
		TaskSchedule<?, ?> schedule = object.getDataObjectReadOnly();
		boolean monitor = schedule != null && schedule.getType() == TaskScheduleInterface.ScheduleType.pluginmonitor;
		if (monitor == isMonitorXMLModus) {
			super.saveReference(parentMemento, cache, object);
		}
	}

	@Override
	public TaskScheduleContainer clone() {
		return (TaskScheduleContainer) super.clone();
	}
}
