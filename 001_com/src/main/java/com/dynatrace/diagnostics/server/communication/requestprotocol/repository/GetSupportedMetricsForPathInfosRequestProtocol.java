/*
 * Builds a request for supported metrics from a session reference and a collection of path infos;
 * the reply encoding comes from the metrics base class. writeRequest emits the session reference,
 * then an int count, then each path info. readRequest reads the same three parts in that order and
 * collects the path infos into an ArrayList inside a new Tuple.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class GetSupportedMetricsForPathInfosRequestProtocol extends BaseGetMetricsRequestProtocol<Tuple<SessionReference, Collection<PathInfoInterface>>> {
	@Override
	public int getRequestCode() {
		return 431;
	}
	
	@Override
	public void writeRequest(Tuple<SessionReference, Collection<PathInfoInterface>> request, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		emitter.emitSessionReference(writeHere, request.getValue1());
		
		Collection<PathInfoInterface> pathInfos = request.getValue2();
		
		// The count written must equal the number of path infos emitted below, since readRequest
		// loops exactly that many times.
		writeHere.writeInt(pathInfos.size());

		for (PathInfoInterface pathInfo : pathInfos)
			emitter.emitPathInfo(writeHere, pathInfo);
	}
	
	@Override
	public Tuple<SessionReference, Collection<PathInfoInterface>> readRequest(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		SessionReference sessionReference = resolver.resolveSessionReference(readFrom);
		
		int size = readFrom.readInt();
		// The list is not presized, so a negative size read from the stream leaves the loop below
		// unrun and gives an empty list rather than an exception.
		Collection<PathInfoInterface> pathInfos = new ArrayList<>();
		
		// With two path infos, size is 2 and the loop calls resolvePathInfo twice, leaving the
		// stream positioned right after the second one.
		for (int i = 0; i < size; i++)
			pathInfos.add(resolver.resolvePathInfo(readFrom));

		return new Tuple<SessionReference, Collection<PathInfoInterface>>(sessionReference, pathInfos);
	}
}
