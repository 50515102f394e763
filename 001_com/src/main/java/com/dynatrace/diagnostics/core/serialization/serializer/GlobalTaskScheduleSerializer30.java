package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.scheduling.api.GenericTaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.PluginSchedule;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.UUID;

/**
 * Serializer of task schedule references 3.0. The reference (key id, runtime id, revision) comes
 * first, then a flag telling whether a schedule follows. A schedule is written as its type and
 * creation type, the fields every schedule has, then its parameter. This class writes the
 * parameters of the schedule types of the job center itself (generic and plug-in schedules);
 * subclasses add the other types in {@link #serializeIntern}/{@link #deserializeIntern}.
 * <br>
 * The schedules of these streams travel between client and server, so their parameters are
 * always written (<code>clientSide</code> is true).
 */
public abstract class GlobalTaskScheduleSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<TaskScheduleReference<?, ?>, EmitterType, ResolverType> {

	private static final boolean CLIENT_SIDE = true;

	public GlobalTaskScheduleSerializer30(Version version) {
		super(version);
	}

	/** The manager of the references known to the reader; null if it has none. */
	protected abstract ReferenceManagerInterface getReferenceManager(ResolverType resolver);

	@Override
	public void serialize(TaskScheduleReference<?, ?> reference, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitString(out, reference.getKeyId());
		out.writeInt(reference.getRuntimeId());
		emitter.emitUUID(out, reference.getRevision());
		TaskSchedule<?, ?> schedule = reference.getDataObjectReadOnly();
		out.writeBoolean(schedule != null);
		if (schedule == null) {
			return;
		}
		out.writeInt(schedule.getType().ordinal());
		TaskScheduleInterface.CreationType creationType = schedule.getCreationType();
		out.writeInt(creationType == null ? -1 : creationType.ordinal());
		emitter.emitString(out, schedule.getTarget());
		emitter.emitString(out, schedule.getExecutorId());
		out.writeBoolean(schedule.isHidden());
		out.writeBoolean(schedule.isPaused());
		out.writeBoolean(schedule.isPersistant());
		emitter.emitString(out, schedule.getDescription());
		ScheduleReference<?> scheduleReference = schedule.getScheduleReference();
		out.writeBoolean(scheduleReference != null);
		if (scheduleReference != null) {
			out.writeBoolean(schedule.isSchedulePrivate());
			if (schedule.isSchedulePrivate()) {
				emitter.emitStatefulObject(out, scheduleReference);
			} else {
				emitter.emitString(out, scheduleReference.getKeyId());
			}
		}
		if (!serializeIntern(schedule, CLIENT_SIDE, out, emitter)) {
			throw new IOException("Unknown schedule type " + schedule.getType());
		}
	}

