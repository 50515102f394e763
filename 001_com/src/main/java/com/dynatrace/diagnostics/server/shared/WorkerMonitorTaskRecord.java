/*
 * A TaskRecord subtype whose only own logic is equals, which tightens the base comparison by also
 * matching the task results when they are MultiHostMonitorStatus objects. Every other override
 * forwards straight to TaskRecord, so state, persistence, copying and scheduling fields behave
 * exactly as in the base class. hashCode stays the base one, which remains consistent because
 * records equal here must first be equal under super.equals.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.sdk.MultiHostMonitorStatus;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Map;

/**
 * The annotations name serialization factories by class name: the client-server factory handles
 * this type and the common factory is told to leave it out.
 */
@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class WorkerMonitorTaskRecord extends TaskRecord {

	/**
	 * Two records are equal only if they pass the base check and then have either both null
	 * results or two MultiHostMonitorStatus results with matching monitor states; a non-null
	 * result of any other type, or a null result paired with a non-null one, makes them unequal
	 * even when the base fields match.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(obj == null)
		{
			return false;
		}
		if(!(obj instanceof WorkerMonitorTaskRecord))
		{
			return false;
		}
		// The base comparison runs before the result is inspected, so the result check only ever
		// narrows what TaskRecord already treats as equal.
		if(!super.equals(obj))
		{
			return false;
		}
		TaskResult thisResult = getResult();
		// The cast cannot fail because the instanceof test above already rejected other types.
		TaskResult objResult = ((TaskRecord)obj).getResult();
		if(thisResult == null && objResult == null)
		{
			return true;
		}
		if(thisResult != null && objResult != null
				&& thisResult instanceof MultiHostMonitorStatus
				&& objResult instanceof MultiHostMonitorStatus)
		{
			MultiHostMonitorStatus thisStatus = (MultiHostMonitorStatus) thisResult;
			MultiHostMonitorStatus objStatus = (MultiHostMonitorStatus) objResult;
			// Monitor states are compared null-safely: both null counts as equal, only this side
			// null counts as unequal, and otherwise the states' own equals decides, including when
			// only the other side is null.
			if(thisStatus.getMonitorStates() == null && objStatus.getMonitorStates() == null)
			{
				return true;
			}
			if(thisStatus.getMonitorStates() == null)
			{
				return false;
			}
			return thisStatus.getMonitorStates().equals(objStatus.getMonitorStates());
		}
		// Reached when one result is null and the other is not, or when either result is not a
		// MultiHostMonitorStatus.
		return false;
	}

	/**
	 * From here on each override only calls the TaskRecord method of the same name, so changing
	 * behaviour for this type means editing these bodies; the delegates add no checks or state of
	 * their own.
	 */
	@Override
	public String getKeyId()
	{
		return super.getKeyId();
	}

	@Override
	public void setKeyId(String keyId_)
	{
		super.setKeyId(keyId_);
	}

	@Override
	public String getSystemProfileId()
	{
		return super.getSystemProfileId();
	}

	@Override
	public void setSystemProfileId(String keyId_)
	{
		super.setSystemProfileId(keyId_);
	}

	/**
	 * Kept as the base hash: any two records equal by equals above are also equal by super.equals,
	 * so they share a base hash as long as TaskRecord keeps its own pair consistent.
	 */
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	@Override
	public void update(TaskRecord other)
	{
		super.update(other);
	}

	@Override
	public void setReadyForExecution(boolean value)
	{
		super.setReadyForExecution(value);
	}

	@Override
	public String getMementoTypeId()
	{
		return super.getMementoTypeId();
	}

	/**
	 * Restoring and saving add nothing to the memento, so this type is stored in the same form as
	 * a plain TaskRecord.
	 */
	@Override
	public void restoreState(MementoInterface savedMemento,
			StatefulObjectCacheInterface restoredCache)
			throws IllegalArgumentException
	{
		super.restoreState(savedMemento, restoredCache);
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mementoCache)
	{
		super.saveState(mi, mementoCache);
	}

	@Override
	public void update(TaskIdentifier other)
	{
		super.update(other);
	}

	@Override
	public boolean isHidden()
	{
		return super.isHidden();
	}

	@Override
	public void setHidden(boolean hidden)
	{
		super.setHidden(hidden);
	}

	@Override
	public boolean isDone()
	{
		return super.isDone();
	}

	@Override
	public void setDone(boolean done)
	{
		super.setDone(done);
	}

	@Override
	public TaskResult getResult()
	{
		return super.getResult();
	}

	@Override
	public void setResult(TaskResult result)
	{
		super.setResult(result);
	}

	@Override
	public ResultStatus getResultStatus()
	{
		return super.getResultStatus();
	}

	@Override
	public void setResultStatus(ResultStatus resultStatus)
	{
		super.setResultStatus(resultStatus);
	}

	@Override
	public ExecutionStatus getExecutionStatus()
	{
		return super.getExecutionStatus();
	}

	@Override
	public void setExecutionStatus(ExecutionStatus executionStatus)
	{
		super.setExecutionStatus(executionStatus);
	}

	@Override
	public String getDescription()
	{
		return super.getDescription();
	}

	@Override
	public void setDescription(String description)
	{
		super.setDescription(description);
	}

	@Override
	public String getExecutorId()
	{
		return super.getExecutorId();
	}

	@Override
	public void setExecutorId(String executorId)
	{
		super.setExecutorId(executorId);
	}
	
	@Override
	public long getNextRunSerializer()
	{
		return super.getNextRunSerializer();
	}

	@Override
	public long getNextRun()
	{
		return super.getNextRun();
	}

	@Override
	public void setNextRun(long nextRun)
	{
		super.setNextRun(nextRun);
	}

	@Override
	public long getLastRun()
	{
		return super.getLastRun();
	}

	@Override
	public void setLastRun(long lastRun)
	{
		super.setLastRun(lastRun);
	}

	@Override
	public long getDuration()
	{
		return super.getDuration();
	}

	@Override
	public void setDuration(long duration)
	{
		super.setDuration(duration);
	}

	@Override
	public long getExecutionOffset()
	{
		return super.getExecutionOffset();
	}

	@Override
	public void setExecutionOffset(long executionOffset)
	{
		super.setExecutionOffset(executionOffset);
	}

	@Override
	public String getScheduleTemplateLabel()
	{
		return super.getScheduleTemplateLabel();
	}

	@Override
	public void setScheduleTemplateLabel(String scheduleTemplateLabel)
	{
		super.setScheduleTemplateLabel(scheduleTemplateLabel);
	}

	@Override
	public int getPercentageDone()
	{
		return super.getPercentageDone();
	}

	@Override
	public void setPercentageDone(int percentageDone)
	{
		super.setPercentageDone(percentageDone);
	}

	@Override
	public String getPercentageDoneDescription()
	{
		return super.getPercentageDoneDescription();
	}

	@Override
	public void setPercentageDoneDescription(String percentageDoneDescription)
	{
		super.setPercentageDoneDescription(percentageDoneDescription);
	}

	@Override
	public TaskScheduleInterface.ScheduleType getScheduleType()
	{
		return super.getScheduleType();
	}

	@Override
	public void setScheduleType(TaskScheduleInterface.ScheduleType scheduleType)
	{
		super.setScheduleType(scheduleType);
	}
	
	@Override
	public String getTarget()
	{
		return super.getTarget();
	}

	@Override
	public void setTarget(String target)
	{
		super.setTarget(target);
	}
	
	@Override
	public String getTimeZoneId()
	{
		return super.getTimeZoneId();
	}
	
	@Override
	public void setTimeZoneId(String tzId)
	{
		super.setTimeZoneId(tzId);
	}

	@Override
	public void setPaused(boolean paused)
	{
		super.setPaused(paused);
	}

	@Override
	public boolean isPaused()
	{
		return super.isPaused();
	}

	@Override
	public boolean isReadyForExecution()
	{
		return super.isReadyForExecution();
	}

	@Override
	public void setTaskDetails(Map<String, String> taskDetails)
	{
		super.setTaskDetails(taskDetails);
	}

	@Override
	public Map<String, String> getTaskDetails()
	{
		return super.getTaskDetails();
	}

	@Override
	public void setPersistant(boolean persistant)
	{
		super.setPersistant(persistant);
	}

	@Override
	public boolean isPersistant()
	{
		return super.isPersistant();
	}

	/**
	 * Narrows the return type so callers get a WorkerMonitorTaskRecord without casting; the cast
	 * holds when the base clone copies the runtime class of this object.
	 */
	@Override
	public WorkerMonitorTaskRecord clone()
	{
		return (WorkerMonitorTaskRecord) super.clone();
	}
}
