/*
 * Writes and reads a collector reference container as an int count followed by that many collector
 * references, delegating each reference to the emitter on output and the resolver on input.
 * Writing takes the count from size() and the items from referenceIterator(), so the two must
 * agree or the reader falls out of step with the stream. Reading appends to a given container; the
 * overload without a container creates an empty one and delegates to the filling overload.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbCollectorReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbCollectorReferenceContainer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Iterator;

public class ClientServerCmdbCollectorReferenceContainerSerializer30<E extends ClientServerEmitterInterface, R extends ClientServerResolverInterface>
	extends DefaultSerializer<CmdbCollectorReferenceContainer, E, R> {

	public ClientServerCmdbCollectorReferenceContainerSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerCmdbCollectorReferenceContainerSerializer30<E, R> newInstance(Version version) {
		return new ClientServerCmdbCollectorReferenceContainerSerializer30<E, R>(version);
	}

	@Override
	public void serialize(CmdbCollectorReferenceContainer container, DataOutputInterface dataOutputInterface, E emitter) throws IOException {
		// write the size
		dataOutputInterface.writeInt(container.size());
		// write all collector references
		Iterator iterator = container.referenceIterator();
		// The raw Iterator yields Object, so every element is cast to CmdbCollectorReference
		// before it is emitted, in iteration order.
		while (iterator.hasNext()) {
			emitter.emitCmdbCollectorReference(dataOutputInterface, (CmdbCollectorReference) iterator.next());
		}
	}

	@Override
	public CmdbCollectorReferenceContainer deserialize(DataInputInterface dataInputInterface, R resolver) throws IOException {
		CmdbCollectorReferenceContainer container = new CmdbCollectorReferenceContainer();
		// Sharing the filling overload keeps one read path for both entry points.
		this.deserialize(container, dataInputInterface, resolver);
		return container;
	}

	@Override
	public void deserialize(CmdbCollectorReferenceContainer container,
			DataInputInterface dataInputInterface, R resolver) throws IOException {
		// read the size
		int size = dataInputInterface.readInt();
		// The loop runs exactly size times; size 3 resolves three references in stream order, and
		// zero or a negative value reads nothing and leaves the container as it was.
		for (int i = 0; i < size; i++) {
			// read the collector in
			CmdbCollectorReference cmdbCollectorReference = resolver.resolveCmdbCollectorReference(dataInputInterface);
			// add to the container
			container.add(cmdbCollectorReference);
		}
	}

}
