/*
 * Requests the supported metrics for one record within a session, reusing the reply encoding of
 * the metrics base class. writeRequest emits the session reference and then the record;
 * readRequest resolves both in the same order and returns them as a Tuple.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class GetSupportedMetricsForRecordRequestProtocol extends BaseGetMetricsRequestProtocol<Tuple<SessionReference, Record>> {
	@Override
	public int getRequestCode() {
		// Code 433 belongs to this protocol; its request fields match the record-based
		// default-measures request, so the code is what distinguishes the two.
		return 433;
	}
	
	@Override
	public void writeRequest(Tuple<SessionReference, Record> request, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		emitter.emitSessionReference(writeHere, request.getValue1());
		emitter.emitRecord(writeHere, request.getValue2());
	}
	
	@Override
	public Tuple<SessionReference, Record> readRequest(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		SessionReference sessionReference = resolver.resolveSessionReference(readFrom);
		// Must stay after the session reference read so the order matches writeRequest.
		Record record = resolver.resolveRecord(readFrom);

		return new Tuple<SessionReference, Record>(sessionReference, record);
	}
}
