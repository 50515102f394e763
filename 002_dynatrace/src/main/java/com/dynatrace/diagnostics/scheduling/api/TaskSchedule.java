package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

/**
 * A task of the job center: its parameter, who runs it, and when, by a public schedule of the
 * scheduler config (saved by key id) or a private schedule of its own (saved in full).
 *
 * @param <P> the type of the task parameter
 * @param <R> the type of the task result
 */
public abstract class TaskSchedule<P, R extends TaskResult> extends AbstractStatefulObject implements TaskScheduleInterface, DataObjectInterface {

	public static final String MEMENTO_TYPE_ID = "taskschedule";

	/**
	 * @return whether the collector instance name ("name@host") names its host fully qualified,
	 *         that is with a domain after the host
	 */
	public static boolean isFQDNCollectorInstanceName(String instanceName) {
		int at = instanceName.indexOf('@');
		return at >= 0 && instanceName.indexOf('.', at + 1) > at + 1;
	}

	/**
	 * @return the collector instance name with the host only, without its domain:
	 *         "name@host.domain" gives "name@host"
	 */
	public static String getHostCollectorInstanceNameFromFQDNCollectorInstanceName(String instanceName) {
		int at = instanceName.indexOf('@');
		int dot = instanceName.indexOf('.', at + 1);
		return dot > at + 1 ? instanceName.substring(0, dot) : instanceName;
	}

	private static final String TYPE_KEY = "type";
	private static final String EXECUTOR_ID_KEY = "executorid";
	private static final String CREATION_TYPE_KEY = "creationtype";
	private static final String HIDDEN_KEY = "hidden";
	private static final String PAUSED_KEY = "paused";
	private static final String SCHEDULE_KEY_ID_KEY = "schedulekeyid";
	private static final String DESCRIPTION_KEY = "description";
	private static final String TARGET_KEY = "target";

	private ScheduleReference scheduleReference;
	private boolean schedulePrivate;
	private String executorId;
	private String target;
	private P param;
	private TaskScheduleInterface.CreationType creationType = TaskScheduleInterface.CreationType.user;
	private boolean hidden;
	private boolean paused;
	private String description;
	private boolean persistant = true;

	protected TaskSchedule() {
	}

	/**
	 * @param ref the public schedule of the task
	 */
	public TaskSchedule(ScheduleReference ref) {
		this.scheduleReference = ref;
	}

	public abstract TaskScheduleInterface.ScheduleType getType();

	/**
	 * @return a new, empty schedule of the same kind
	 */
	public abstract TaskSchedule<P, R> newInstance();

	/**
	 * Restores the parameter from the memento of this schedule.
	 */
	public abstract void restoreParameterState(MementoInterface memento, StatefulObjectCacheInterface cache);

	/**
	 * Saves the parameter into the memento of this schedule.
	 */
	public abstract void saveParameterState(MementoInterface memento, MementoCacheInterface cache);

	/**
	 * @return a copy of the parameter
	 */
	public abstract P cloneParam();

	public P getParam() {
		return param;
	}

	public void setParam(P param) {
		this.param = param;
	}

	/**
	 * @return the collector the task runs on; null for the server
	 */
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getExecutorId() {
		return executorId;
	}

	public void setExecutorId(String executorId) {
		this.executorId = executorId;
	}

	public TaskScheduleInterface.CreationType getCreationType() {
		return creationType;
	}

	public void setCreationType(TaskScheduleInterface.CreationType creationType) {
		this.creationType = creationType;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/** Whether the task's executor is one of the built-in ones (see {@link BaseConstants#builtinTasks}). */
	public boolean isBuiltIn() {
		return executorId != null && BaseConstants.builtinTasks.contains(executorId);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Whether the task is kept with the configuration; a one-off task of the client is not. */
	public boolean isPersistant() {
		return persistant;
	}

	public void setPersistant(boolean persistant) {
		this.persistant = persistant;
	}

	public ScheduleReference getScheduleReference() {
		return scheduleReference;
	}

	/**
	 * @return the name of the public schedule the task runs by; "-" for a schedule of its own
	 */
	public String getScheduleTemplateName() {
		if (schedulePrivate || scheduleReference == null) {
			return "-";
		}
		return scheduleReference.getKeyId();
	}

	/**
	 * @return <code>true</code> if the schedule belongs to this task alone
	 */
	public boolean isSchedulePrivate() {
		return schedulePrivate;
	}

	/**
	 * Runs the task by the given public schedule.
	 */
	public void setPublicScheduleReference(ScheduleReference scheduleReference) {
		this.scheduleReference = scheduleReference;
		this.schedulePrivate = false;
	}

	/**
	 * Runs the task by the given schedule of its own.
	 */
	public void setPrivateSchedule(ScheduleReference scheduleReference) {
		this.scheduleReference = scheduleReference;
		this.schedulePrivate = true;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(TYPE_KEY, getType().name());
		memento.putString(EXECUTOR_ID_KEY, executorId);
		memento.putString(CREATION_TYPE_KEY, creationType == null ? null : creationType.name());
		memento.putBoolean(HIDDEN_KEY, hidden);
		memento.putBoolean(PAUSED_KEY, paused);
		memento.putString(DESCRIPTION_KEY, description);
		memento.putString(TARGET_KEY, target);
		if (scheduleReference != null) {
			if (schedulePrivate) {
				cache.addMementoChild(memento, scheduleReference);
			} else {
				memento.putString(SCHEDULE_KEY_ID_KEY, scheduleReference.getKeyId());
			}
		}
		saveParameterState(memento, cache);
	}

	/**
	 * A public schedule is restored as a reference holding the key id alone; the owner of the
	 * scheduler config links it to the schedule of that key.
	 */
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		executorId = memento.getString(EXECUTOR_ID_KEY, null);
		String creation = memento.getString(CREATION_TYPE_KEY, null);
		creationType = creation == null ? null : TaskScheduleInterface.CreationType.valueOf(creation);
		hidden = memento.getBoolean(HIDDEN_KEY, false);
		paused = memento.getBoolean(PAUSED_KEY, false);
		description = memento.getString(DESCRIPTION_KEY, null);
		target = memento.getString(TARGET_KEY, null);
		String scheduleKeyId = memento.getString(SCHEDULE_KEY_ID_KEY, null);
		ScheduleReference ref = new ScheduleReference();
		MementoInterface child = memento.getChild(ref.getMementoTypeId());
		if (child != null) {
			setPrivateSchedule(cache.restoreObjectState(child, ref));
		} else if (scheduleKeyId != null) {
			setPublicScheduleReference(new ScheduleReference(scheduleKeyId, null));
		} else {
			scheduleReference = null;
			schedulePrivate = false;
		}
		restoreParameterState(memento, cache);
	}

	@Override
	protected TaskSchedule<P, R> createInstanceForCopy() {
		return newInstance();
	}
}
