/*
 * Carries a session reference plus a record as one request; the reply encoding is taken from the
 * measures base class. writeRequest emits the session reference first and the record second, and
 * readRequest resolves them back in that order into a Tuple, so any new field must be added at the
 * same position in both methods.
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

/**
 * Request protocol to get the default measures for a given record.
 *
 */

public class GetDefaultMeasuresForRecordRequestProtocol extends BaseGetMeasuresRequestProtocol<Tuple<SessionReference, Record>> {
	@Override
	public int getRequestCode() {
		// Code 435 identifies this request; its reply format is the same as the node-info
		// variant's because both extend the same base class.
		return 435;
	}
	
	@Override
	public void writeRequest(Tuple<SessionReference, Record> request, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		emitter.emitSessionReference(writeHere, request.getValue1());
		emitter.emitRecord(writeHere, request.getValue2());
	}
	
	@Override
	public Tuple<SessionReference, Record> readRequest(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		SessionReference sessionReference = resolver.resolveSessionReference(readFrom);
		// The record is read after the session reference to match the order in writeRequest;
		// swapping the two reads would make each resolver consume bytes meant for the other field.
		Record record = resolver.resolveRecord(readFrom);

		return new Tuple<SessionReference, Record>(sessionReference, record);
	}
}
