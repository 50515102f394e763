/*
 * Writes and reads a host reference container as an int count followed by that many host
 * references, each passed to the emitter when writing and obtained from the resolver when reading.
 * The count comes from size() and the items from referenceIterator(), so both must agree or the
 * reader loses its place in the stream. The overload without a container creates an empty one and
 * delegates to the overload that appends into a given container.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReferenceContainer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Iterator;

public class ClientServerCmdbHostReferenceContainerSerializer30<E extends ClientServerEmitterInterface, R extends ClientServerResolverInterface>
	extends DefaultSerializer<CmdbHostReferenceContainer, E, R> {

	public ClientServerCmdbHostReferenceContainerSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerCmdbHostReferenceContainerSerializer30<E, R> newInstance(Version version) {
		return new ClientServerCmdbHostReferenceContainerSerializer30<E, R>(version);
	}

	@Override
	public void serialize(CmdbHostReferenceContainer container, DataOutputInterface dataOutputInterface, E emitter) throws IOException {
		// write the size
		dataOutputInterface.writeInt(container.size());
		// write all hosts
		Iterator iterator = container.referenceIterator();
		// Elements come from a raw Iterator and are cast to CmdbHostReference one by one, in
		// iteration order.
		while (iterator.hasNext()) {
			emitter.emitCmdbHostReference(dataOutputInterface, (CmdbHostReference) iterator.next());
		}
	}

	@Override
	public CmdbHostReferenceContainer deserialize(DataInputInterface dataInputInterface, R resolver) throws IOException {
		CmdbHostReferenceContainer container = new CmdbHostReferenceContainer();
		this.deserialize(container, dataInputInterface, resolver);
		return container;
	}

	@Override
	public void deserialize(CmdbHostReferenceContainer container,
			DataInputInterface dataInputInterface, R resolver) throws IOException {
		// read the size
		int size = dataInputInterface.readInt();
		// Runs exactly size times: 2 reads two host references; 0 or a negative count reads
		// nothing and leaves the container unchanged.
		for (int i = 0; i < size; i++) {
			// read the host in
			CmdbHostReference cmdbHostReference = resolver.resolveCmdbHostReference(dataInputInterface);
			// add to the container
			container.add(cmdbHostReference);
		}
	}

}
