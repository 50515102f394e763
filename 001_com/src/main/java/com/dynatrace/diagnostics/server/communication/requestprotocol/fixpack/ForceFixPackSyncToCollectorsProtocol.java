/*
 * Sends a collection of collector descriptions and gets back a collection of update results.
 * Collectors travel as stateful objects and are rebuilt on the reading side as fresh CollectorInfo
 * instances. Responses travel as an int count followed by that many encoded update results.
 * readResponse and writeResponse must agree on this count-then-items layout.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.fixpack;

import com.dynatrace.diagnostics.bootstrap.UpdateResult;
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
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

/**
 * Request protocol used to order server to force
 * sending of fixpack update requests to a list of collectors.
 */
public class ForceFixPackSyncToCollectorsProtocol implements ClientServerRequestProtocol<Collection<? extends CollectorInfoInterface>, Collection<UpdateResult>> {

	@Override
	public int getRequestCode() {
		return 1904;
	}

	@Override
	public Collection<? extends CollectorInfoInterface> readRequest(DataInputInterface dataInput,
			ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo,
			ClientServerRequestHandlerContext context) throws IOException {
		// The factory hands the resolver an empty CollectorInfo for each stored object to fill in.
		// The returned view is unmodifiable, so a handler that adds or removes collectors gets
		// UnsupportedOperationException.
		return Collections.unmodifiableCollection(resolver.resolveStatefulObjects(dataInput,
				new StatefulObjectFactory<CollectorInfoInterface>() {
					@Override
					public CollectorInfoInterface createStatefulObject() {
						return new CollectorInfo();
					}
				}));
	}

	@Override
	public void writeRequest(Collection<? extends CollectorInfoInterface> collectors, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		emitter.emitStatefulObjects(dataOutput, collectors);
	}

	@Override
	public Collection<UpdateResult> readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		// The count prefix comes from writeResponse. Guava's newHashSetWithExpectedSize throws
		// IllegalArgumentException if it is negative.
		int size = dataInput.readInt();
		// Results land in a HashSet, so results that are equal collapse and order is not kept. For
		// example, three results written with two of them equal yield a set of size two.
		Collection<UpdateResult> updateResults = Sets.newHashSetWithExpectedSize(size);
		for (int i=0; i<size; i++)
		{
			updateResults.add(resolver.resolveUpdateResult(dataInput));
		}
		return updateResults;
	}

	@Override
	public void writeResponse(Collection<UpdateResult> updateResults, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The size goes out before the items so readResponse knows how many resolveUpdateResult
		// calls to make.
		dataOutput.writeInt(updateResults.size());
		for (UpdateResult next : updateResults) {
			emitter.emitUpdateResult(dataOutput, next);
		}
	}

}
