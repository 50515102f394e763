/*
 * Writes and reads a hostgroup reference container as an int count followed by that many hostgroup
 * references, delegating each one to the emitter when writing and to the resolver when reading.
 * Writing takes the count from size() and the items from referenceIterator(), which must yield
 * exactly that many or the reader misreads the following bytes. The overload that takes no
 * container builds an empty one and fills it through the other overload.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroupReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroupReferenceContainer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Iterator;

public class ClientServerCmdbHostgroupReferenceContainerSerializer30<E extends ClientServerEmitterInterface, R extends ClientServerResolverInterface>
	extends DefaultSerializer<CmdbHostgroupReferenceContainer, E, R> {

	public ClientServerCmdbHostgroupReferenceContainerSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerCmdbHostgroupReferenceContainerSerializer30<E, R> newInstance(Version version) {
		return new ClientServerCmdbHostgroupReferenceContainerSerializer30<E, R>(version);
	}

	@Override
	public void serialize(CmdbHostgroupReferenceContainer container, DataOutputInterface dataOutputInterface, E emitter) throws IOException {
		// write the size
		dataOutputInterface.writeInt(container.size());
		// write all host groups
		Iterator iterator = container.referenceIterator();
		// Each element of the raw Iterator is cast to CmdbHostgroupReference and emitted in
		// iteration order.
		while (iterator.hasNext()) {
			emitter.emitCmdbHostGroupReference(dataOutputInterface, (CmdbHostgroupReference) iterator.next());
		}
	}

	@Override
	public CmdbHostgroupReferenceContainer deserialize(DataInputInterface dataInputInterface, R resolver) throws IOException {
		CmdbHostgroupReferenceContainer container = new CmdbHostgroupReferenceContainer();
		// Both read entry points share the appending overload.
		this.deserialize(container, dataInputInterface, resolver);
		return container;
	}

	@Override
	public void deserialize(CmdbHostgroupReferenceContainer container,
			DataInputInterface dataInputInterface, R resolver) throws IOException {
		// read the size
		int size = dataInputInterface.readInt();
		// The loop runs size times: 4 reads four hostgroup references; 0 or a negative count
		// leaves the container untouched.
		for (int i = 0; i < size; i++) {
			// read the host group in
			CmdbHostgroupReference cmdbHostGroupReference = resolver.resolveCmdbHostGroupReference(dataInputInterface);
			// add to the container
			container.add(cmdbHostGroupReference);
		}
	}

}
