package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.UUID;

/**
 * Serializer 3.0 of a reference to a configuration (agent group, agent mapping): the reference (key
 * id, runtime id, revision), then, when the reference holds a configuration, the configuration's
 * state and the fields a subclass adds. A
 * reference read under a runtime id that the reader's reference manager already knows is the
 * known object, given the data read, if any, when its revision differs.
 */
public abstract class ConfigReferenceSerializer30<Reference extends ReferenceObject<Config>, Config extends StatefulObjectInterface,
		EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<Reference, EmitterType, ResolverType> {

	public ConfigReferenceSerializer30(Version version) {
		super(version);
	}

	/** A new, empty reference of the serialized type. */
	protected abstract Reference newReference();

	/** A new configuration that the reference's data is read into. */
	protected abstract Config newConfig();

	/** Writes the fields of the configuration that only the client/server stream holds. */
	protected abstract void emitClientServerSpecificData(Config object, DataOutputInterface output, EmitterType emitter) throws IOException;

	/** Reads what {@link #emitClientServerSpecificData} wrote. */
	protected abstract void resolveClientServerSpecificData(Config object, DataInputInterface input, ResolverType resolver) throws IOException;

	/** The manager of the references known to the reader; null if it has none. */
	protected abstract ReferenceManagerInterface getReferenceManager(ResolverType resolver);

	@Override
	public void serialize(Reference object, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, object.getKeyId());
		output.writeInt(object.getRuntimeId());
		emitter.emitUUID(output, object.getRevision());
		Config config = object.getDataObjectReadOnly();
		output.writeBoolean(config != null);
		if (config != null) {
			emitter.emitStatefulObject(output, config);
			emitClientServerSpecificData(config, output, emitter);
		}
	}

	@Override
	public Reference deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		Reference reference = newReference();
		reference.setKeyId(resolver.resolveString(input));
		reference.setRuntimeId(input.readInt());
		UUID revision = resolver.resolveUUID(input);
		if (input.readBoolean()) {
			Config config = resolver.resolveStatefulObject(input, newConfig());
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
		if (!reference.getClass().isInstance(known)) {
			return reference;
		}
		if (revision != null && !revision.equals(known.getRevision()) && reference.getDataObjectReadOnly() != null) {
			known.commitNewDataObjectUntyped(reference.getDataObjectReadOnly());
			known.setRevision(revision);
		}
		@SuppressWarnings("unchecked")
		Reference knownReference = (Reference) known;
		return knownReference;
	}
}
