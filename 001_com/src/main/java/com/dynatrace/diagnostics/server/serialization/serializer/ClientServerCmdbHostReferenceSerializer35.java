/*
 * Writes a host reference by value: key id, address and description as emitter strings, then the
 * site reference, then an int count and that many hostgroup references. Site and hostgroup
 * references go through the emitter and resolver rather than being written inline. Reading
 * consumes the same values in the same order into a new CmdbHost and commits it to the reference
 * only at the end.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractReferenceObjectSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHost;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroupReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for CmdbHost references
 *
 */
public class ClientServerCmdbHostReferenceSerializer35<E extends ClientServerEmitterInterface, R extends ClientServerResolverInterface> extends
		AbstractReferenceObjectSerializer<CmdbHostReference, E, R,
		Void, Void 																						> {

	public ClientServerCmdbHostReferenceSerializer35(Version version) {
		super(version);
	}

	/**
	 * Supplies the empty reference that reading fills.
	 */
	@Override
	protected CmdbHostReference createNewReference() {
		return new CmdbHostReference();
	}

	public Class<Void> getWriteContext() {
		return Void.class;
	}

	public Class<Void> getReadContext() {
		return Void.class;
	}

	/**
	 * The reference manager comes from the resolver on each call.
	 */
	@Override
	protected ReferenceManagerInterface getReferenceManager(R resolver) {
		return resolver.getReferenceManager();
	}

	/**
	 * Serializes the complete host (instead of its reference), including its site and hostgroup references.
	 */
	@Override
	public void serialize(CmdbHostReference reference, DataOutputInterface dataOutputInterface, E emitter, Void context)
			throws IOException {
		CmdbHost host = reference.getDataObjectReadOnly();
		emitter.emitString(dataOutputInterface, reference.getKeyId());
		emitter.emitString(dataOutputInterface, host.getAddress());
		emitter.emitString(dataOutputInterface, host.getDescription());
		// The site is written at a fixed position after the description; deserialize reads it back
		// with resolveCmdbSiteReference at that same position.
		emitter.emitCmdbSiteReference(dataOutputInterface, host.getSite());
		// getHostgroups() is called for the size and again for the loop, so the collection must
		// not change in between; two hostgroups write 2 and then two references.
		dataOutputInterface.writeInt(host.getHostgroups().size());
		for (CmdbHostgroupReference hostgroupReference : host.getHostgroups()) {
			emitter.emitCmdbHostGroupReference(dataOutputInterface, hostgroupReference);
		}
	}

	/**
	 * Deserializes a host as reference
	 */
	@Override
	public void deserialize(CmdbHostReference reference, DataInputInterface dataInputInterface, R resolver, Void context) throws IOException {
		reference.setKeyId(resolver.resolveString(dataInputInterface));
		CmdbHost host = new CmdbHost();
		host.setAddress(resolver.resolveString(dataInputInterface));
		host.setDescription(resolver.resolveString(dataInputInterface));
		host.setSite(resolver.resolveCmdbSiteReference(dataInputInterface));
		// A count of 0 adds nothing; 3 resolves three hostgroup references and appends them in
		// stream order to the collection getHostgroups returns.
		int hostgroupCount = dataInputInterface.readInt();
		for (int i = 0; i < hostgroupCount; i++) {
			host.getHostgroups().add(resolver.resolveCmdbHostGroupReference(dataInputInterface));
		}
		// Committed last, so an IOException partway leaves the key id set but no new host
		// attached.
		reference.commitNewDataObject(host);
	}

	@Override
	public AbstractSerializer<CmdbHostReference, CmdbHostReference, ? extends E, ? extends R, Void, Void> newInstance(Version version) {
		return new ClientServerCmdbHostReferenceSerializer35<E, R>(version);
	}

}
