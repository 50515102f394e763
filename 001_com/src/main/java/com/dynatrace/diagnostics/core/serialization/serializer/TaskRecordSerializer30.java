/*
 * Moves a task record field by field: serialize writes strings, three enumerations, the task
 * result, times, progress, six booleans and the detail map, and deserialize reads the same run
 * into a record the caller supplies. The stream carries no field names, so both method bodies must
 * stay in step line for line; a change in order or type in one of them shifts every later field.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Writes the fields of a {@link TaskRecord}; subclasses create the record of their type and let
 * {@link #deserialize(TaskRecord, DataInputInterface, CommonResolverInterface)} fill it.
 * Enumerations are written by their ordinal, -1 for null.
 */
public abstract class TaskRecordSerializer30<T extends TaskRecord, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<T, EmitterType, ResolverType> {

	public TaskRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public void serialize(T record, DataOutputInterface doi, EmitterType emitter) throws IOException {
		emitter.emitString(doi, record.getKeyId());
		emitter.emitString(doi, record.getSystemProfileId());
		emitter.emitString(doi, record.getExecutorId());
		emitter.emitString(doi, record.getDescription());
		emitter.emitString(doi, record.getTarget());
		emitter.emitString(doi, record.getTimeZoneId());
		emitter.emitString(doi, record.getScheduleTemplateLabel());
		// Each enumeration goes out as one byte from the ordinal helper, with -1 for null; the
		// cast keeps an ordinal positive only while it stays below 128.
		doi.writeByte(ordinal(record.getScheduleType()));
		doi.writeByte(ordinal(record.getExecutionStatus()));
		doi.writeByte(ordinal(record.getResultStatus()));
		// The layout of the task result is left to the emitter; it sits between the status bytes
		// and the four times.
		emitter.emitTaskResult(doi, record.getResult());
		// The next run is taken from getNextRunSerializer and restored through setNextRun.
		doi.writeLong(record.getNextRunSerializer());
		doi.writeLong(record.getLastRun());
		doi.writeLong(record.getDuration());
		doi.writeLong(record.getExecutionOffset());
		doi.writeInt(record.getPercentageDone());
		emitter.emitString(doi, record.getPercentageDoneDescription());
		doi.writeBoolean(record.isDone());
		doi.writeBoolean(record.isHidden());
		doi.writeBoolean(record.isPaused());
		doi.writeBoolean(record.isReadyForExecution());
		doi.writeBoolean(record.isPersistant());
		doi.writeBoolean(record.isPluginActive());
		emitter.emitStringMap(doi, record.getTaskDetails());
		// The debug call sits at the same point at the end of both methods, with the same class,
		// so writer and reader stay paired here.
		debug(doi, TaskRecord.class);
	}

	@Override
	public void deserialize(T record, DataInputInterface dii, ResolverType resolver) throws IOException {
		record.setKeyId(resolver.resolveString(dii));
		record.setSystemProfileId(resolver.resolveString(dii));
		record.setExecutorId(resolver.resolveString(dii));
		record.setDescription(resolver.resolveString(dii));
		record.setTarget(resolver.resolveString(dii));
		record.setTimeZoneId(resolver.resolveString(dii));
		record.setScheduleTemplateLabel(resolver.resolveString(dii));
		byte scheduleType = dii.readByte();
		// A negative byte means the writer had null; any other value indexes values(), so
		// reordering the enumeration's constants changes what earlier streams decode to.
		record.setScheduleType(scheduleType < 0 ? null : TaskScheduleInterface.ScheduleType.values()[scheduleType]);
		byte executionStatus = dii.readByte();
		record.setExecutionStatus(executionStatus < 0 ? null : TaskRecord.ExecutionStatus.values()[executionStatus]);
		byte resultStatus = dii.readByte();
		record.setResultStatus(resultStatus < 0 ? null : TaskRecord.ResultStatus.values()[resultStatus]);
		record.setResult(resolver.resolveTaskResult(dii));
		record.setNextRun(dii.readLong());
		record.setLastRun(dii.readLong());
		record.setDuration(dii.readLong());
		record.setExecutionOffset(dii.readLong());
		record.setPercentageDone(dii.readInt());
		record.setPercentageDoneDescription(resolver.resolveString(dii));
		record.setDone(dii.readBoolean());
		record.setHidden(dii.readBoolean());
		record.setPaused(dii.readBoolean());
		record.setReadyForExecution(dii.readBoolean());
		record.setPersistant(dii.readBoolean());
		record.setPluginActive(dii.readBoolean());
		record.setTaskDetails(resolver.resolveStringMap(dii));
		debug(dii, TaskRecord.class);
	}

	/**
	 * Null gives -1; a constant gives its ordinal cast to a byte, so the fourth constant becomes
	 * 3.
	 */
	private static byte ordinal(Enum<?> value) {
		return (byte) (value == null ? -1 : value.ordinal());
	}
}
