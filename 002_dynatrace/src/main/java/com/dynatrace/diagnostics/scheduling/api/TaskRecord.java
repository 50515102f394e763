/*
 * Holds the job center's view of one task: its identity (key, system profile, executor), schedule
 * data, run times, progress, flags and a free map of string details. Equality and hashing use the
 * identity alone, so a stored record can be matched with a fresher one and brought up to date
 * through update(TaskRecord). saveState and restoreState use fixed keys, write the details as
 * repeated child mementos and apply fallbacks on restore that match the field defaults. The next
 * run is stored without the execution offset, and only getNextRun adds the offset.
 */
package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * What the job center knows about one task: where it runs, when it ran and runs next, how far it
 * is and how it ended. The result travels with the record but is not part of its memento.
 */
public class TaskRecord implements TaskIdentifier, StatefulObjectInterface {

	/**
	 * Returned by getMementoTypeId as the type of every record memento.
	 */
	public static final String MEMENTO_TYPE_ID = "taskrecord";

	/** Where a task stands in its run. */
	public enum ExecutionStatus {
		configured,
		scheduled,
		waitingForExecutor,
		running,
		refused,
		failed,
		unknown
	}

	/** How the last run of a task ended. */
	public enum ResultStatus {
		ok,
		incomplete,
		failed,
		unknown
	}

	private String keyId;
	private String systemProfileId;
	private String executorId;
	private String description;
	private String target;
	private String timeZoneId;
	private String scheduleTemplateLabel;
	private TaskScheduleInterface.ScheduleType scheduleType;
	/**
	 * Both statuses start as unknown, the same value restoreState falls back to, so a new record
	 * and one restored from a sparse memento agree.
	 */
	private ExecutionStatus executionStatus = ExecutionStatus.unknown;
	private ResultStatus resultStatus = ResultStatus.unknown;
	/**
	 * restoreState never touches this field, so restoring into an existing record keeps whatever
	 * result it held before.
	 */
	private TaskResult result;
	/**
	 * Kept without the execution offset; getNextRun applies the offset when the value is read.
	 */
	private long nextRun;
	private long lastRun;
	private long duration;
	/** Difference of the executor's clock to the clock of the job center, in milliseconds. */
	private long executionOffset;
	private int percentageDone;
	private String percentageDoneDescription;
	private boolean done;
	private boolean hidden;
	private boolean paused;
	private boolean readyForExecution;
	private boolean persistant;
	/**
	 * True by default here and in restoreState, so only an explicit false marks the plug-in
	 * inactive.
	 */
	private boolean pluginActive = true;
	/**
	 * Null when there are no details; restoreState also yields null rather than an empty map when
	 * no detail children exist.
	 */
	private Map<String, String> taskDetails;

	public TaskRecord() {
	}

	/** A record that names the task of the key in the system profile. */
	public TaskRecord(String keyId, String systemProfileId) {
		// The executor stays null until update or setExecutorId sets it, and it takes part in
		// equals, so this record differs from one with an executor.
		this.keyId = keyId;
		this.systemProfileId = systemProfileId;
	}

	/**
	 * Takes over the identity of the other task.
	 */
	public void update(TaskIdentifier other) {
		// Only the three identity fields change; status, times, progress and details stay as they
		// were.
		keyId = other.getKeyId();
		systemProfileId = other.getSystemProfileId();
		executorId = other.getExecutorId();
	}

	/**
	 * Takes over every value of the other record.
	 */
	public void update(TaskRecord other) {
		// Identity goes through the TaskIdentifier overload, so both update paths set it the same
		// way.
		update((TaskIdentifier) other);
		description = other.description;
		target = other.target;
		timeZoneId = other.timeZoneId;
		scheduleTemplateLabel = other.scheduleTemplateLabel;
		scheduleType = other.scheduleType;
		executionStatus = other.executionStatus;
		resultStatus = other.resultStatus;
		// The result object is shared with the other record by reference, not copied.
		result = other.result;
		nextRun = other.nextRun;
		lastRun = other.lastRun;
		duration = other.duration;
		executionOffset = other.executionOffset;
		percentageDone = other.percentageDone;
		percentageDoneDescription = other.percentageDoneDescription;
		done = other.done;
		hidden = other.hidden;
		paused = other.paused;
		readyForExecution = other.readyForExecution;
		persistant = other.persistant;
		pluginActive = other.pluginActive;
		// The details map is copied, so later edits to either record's map do not reach the other.
		taskDetails = other.taskDetails == null ? null : new HashMap<String, String>(other.taskDetails);
	}

