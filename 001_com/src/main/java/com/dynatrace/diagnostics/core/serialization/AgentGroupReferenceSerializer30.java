package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.UUID;

/**
 * Serializer of AgentGroupReference 3.0: the reference (key id, runtime id, revision), then, when the
 * reference holds a configuration, the configuration's state and the fields a subclass adds. A
 * reference read under a runtime id that the reader's reference manager already knows is the
 * known object, given the data read if its revision differs.
 */
public abstract class AgentGroupReferenceSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<AgentGroupReference, EmitterType, ResolverType> {

	public AgentGroupReferenceSerializer30(Version version) {
		super(version);
	}

	/** Writes the fields of the configuration that only the client/server stream holds. */
	protected abstract void emitClientServerSpecificData(AgentGroupConfig object, DataOutputInterface output, EmitterType emitter) throws IOException;

	/** Reads what {@link #emitClientServerSpecificData} wrote. */
	protected abstract void resolveClientServerSpecificData(AgentGroupConfig object, DataInputInterface input, ResolverType resolver) throws IOException;

	/** The manager of the references known to the reader; null if it has none. */
	protected abstract ReferenceManagerInterface getReferenceManager(ResolverType resolver);

	@Override
	public void serialize(AgentGroupReference object, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, object.getKeyId());
		output.writeInt(object.getRuntimeId());
		emitter.emitUUID(output, object.getRevision());
		AgentGroupConfig config = object.getDataObjectReadOnly();
		output.writeBoolean(config != null);
		if (config != null) {
			emitter.emitStatefulObject(output, config);
			emitClientServerSpecificData(config, output, emitter);
		}
	}

	@Override
	public AgentGroupReference deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		AgentGroupReference reference = new AgentGroupReference();
		reference.setKeyId(resolver.resolveString(input));
		reference.setRuntimeId(input.readInt());
		UUID revision = resolver.resolveUUID(input);
		if (input.readBoolean()) {
			AgentGroupConfig config = resolver.resolveStatefulObject(input, new AgentGroupConfig());
			resolveClientServerSpecificData(config, input, resolver);
			reference.commitNewDataObject(config);
		}
		reference.setRevision(revision);
		reference.setDirty(false);

		ReferenceManagerInterface manager = getReferenceManager(resolver);
		if (manager == null) {
			return reference;
		}
		ReferenceObjectInterface<?> known = manager.get(reference.getRuntimeId());
		if (!(known instanceof AgentGroupReference)) {
			return reference;
		}
		if (revision != null && !revision.equals(known.getRevision())) {
			known.commitNewDataObjectUntyped(reference.getDataObjectReadOnly());
			known.setRevision(revision);
		}
		return (AgentGroupReference) known;
	}
}
