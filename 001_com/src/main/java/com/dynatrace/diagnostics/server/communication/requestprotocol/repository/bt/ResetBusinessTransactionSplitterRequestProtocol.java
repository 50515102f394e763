/*
 * Sends a request to reset business transaction splitting and gets no response data. The request
 * carries a session reference, a list of transaction ids, a list of application ids and a clear
 * flag, written and read in that fixed order. Both lists are written with emitStrings and read
 * back as an int count followed by that many strings. A count of -1 yields an empty list, so the
 * handler never receives a null list. The response is empty in both directions, and readResponse
 * returns null.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository.bt;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResetBusinessTransactionSplitterRequestProtocol implements
		ClientServerRequestProtocol<ResetBusinessTransactionSplitterRequestProtocol.ResetBusinessTransactionSplitterRequestData, Void> {

	/**
	 * Holds the given lists as passed, without copying, so later changes by the caller show in the
	 * holder; toString lists all four fields.
	 */
	public static class ResetBusinessTransactionSplitterRequestData {
		private final SessionReference sessionReference;
		private final List<String> transactionIds;
		private final List<String> applicationIds;
		private final boolean clear;

		public ResetBusinessTransactionSplitterRequestData(SessionReference sessionReference, List<String> transactionIds, List<String> applicationIds, boolean clear) {
			this.sessionReference = sessionReference;
			this.transactionIds = transactionIds;
			this.applicationIds = applicationIds;
			this.clear = clear;
		}

		public SessionReference getSessionReference() {
			return sessionReference;
		}

		public List<String> getTransactionIds() {
			return transactionIds;
		}
		

		public List<String> getApplicationIds() {
			return applicationIds;
		}

		public boolean isClear() {
			return clear;
		}

		@Override
		public String toString() {
			return "ResetBusinessTransactionSplitterRequestData [sessionReference=" + sessionReference + ", transactionIds=" + transactionIds + ", applicationIds="
					+ applicationIds + ", clear=" + clear + "]";
		}
		

	}
	
	@Override
	public int getRequestCode() {
		return 1640;
	}

	@Override
	public void writeRequest(ResetBusinessTransactionSplitterRequestData input, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// The writes must match the read order in readRequest: reference, transaction ids,
		// application ids, flag; a swap would read the lists into each other's places.
		emitter.emitSessionReference(dataOutput, input.getSessionReference());
		emitter.emitStrings(dataOutput, input.getTransactionIds());
		emitter.emitStrings(dataOutput, input.getApplicationIds());
		dataOutput.writeBoolean(input.isClear());
	}

	@Override
	public ResetBusinessTransactionSplitterRequestData readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
																   ClientServerRequestHandlerContext requestHandlerContext) throws IOException {
		SessionReference sessionReference = resolver.resolveSessionReference(dataInput);
		// readRequest expects each emitStrings block to begin with this count; -1 and 0 both leave
		// the list empty.
		int transactionIdsCount = dataInput.readInt();
		List<String> transactionIds = new ArrayList<String>();
		if (transactionIdsCount != -1) {
			for (int i = 0; i < transactionIdsCount; i++) {
				transactionIds.add(resolver.resolveString(dataInput));
			}
		} 
		int applicationIdsCount = dataInput.readInt();
		List<String> applicationIds = new ArrayList<String>();
		if (applicationIdsCount != -1) {
			for (int i = 0; i < applicationIdsCount; i++) {
				applicationIds.add(resolver.resolveString(dataInput));
			}
		} 
		
		// The flag is the last field on the wire and must be read after both lists.
		boolean clear = dataInput.readBoolean();
		return new ResetBusinessTransactionSplitterRequestData(sessionReference, transactionIds, applicationIds, clear);
	}

	@Override
	public void writeResponse(Void response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
							  ClientServerRequestHandlerContext context) throws IOException {
	}

	@Override
	public Void readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		// writeResponse writes nothing, so nothing is read and null is returned.
		return null;
	}

}
