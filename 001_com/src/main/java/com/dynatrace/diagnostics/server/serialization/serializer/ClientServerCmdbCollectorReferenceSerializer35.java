/*
 * Writes a collector reference by value: key id and host as emitter strings, the state as its enum
 * ordinal, then the embedded flag. Reading consumes the same four values in the same order, builds
 * a new CmdbCollector and commits it to the reference, so serialize and deserialize must change
 * together. Both context types are Void, so no per-call context is used.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractReferenceObjectSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbCollector;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbCollectorReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for CmdbCollector references
 *
 */
public class ClientServerCmdbCollectorReferenceSerializer35<E extends ClientServerEmitterInterface, R extends ClientServerResolverInterface> extends
		AbstractReferenceObjectSerializer<CmdbCollectorReference, E, R,
		Void, Void 																						> {

	public ClientServerCmdbCollectorReferenceSerializer35(Version version) {
		super(version);
	}

	/**
	 * Hands the base class an empty reference for reading to fill.
	 */
	@Override
	protected CmdbCollectorReference createNewReference() {
		return new CmdbCollectorReference();
	}

	public Class<Void> getWriteContext() {
		return Void.class;
	}

	public Class<Void> getReadContext() {
		return Void.class;
	}

	/**
	 * The reference manager is taken from the resolver rather than stored in this serializer.
	 */
	@Override
	protected ReferenceManagerInterface getReferenceManager(R resolver) {
		return resolver.getReferenceManager();
	}

	/**
	 * Serializes the complete collector (instead of its reference).
	 */
	@Override
	public void serialize(CmdbCollectorReference reference, DataOutputInterface dataOutputInterface, E emitter, Void context)
			throws IOException {
		CmdbCollector collector = reference.getDataObjectReadOnly();
		emitter.emitString(dataOutputInterface, reference.getKeyId());
		emitter.emitString(dataOutputInterface, collector.getHost());
		// The state travels as an ordinal, so reordering the CmdbCollector.State constants changes
		// what existing streams mean: a value written as ordinal 2 comes back as whichever
		// constant is at position 2.
		dataOutputInterface.writeInt(collector.getState().ordinal());
		dataOutputInterface.writeBoolean(collector.isEmbedded());
	}

	/**
	 * Deserializes a collector as reference
	 */
	@Override
	public void deserialize(CmdbCollectorReference reference, DataInputInterface dataInputInterface, R resolver, Void context) throws IOException {
		reference.setKeyId(resolver.resolveString(dataInputInterface));
		CmdbCollector collector = new CmdbCollector();
		collector.setHost(resolver.resolveString(dataInputInterface));
		// fromOrd maps the int written by serialize back to a state.
		collector.setState(CmdbCollector.State.fromOrd(dataInputInterface.readInt()));
		collector.setEmbedded(dataInputInterface.readBoolean());
		// Committed only after all four values are read, so an IOException partway leaves the key
		// id set but no new collector attached.
		reference.commitNewDataObject(collector);
	}

	@Override
	public AbstractSerializer<CmdbCollectorReference, CmdbCollectorReference, ? extends E, ? extends R, Void, Void> newInstance(Version version) {
		return new ClientServerCmdbCollectorReferenceSerializer35<E, R>(version);
	}

}
