/*
 * Writes a hostgroup reference by value as two emitter strings, the key id and then the
 * description, and reads them back in that order into a new CmdbHostgroup that is committed to the
 * reference. Only the description travels, so any other field of the rebuilt hostgroup holds
 * whatever the CmdbHostgroup constructor gives it. Both context types are Void.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractReferenceObjectSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroup;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroupReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for CmdbHostgroup references
 *
 */
public class ClientServerCmdbHostGroupReferenceSerializer35<E extends ClientServerEmitterInterface, R extends ClientServerResolverInterface> extends
		AbstractReferenceObjectSerializer<CmdbHostgroupReference, E, R,
		Void, Void 																						> {

	public ClientServerCmdbHostGroupReferenceSerializer35(Version version) {
		super(version);
	}

	/**
	 * Supplies the empty reference that reading fills.
	 */
	@Override
	protected CmdbHostgroupReference createNewReference() {
		return new CmdbHostgroupReference();
	}

	public Class<Void> getWriteContext() {
		return Void.class;
	}

	public Class<Void> getReadContext() {
		return Void.class;
	}

	/**
	 * Resolves the reference manager from the resolver on each call.
	 */
	@Override
	protected ReferenceManagerInterface getReferenceManager(R resolver) {
		return resolver.getReferenceManager();
	}

	/**
	 * Serializes the complete hostgroup (instead of its reference).
	 */
	@Override
	public void serialize(CmdbHostgroupReference reference, DataOutputInterface dataOutputInterface, E emitter, Void context)
			throws IOException {
		CmdbHostgroup hostgroup = reference.getDataObjectReadOnly();
		// Key id goes first and the description second; deserialize reads the two strings in that
		// same order.
		emitter.emitString(dataOutputInterface, reference.getKeyId());
		emitter.emitString(dataOutputInterface, hostgroup.getDescription());
	}

	/**
	 * Deserializes a hostgroup as reference
	 */
	@Override
	public void deserialize(CmdbHostgroupReference reference, DataInputInterface dataInputInterface, R resolver, Void context) throws IOException {
		reference.setKeyId(resolver.resolveString(dataInputInterface));
		CmdbHostgroup hostgroup = new CmdbHostgroup();
		hostgroup.setDescription(resolver.resolveString(dataInputInterface));
		// Commit happens only after both strings are read, so an IOException on the description
		// leaves the key id set and no hostgroup attached.
		reference.commitNewDataObject(hostgroup);
	}

	/**
	 * Creates a new serializer bound to the given version; the class has no other state to copy.
	 */
	@Override
	public AbstractSerializer<CmdbHostgroupReference, CmdbHostgroupReference, ? extends E, ? extends R, Void, Void> newInstance(Version version) {
		return new ClientServerCmdbHostGroupReferenceSerializer35<E, R>(version);
	}

}
