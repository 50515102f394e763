/*
 * Sends a collection of collector descriptions to the server and returns a boolean. The emitter
 * writes the request as stateful objects. On reading, the resolver is given a factory that creates
 * a fresh CollectorInfo on demand, and the resolved collection is wrapped read-only. The response
 * is one boolean.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.core.serialization.abstracts.StatefulObjectFactory;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public class DeleteCollectorsRequestProtocol
		implements
			ClientServerRequestProtocol<Collection<? extends CollectorInfoInterface>, Boolean> {

	@Override
	public int getRequestCode() {
		return 1102;
	}

	@Override
	public void writeRequest(Collection<? extends CollectorInfoInterface> data,
			DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		// The wildcard type lets callers pass a collection of any CollectorInfoInterface
		// implementation, but on the reading side the elements are created by the factory in
		// readRequest as CollectorInfo.
		clientServerEmitterInterface.emitStatefulObjects(dataOutputInterface, data);
	}

	@Override
	public Collection<CollectorInfoInterface> readRequest(DataInputInterface dataInputInterface,
			ClientServerResolverInterface clientServerResolverInterface, ProgressInfoInterface progressInfoInterface,
			ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		// The anonymous factory creates a new CollectorInfo on every call instead of sharing one
		// instance, so separately created objects never alias each other.
		Collection<CollectorInfoInterface> statefulObjects = clientServerResolverInterface.resolveStatefulObjects(
				dataInputInterface, new StatefulObjectFactory<CollectorInfoInterface>() {

					@Override
					public CollectorInfoInterface createStatefulObject() {
						return new CollectorInfo();
					}
				});
		// The returned view rejects add and remove, so callers of readRequest cannot change the
		// resolved collection through it.
		return Collections.unmodifiableCollection(statefulObjects);
	}

	@Override
	public void writeResponse(Boolean response, DataOutputInterface dataOutputInterface,
			ClientServerEmitterInterface clientServerEmitterInterface,
			ClientServerRequestHandlerContext clientServerResolverInterface) throws IOException {
		// Unboxing means a null response throws a NullPointerException instead of being written.
		// readResponse always returns a non-null Boolean.
		dataOutputInterface.writeBoolean(response);
	}

	@Override
	public Boolean readResponse(DataInputInterface dataInputInterface,
			ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		return dataInputInterface.readBoolean();
	}

}