	@Override
	public TaskScheduleReference<?, ?> deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		TaskScheduleReference<?, ?> reference = new TaskScheduleReference<Object, TaskResult>();
		deserialize(reference, in, resolver);
		return known(reference, resolver);
	}

	/**
	 * Reads into the reference the reader's task reference cache makes for a task new to the
	 * stream.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void deserialize(TaskScheduleReference<?, ?> reference, DataInputInterface in, ResolverType resolver) throws IOException {
		reference.setKeyId(resolver.resolveString(in));
		reference.setRuntimeId(in.readInt());
		UUID revision = resolver.resolveUUID(in);
		if (in.readBoolean()) {
			TaskScheduleInterface.ScheduleType type = TaskScheduleInterface.ScheduleType.values()[in.readInt()];
			int creationOrdinal = in.readInt();
			TaskScheduleInterface.CreationType creationType = creationOrdinal < 0 ? null : TaskScheduleInterface.CreationType.values()[creationOrdinal];
			String target = resolver.resolveString(in);
			String executorId = resolver.resolveString(in);
			boolean hidden = in.readBoolean();
			boolean paused = in.readBoolean();
			boolean persistant = in.readBoolean();
			String description = resolver.resolveString(in);
			ScheduleReference scheduleReference = null;
			boolean schedulePrivate = false;
			if (in.readBoolean()) {
				schedulePrivate = in.readBoolean();
				if (schedulePrivate) {
					scheduleReference = resolver.resolveStatefulObject(in, new ScheduleReference());
				} else {
					scheduleReference = new ScheduleReference(resolver.resolveString(in), null);
				}
			}
			TaskSchedule<?, ?> schedule = deserializeIntern(type, creationType, CLIENT_SIDE, reference.getKeyId(), in, resolver);
			if (schedule == null) {
				throw new IOException("Unknown schedule type " + type);
			}
			schedule.setCreationType(creationType);
			schedule.setTarget(target);
			schedule.setExecutorId(executorId);
			schedule.setHidden(hidden);
			schedule.setPaused(paused);
			schedule.setPersistant(persistant);
			schedule.setDescription(description);
			if (scheduleReference != null) {
				if (schedulePrivate) {
					schedule.setPrivateSchedule(scheduleReference);
				} else {
					schedule.setPublicScheduleReference(scheduleReference);
				}
			}
			reference.commitNewDataObjectUntyped(schedule);
		}
		// the revision read, not the new one the commit gives
		reference.setRevision(revision);
		reference.setDirty(false);
	}

	/**
	 * A reference the reader knows under the runtime id read is kept and takes the schedule read
	 * when its revision differs.
	 */
	private TaskScheduleReference<?, ?> known(TaskScheduleReference<?, ?> reference, ResolverType resolver) {
		ReferenceManagerInterface manager = getReferenceManager(resolver);
		if (manager == null) {
			return reference;
		}
		ReferenceObjectInterface<?> known = manager.get(reference.getRuntimeId());
		if (!(known instanceof TaskScheduleReference)) {
			return reference;
		}
		if (reference.getDataObjectReadOnly() != null && reference.getRevision() != null && !reference.getRevision().equals(known.getRevision())) {
			known.commitNewDataObjectUntyped(reference.getDataObjectReadOnly());
			known.setRevision(reference.getRevision());
		}
		return (TaskScheduleReference<?, ?>) known;
	}

	/**
	 * Writes the parameter of a schedule of a type this class knows.
	 *
	 * @return false if the type is none of this class
	 */
	public boolean serializeIntern(TaskSchedule<?, ?> schedule, boolean clientSide, DataOutputInterface out, EmitterType emitter) throws IOException {
		switch (schedule.getType()) {
		case generic: {
			MementoInterface param = (MementoInterface) schedule.getParam();
			out.writeBoolean(clientSide && param != null);
			if (clientSide && param != null) {
				emitter.emitMemento(out, param);
			}
			return true;
		}
		case pluginmonitor:
		case plugintask: {
			Object param = schedule.getParam();
			boolean written = clientSide && param instanceof StatefulObjectInterface;
			out.writeBoolean(written);
			if (written) {
				emitter.emitString(out, param.getClass().getName());
				emitter.emitStatefulObject(out, (StatefulObjectInterface) param);
			}
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * Creates a schedule of a type this class knows and reads its parameter.
	 *
	 * @return null if the type is none of this class
	 */
	public TaskSchedule<?, ?> deserializeIntern(TaskScheduleInterface.ScheduleType type, TaskScheduleInterface.CreationType creationType, boolean clientSide, String globalId, DataInputInterface in, ResolverType resolver) throws IOException {
		switch (type) {
		case generic: {
			GenericTaskSchedule schedule = new GenericTaskSchedule();
			if (in.readBoolean()) {
				schedule.setParam(resolver.resolveMemento(in));
			}
			return schedule;
		}
		case pluginmonitor:
		case plugintask: {
			PluginSchedule schedule = new PluginSchedule(type == TaskScheduleInterface.ScheduleType.pluginmonitor ? PluginSchedule.MONITOR_EXECUTOR_ID : PluginSchedule.TASK_EXECUTOR_ID);
			if (in.readBoolean()) {
				String className = resolver.resolveString(in);
				AbstractPluginScheduleConfig param;
				try {
					param = Class.forName(className).asSubclass(AbstractPluginScheduleConfig.class).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException | ClassCastException e) {
					throw new IOException("no plugin schedule config: " + className, e);
				}
				schedule.setParam(resolver.resolveStatefulObject(in, param));
			}
			return schedule;
		}
		default:
			return null;
		}
	}
}
