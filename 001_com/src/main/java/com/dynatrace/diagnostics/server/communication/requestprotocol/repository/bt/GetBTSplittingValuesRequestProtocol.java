/*
 * Requests the splitting values of one transaction for a session reference and timeframe, and
 * returns them grouped by int tag together with a tag-to-label map of strings. The request is
 * three fields written and read in the same fixed order: transaction string, session reference,
 * timeframe. The response is two length-prefixed sections, the tag groups first and the labels
 * second, and readResponse must consume them in exactly that order because nothing on the wire
 * marks where one section ends.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository.bt;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.BTSplittingValuesResult;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.MultiMap;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class GetBTSplittingValuesRequestProtocol implements
		ClientServerRequestProtocol<GetBTSplittingValuesRequestProtocol.BTSplittingValuesRequestData, BTSplittingValuesResult> {

	/**
	 * Immutable carrier for the three request values; writeRequest reads it through its getters
	 * and readRequest builds a new one from the decoded fields.
	 */
	public static class BTSplittingValuesRequestData {

		private final String transaction;
		private final SessionReference sessionReference;
		private final LocationIndependentTimeframe timeframe;

		public BTSplittingValuesRequestData(String transaction, SessionReference sessionReference, LocationIndependentTimeframe timeframe) {
			this.transaction = transaction;
			this.sessionReference = sessionReference;
			this.timeframe = timeframe;
		}

		public String getTransaction() {
			return transaction;
		}

		public SessionReference getSessionRefernece() {
			return sessionReference;
		}

		public LocationIndependentTimeframe getTimeframe() {
			return timeframe;
		}

	}

	@Override
	public int getRequestCode() {
		return 1620;
	}

	@Override
	public void writeRequest(BTSplittingValuesRequestData input, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// These three writes and the three reads in readRequest must stay in step; reordering
		// either side misreads the stream.
		emitter.emitString(dataOutput, input.getTransaction());
		emitter.emitSessionReference(dataOutput, input.getSessionRefernece());
		emitter.emitLocationIndependentTimeframe(dataOutput, input.getTimeframe());
	}

	@Override
	public BTSplittingValuesRequestData readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
													ClientServerRequestHandlerContext requestHandlerContext) throws IOException {
		String transaction = resolver.resolveString(dataInput);
		SessionReference sessionReference = resolver.resolveSessionReference(dataInput);
		LocationIndependentTimeframe timeframe = resolver.resolveLocationIndependentTimeframe(dataInput);
		return new BTSplittingValuesRequestData(transaction, sessionReference, timeframe);
	}

	@Override
	public void writeResponse(BTSplittingValuesResult tagNameToValuesMap, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
							  ClientServerRequestHandlerContext context) throws IOException {
		// Wire layout example: data {7: ["x", "y"]} with labels {"t": "L"} becomes 1, 7, 2, "x",
		// "y", then 1, "t", "L".
		Set<Map.Entry<Integer, Collection<String>>> entrySet = tagNameToValuesMap.getData().entrySet();
		dataOutput.writeInt(entrySet.size());
		for (Map.Entry<Integer, Collection<String>> entry : entrySet) {
			Integer tag = entry.getKey();
			// The Integer key is unboxed here, so a null tag in the data map throws
			// NullPointerException.
			dataOutput.writeInt(tag);
			Collection<String> values = entry.getValue();
			dataOutput.writeInt(values.size());
			for (String value : values) {
				emitter.emitString(dataOutput, value);
			}
		}
		Set<Map.Entry<String, String>> labels = tagNameToValuesMap.getTagToLabelMap().entrySet();
		dataOutput.writeInt(labels.size());
		for (Map.Entry<String, String> entry : labels) {
			emitter.emitString(dataOutput, entry.getKey());
			emitter.emitString(dataOutput, entry.getValue());
		}
	}

	@Override
	public BTSplittingValuesResult readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		// Each value read is added under its int key with put, so a tag with several values ends
		// up as one key holding all of them.
		MultiMap<Integer, String> result = MultiMap.createDefaultHashSetMultiMap();
		int keysCount = dataInput.readInt();
		for (int i = 0; i < keysCount; i++) {
			int key = dataInput.readInt();
			int size = dataInput.readInt();
			for (int j = 0; j < size; j++) {
				String value = resolver.resolveString(dataInput);
				result.put(key, value);
			}
		}

		// Label keys are strings while the data keys are ints; if a label key repeats on the wire,
		// the last value read wins.
		Map<String, String> tagToLabelMap = New.HashMap();
		int labelsSize = dataInput.readInt();
		for (int i = 0; i < labelsSize; i++) {
			String key = resolver.resolveString(dataInput);
			String label = resolver.resolveString(dataInput);
			tagToLabelMap.put(key, label);
		}
		return new BTSplittingValuesResult(result, tagToLabelMap);
	}
}
