package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.UUID;

/**
 * Serializer of a schedule reference 3.0: key id, runtime id and revision, then, when the
 * reference holds one, the state of its time table. A schedule read under a runtime id that the
 * reader's reference manager already knows is the known schedule, given the time table read if
 * its revision differs.
 */
@SuppressWarnings("rawtypes")
public abstract class TimeTableSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<ScheduleReference, EmitterType, ResolverType> {

	public TimeTableSerializer30(Version version) {
		super(version);
	}

	/** The manager of the references known to the reader; null if it has none. */
	protected abstract ReferenceManagerInterface getReferenceManager(ResolverType resolver);

	@Override
	public void serialize(ScheduleReference object, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitString(out, object.getKeyId());
		out.writeInt(object.getRuntimeId());
		emitter.emitUUID(out, object.getRevision());
		TimeTable timeTable = object.getDataObjectReadOnly();
		out.writeBoolean(timeTable != null);
		if (timeTable != null) {
			emitter.emitStatefulObject(out, timeTable);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ScheduleReference deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		ScheduleReference reference = new ScheduleReference();
		reference.setKeyId(resolver.resolveString(in));
		reference.setRuntimeId(in.readInt());
		UUID revision = resolver.resolveUUID(in);
		if (in.readBoolean()) {
			reference.commitNewDataObject(resolver.resolveStatefulObject(in, new TimeTable()));
		}
		reference.setRevision(revision);
		reference.setDirty(false);

		ReferenceManagerInterface manager = getReferenceManager(resolver);
		if (manager == null) {
			return reference;
		}
		ReferenceObjectInterface<?> known = manager.get(reference.getRuntimeId());
		if (!(known instanceof ScheduleReference)) {
			return reference;
		}
		if (revision != null && !revision.equals(known.getRevision()) && reference.getDataObjectReadOnly() != null) {
			known.commitNewDataObjectUntyped(reference.getDataObjectReadOnly());
			known.setRevision(revision);
		}
		return (ScheduleReference) known;
	}
}
