/*
 * Sends an array of SessionReference and gets back a list of TransactionMetaData. writeRequest
 * writes a count, or -1 for a null array, followed by each reference. readRequest hands the stream
 * to resolveSessionReferences and converts the resulting list to an array. The response is a count
 * followed by that many emitted items, and an empty list is written as -1. readResponse builds a
 * new list for a positive count and returns the immutable empty list otherwise.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TransactionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetTransactionMetaDataRequestProtocol implements ClientServerRequestProtocol<SessionReference[], List<TransactionMetaData>> {
	
	@Override
	public void writeRequest(final SessionReference[] sessionReference, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		// A null array is sent as -1, while an empty array goes out as a count of 0, so the two
		// cases stay distinct on the wire.
		if (sessionReference == null) {
			dataOutputInterface.writeInt(-1);
		} else {
			// The count comes first, then each reference in array order.
			dataOutputInterface.writeInt(sessionReference.length);
			for (SessionReference sr : sessionReference) clientServerEmitterInterface.emitSessionReference(dataOutputInterface, sr);
		}
	}
	
	@Override
	public SessionReference[] readRequest(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface, final ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		List<SessionReference> sessionReferences = clientServerResolverInterface.resolveSessionReferences(dataInputInterface);

		// Sizing the target array to the list lets toArray fill that array rather than allocate
		// another.
		return sessionReferences.toArray(new SessionReference[sessionReferences.size()]);
	}
	
	@Override
	public void writeResponse(final List<TransactionMetaData> transactionMetaDatas, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ClientServerRequestHandlerContext context) throws IOException {
		// A null list would fail here on size(), so the handler must pass a list, even if it is
		// empty.
		int responseCount = transactionMetaDatas.size();
		// An empty list is sent as -1 rather than 0, and readResponse treats both as empty.
		// Example: a list of 3 writes 3 followed by three emitted items.
		if (responseCount == 0) {
			dataOutputInterface.writeInt(-1);
		} else {
			dataOutputInterface.writeInt(responseCount);

			for (TransactionMetaData tmd : transactionMetaDatas) {
				clientServerEmitterInterface.emitTransactionMetaData(dataOutputInterface, tmd);
			}
		}
	}
	
	@Override
	public List<TransactionMetaData> readResponse(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		int responseCount = dataInputInterface.readInt();
		// Any count of zero or less, including the -1 sent for an empty list, yields an empty
		// result and reads no items.
		if (responseCount > 0) {
			List<TransactionMetaData> tmdList = new ArrayList<>();
			for (int i = 0; i < responseCount; i++) {
				tmdList.add(clientServerResolverInterface.resolveTransactionMetaData(dataInputInterface));
			}
			return tmdList;
		} else {
			// Collections.emptyList is immutable, so callers cannot add to the result in this
			// case, unlike the ArrayList returned for a positive count.
			return Collections.emptyList();
		}
	}
	
	/**
	 * Constant code for this protocol.
	 */
	@Override
	public int getRequestCode() {
		return 1590;
	}
}