	@Override
	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	@Override
	public String getSystemProfileId() {
		return systemProfileId;
	}

	public void setSystemProfileId(String systemProfileId) {
		this.systemProfileId = systemProfileId;
	}

	@Override
	public String getExecutorId() {
		return executorId;
	}

	public void setExecutorId(String executorId) {
		this.executorId = executorId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public String getScheduleTemplateLabel() {
		return scheduleTemplateLabel;
	}

	public void setScheduleTemplateLabel(String scheduleTemplateLabel) {
		this.scheduleTemplateLabel = scheduleTemplateLabel;
	}

	public TaskScheduleInterface.ScheduleType getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(TaskScheduleInterface.ScheduleType scheduleType) {
		this.scheduleType = scheduleType;
	}

	public ExecutionStatus getExecutionStatus() {
		return executionStatus;
	}

	public void setExecutionStatus(ExecutionStatus executionStatus) {
		this.executionStatus = executionStatus;
	}

	public ResultStatus getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(ResultStatus resultStatus) {
		this.resultStatus = resultStatus;
	}

	public TaskResult getResult() {
		return result;
	}

	public void setResult(TaskResult result) {
		this.result = result;
	}

	/** The next run on the clock of the job center; 0 or less while there is none. */
	public long getNextRun() {
		// Example: a stored 1000 with an offset of 250 reads as 1250; a stored 0 or a negative
		// value comes back unchanged, so the offset never turns "no next run" into a real time.
		return nextRun > 0 ? nextRun + executionOffset : nextRun;
	}

	/** The next run as stored, which is what the serializers write. */
	public long getNextRunSerializer() {
		// Writers that use this value and later restore it through setNextRun keep the offset from
		// being added twice on the next read.
		return nextRun;
	}

	public void setNextRun(long nextRun) {
		this.nextRun = nextRun;
	}

	public long getLastRun() {
		return lastRun;
	}

	public void setLastRun(long lastRun) {
		this.lastRun = lastRun;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getExecutionOffset() {
		return executionOffset;
	}

	public void setExecutionOffset(long executionOffset) {
		this.executionOffset = executionOffset;
	}

	public int getPercentageDone() {
		return percentageDone;
	}

	public void setPercentageDone(int percentageDone) {
		this.percentageDone = percentageDone;
	}

	public String getPercentageDoneDescription() {
		return percentageDoneDescription;
	}

	public void setPercentageDoneDescription(String percentageDoneDescription) {
		this.percentageDoneDescription = percentageDoneDescription;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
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

	public boolean isReadyForExecution() {
		return readyForExecution;
	}

	public void setReadyForExecution(boolean readyForExecution) {
		this.readyForExecution = readyForExecution;
	}

	public boolean isPersistant() {
		return persistant;
	}

	public void setPersistant(boolean persistant) {
		this.persistant = persistant;
	}

	/** Whether the plug-in configuration behind the task is active. */
	public boolean isPluginActive() {
		return pluginActive;
	}

	public void setPluginActive(boolean pluginActive) {
		this.pluginActive = pluginActive;
	}

	public Map<String, String> getTaskDetails() {
		// The live map is handed out, so changes through it alter the record and the copies that
		// update and clone make are not affected.
		return taskDetails;
	}

	public void setTaskDetails(Map<String, String> taskDetails) {
		this.taskDetails = taskDetails;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mementoCache) {
		mi.putString("keyid", keyId);
		mi.putString("systemprofile", systemProfileId);
		mi.putString("executor", executorId);
		mi.putString("description", description);
		mi.putString("target", target);
		mi.putString("timezone", timeZoneId);
		mi.putString("scheduletemplate", scheduleTemplateLabel);
		// Written only when set; restoreState passes null as its fallback, so an unset type comes
		// back as null.
		if (scheduleType != null) {
			mi.putEnum("scheduletype", scheduleType);
		}
		mi.putEnum("executionstatus", executionStatus);
		mi.putEnum("resultstatus", resultStatus);
		// The raw field is saved, not getNextRun, so the offset saved next to it is applied once
		// when read.
		mi.putLong("nextrun", nextRun);
		mi.putLong("lastrun", lastRun);
		mi.putLong("duration", duration);
		mi.putLong("executionoffset", executionOffset);
		mi.putInteger("percentagedone", percentageDone);
		mi.putString("percentagedonedescription", percentageDoneDescription);
		mi.putBoolean("done", done);
		mi.putBoolean("hidden", hidden);
		mi.putBoolean("paused", paused);
		mi.putBoolean("readyforexecution", readyForExecution);
		mi.putBoolean("persistant", persistant);
		mi.putBoolean("pluginactive", pluginActive);
		// Each detail becomes its own "taskdetail" child with a key and a value, so any number of
		// entries fit; a null map writes no children.
		if (taskDetails != null) {
			for (Map.Entry<String, String> detail : taskDetails.entrySet()) {
				MementoInterface child = mi.createChild("taskdetail");
				child.putString("key", detail.getKey());
				child.putString("value", detail.getValue());
			}
		}
	}

	@Override
	public void restoreState(MementoInterface mi, StatefulObjectCacheInterface restoredCache) throws IllegalArgumentException {
		// Values are read under the same keys saveState writes; numbers and flags take the
		// fallbacks given here when a key is missing.
		keyId = mi.getString("keyid");
		systemProfileId = mi.getString("systemprofile");
		executorId = mi.getString("executor");
		description = mi.getString("description");
		target = mi.getString("target");
		timeZoneId = mi.getString("timezone");
		scheduleTemplateLabel = mi.getString("scheduletemplate");
		scheduleType = mi.getEnum("scheduletype", TaskScheduleInterface.ScheduleType.class, null);
		executionStatus = mi.getEnum("executionstatus", ExecutionStatus.unknown);
		resultStatus = mi.getEnum("resultstatus", ResultStatus.unknown);
		nextRun = mi.getLong("nextrun", 0L);
		lastRun = mi.getLong("lastrun", 0L);
		duration = mi.getLong("duration", 0L);
		executionOffset = mi.getLong("executionoffset", 0L);
		percentageDone = mi.getInteger("percentagedone", 0);
		percentageDoneDescription = mi.getString("percentagedonedescription");
		done = mi.getBoolean("done", false);
		hidden = mi.getBoolean("hidden", false);
		paused = mi.getBoolean("paused", false);
		readyForExecution = mi.getBoolean("readyforexecution", false);
		persistant = mi.getBoolean("persistant", false);
		pluginActive = mi.getBoolean("pluginactive", true);
		MementoInterface[] details = mi.getChildren("taskdetail");
		// Reset first, so details from an earlier state do not remain when this memento carries
		// none.
		taskDetails = null;
		if (details != null && details.length > 0) {
			taskDetails = new HashMap<String, String>();
			for (MementoInterface detail : details) {
				// When two children share a key, the value read last wins.
				taskDetails.put(detail.getString("key"), detail.getString("value"));
			}
		}
	}

	@Override
	public TaskRecord clone() {
		try {
			// super.clone copies the fields shallowly; only the details map is duplicated, so the
			// result object stays shared with the clone.
			TaskRecord clone = (TaskRecord) super.clone();
			if (taskDetails != null) {
				clone.taskDetails = new HashMap<String, String>(taskDetails);
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			// Rethrown unchecked, so callers of clone need not handle the checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Records are equal when they name the same task on the same executor.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing classes instead of using instanceof keeps a subclass from equalling a plain
		// record, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		TaskRecord other = (TaskRecord) obj;
		return Objects.equals(keyId, other.keyId) && Objects.equals(systemProfileId, other.systemProfileId)
				&& Objects.equals(executorId, other.executorId);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so records that differ only in
		// status, times or details count as the same key in hash sets and maps.
		return Objects.hash(keyId, systemProfileId, executorId);
	}

	@Override
	public String toString() {
		// Shows identity and statuses only; times, progress and details are left out.
		return "TaskRecord [keyId=" + keyId + ", systemProfileId=" + systemProfileId + ", executorId=" + executorId
				+ ", executionStatus=" + executionStatus + ", resultStatus=" + resultStatus + ", done=" + done + "]";
	}
}
