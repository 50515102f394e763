/*
 * Shared encoding for dump-style task parameters. It writes a flags byte that says which optional
 * parts follow, then the session reference, an optional agent info and an optional list of labels.
 * The memory dump and sampling subclasses call super.serialize and super.deserialize first and
 * then append their own fields, so this layout comes before theirs. The one-argument deserialize
 * throws, so only a subclass that overrides it to build a concrete object can produce a new
 * instance; the filling overload reads fields in the order serialize writes them.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.TaskParams;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskParams;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerDumpTaskParamsSerializer30<DumpParamsType extends DumpTaskParams, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<DumpParamsType, EmitterType, ResolverType> {
	
	// flags for optional fields
	private final static byte labelsFlag = 0;
	/**
	 * Each constant identifies one flag within the single flags byte, through setFlag and
	 * isFlagSet; the values must stay distinct and unchanged because they decide which flag means
	 * what in stored data.
	 */
	private final static byte sessionLockedFlag = 1;
	private final static byte agentInfoFlag = 2;

	public ClientServerDumpTaskParamsSerializer30(final Version serializationVersion) {
		super(serializationVersion);
	}

	@Override
	public DumpParamsType deserialize(final DataInputInterface data, final ResolverType resolver) throws IOException {
		// The parameter type here is generic, so no concrete object can be created; the memory
		// dump and sampling subclasses override this method to construct their own types.
		throw new UnsupportedOperationException("No new instance of DumpTaskParams can be created!");
	}

	@Override
	public void deserialize(final DumpParamsType obj, final DataInputInterface data, final ResolverType resolver) throws IOException {
		// The flags byte comes first so the reader knows whether agent info and labels are present
		// before it reaches them.
		final byte flags = data.readByte();
		obj.setSessionReference(resolver.resolveSessionReference(data));
		if (isFlagSet(flags, agentInfoFlag))
			obj.setDumpTaskAgentInfoSerializer(resolver.resolveDumpTaskAgentInfo(data));
		// The session lock travels only as a flag bit and has no payload of its own.
		obj.setSessionLocked(isFlagSet(flags, sessionLockedFlag));
		if (isFlagSet(flags, labelsFlag)) {
			final int labelsLength = data.readInt();
			// A negative count can only come from corrupt or mismatched data, so reading stops
			// with an IOException instead of quietly giving an empty list.
			if (labelsLength < 0) {
				throw new IOException("Invalid number of labels: " + labelsLength);
			}
			final List<String> labels = new ArrayList<String>();
			for (int i = 0; i < labelsLength; i++) {
				labels.add(resolver.resolveString(data));
			}
			obj.setCreateLabels(labels);
		}
	}

	@Override
	public void serialize(final DumpParamsType obj, final DataOutputInterface data, final EmitterType emitter) throws IOException {
		byte flags = 0;

		// A null list clears the flag and writes nothing, while an empty list sets the flag and
		// writes a count of 0. After a round trip the empty list comes back empty, and a null one
		// leaves the target's labels as they were.
		if (obj.getCreateLabels() != null)
			flags = setFlag(flags, labelsFlag);
		if (obj.isSessionLocked())
			flags = setFlag(flags, sessionLockedFlag);
		if (obj.getDumpTaskAgentInfoSerializer() != null)
			flags = setFlag(flags, agentInfoFlag);

		data.writeByte(flags);
		emitter.emitSessionReference(data, obj.getSessionReference());

		// Agent info is written only when its flag was set above, so the flag and its payload
		// always agree.
		if (obj.getDumpTaskAgentInfoSerializer() != null)
			emitter.emitDumpTaskAgentInfo(data, obj.getDumpTaskAgentInfoSerializer());

		final List<String> labels = obj.getCreateLabels();
		if (labels != null) {
			data.writeInt(labels.size());
			for (int i = 0; i < labels.size(); i++) {
				emitter.emitString(data, labels.get(i));
			}
		}
	}

	@Override
	public DefaultSerializer<DumpParamsType, EmitterType, ResolverType> newInstance(final Version serializerVersion) {
		return new ClientServerDumpTaskParamsSerializer30<DumpParamsType, EmitterType, ResolverType>(serializerVersion);
	}

}
