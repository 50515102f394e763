package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A named reference to a {@link TaskSchedule}, with the session (system profile) the task runs
 * for. Its memento names the schedule type, so that the schedule of that type is created on
 * restore.
 *
 * @param <P> the type of the task parameter
 * @param <R> the type of the task result
 */
public class TaskScheduleReference<P, R extends TaskResult> extends ReferenceObject<TaskSchedule<P, R>> {

	private static final String SCHEDULE_TYPE_KEY = "scheduletype";

	private SessionReference sessionReference;

	public TaskScheduleReference() {
		super();
	}

	// Uses an empty key id.
	public TaskScheduleReference(TaskSchedule<P, R> schedule) {
		super("", schedule);
	}

	public TaskScheduleReference(String keyId, TaskSchedule<P, R> schedule) {
		super(keyId, schedule);
	}

	/**
	 * @return a new schedule of the given type, <code>null</code> if this kind of reference knows
	 *         none of that type; subclasses add the types they know
	 */
	protected TaskSchedule<?, ?> createTaskSchedule(TaskScheduleInterface.ScheduleType type) {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected TaskSchedule<P, R> createDataObjectInstance(MementoInterface memento) {
		String type = memento.getString(SCHEDULE_TYPE_KEY, null);
		if (type == null) {
			return null;
		}
		return (TaskSchedule<P, R>) createTaskSchedule(TaskScheduleInterface.ScheduleType.valueOf(type));
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		TaskSchedule<P, R> schedule = getDataObjectReadOnly();
		if (schedule != null) {
			memento.putString(SCHEDULE_TYPE_KEY, schedule.getType().name());
		}
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	/**
	 * @return the unique id of the session of the task, <code>null</code> if none is set
	 */
	public String getSystemProfileId() {
		if (sessionReference == null) {
			return null;
		}
		return sessionReference.getUniqueSessionId();
	}

	/**
	 * Narrowed, so that callers holding a raw reference get the data object typed.
	 */
	@Override
	public TaskSchedule<P, R> getDataObjectReadOnly() {
		return super.getDataObjectReadOnly();
	}

	@Override
	public TaskSchedule<P, R> getNewDataObjectForModification() {
		return super.getNewDataObjectForModification();
	}

	@Override
	public String getMementoTypeId() {
		return "task";
	}

	@Override
	public ReferenceObjectInterface.ReferenceObjectType getReferenceObjectType() {
		return ReferenceObjectInterface.ReferenceObjectType.task;
	}

	@Override
	@SuppressWarnings("unchecked")
	public TaskScheduleReference<P, R> clone() {
		return (TaskScheduleReference<P, R>) super.clone();
	}
}
