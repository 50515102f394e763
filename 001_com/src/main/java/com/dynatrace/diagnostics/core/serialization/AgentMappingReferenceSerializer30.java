package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.UUID;

/**
 * Serializer of AgentMappingReference 3.0: the reference (key id, runtime id, revision), then, when the
 * reference holds a configuration, the configuration's state and the fields a subclass adds. A
 * reference read under a runtime id that the reader's reference manager already knows is the
 * known object, given the data read if its revision differs.
 */
public abstract class AgentMappingReferenceSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<AgentMappingReference, EmitterType, ResolverType> {

	public AgentMappingReferenceSerializer30(Version version) {
		super(version);
	}

	/** Writes the fields of the configuration that only the client/server stream holds. */
	protected abstract void emitClientServerSpecificData(AgentInstanceConfig object, DataOutputInterface output, EmitterType emitter) throws IOException;

	/** Reads what {@link #emitClientServerSpecificData} wrote. */
	protected abstract void resolveClientServerSpecificData(AgentInstanceConfig object, DataInputInterface input, ResolverType resolver) throws IOException;

	/** The manager of the references known to the reader; null if it has none. */
	protected abstract ReferenceManagerInterface getReferenceManager(ResolverType resolver);

	@Override
	public void serialize(AgentMappingReference object, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, object.getKeyId());
		output.writeInt(object.getRuntimeId());
		emitter.emitUUID(output, object.getRevision());
		AgentInstanceConfig config = object.getDataObjectReadOnly();
		output.writeBoolean(config != null);
		if (config != null) {
			emitter.emitStatefulObject(output, config);
			emitClientServerSpecificData(config, output, emitter);
		}
	}

	@Override
	public AgentMappingReference deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		AgentMappingReference reference = new AgentMappingReference();
		reference.setKeyId(resolver.resolveString(input));
		reference.setRuntimeId(input.readInt());
		UUID revision = resolver.resolveUUID(input);
		if (input.readBoolean()) {
			AgentInstanceConfig config = resolver.resolveStatefulObject(input, new AgentInstanceConfig());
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
		if (!(known instanceof AgentMappingReference)) {
			return reference;
		}
		if (revision != null && !revision.equals(known.getRevision())) {
			known.commitNewDataObjectUntyped(reference.getDataObjectReadOnly());
			known.setRevision(revision);
		}
		return (AgentMappingReference) known;
	}
}
