/*
 * Reads and writes a memory-dump post-processing response. After the superclass fields, a flag
 * says whether a result list is present. If it is, a count follows and then, for each result, the
 * optimize, dominator and final error codes, each followed by its message, and an optional session
 * info block. A false flag round-trips a null list, which stays distinct from an empty list: that
 * is sent as true with count 0. deserialize mirrors serialize field for field, so a change to one
 * must be matched in the other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.MemDumpPostProcessingResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpPostProcessingResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMemoryDumpPostProcessingResponseSerializer35<ResponseType extends MemoryDumpPostProcessingResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {

	public ClientServerMemoryDumpPostProcessingResponseSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpPostProcessingResponseSerializer35<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpPostProcessingResponseSerializer35<ResponseType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(ResponseType response, DataInputInterface dataInput, ResolverType resolver) throws IOException {
		// Base fields must be consumed first, matching serialize.
		super.deserialize(response, dataInput, resolver);
		
		List<MemDumpPostProcessingResult> results = null;
		boolean gotResult = dataInput.readBoolean();
		if (gotResult) {
			int totalRecords = dataInput.readInt();
			// serialize always writes a list size, which is never negative, so a negative count
			// means the stream is out of step and is rejected before the list is built.
			if (totalRecords < 0) {
				throw new IOException("Invalid number of records: " + totalRecords);
			}
			results = new ArrayList<MemDumpPostProcessingResult>();

			// Each record is read in a fixed order: code then message for the optimize stage, then
			// the dominator stage, then the final outcome, and after those the session flag.
			for (int i = 0; i < totalRecords; i++) {
				// optimize stage
				int optimizeErrorCode = dataInput.readInt();
				String optimizeErrorMessage = resolver.resolveString(dataInput);
				// dominator stage
				int dominatorErrorCode = dataInput.readInt();
				String dominatorErrorMessage = resolver.resolveString(dataInput);
				// getting final code
				int errorCode = dataInput.readInt();
				String errorMessage = resolver.resolveString(dataInput);

				// collecting session info
				MemoryDumpSessionInfo info = null;
				boolean gotInfo = dataInput.readBoolean();
				// When the flag is false, the session info on the result stays null.
				if (gotInfo) {
					info = resolver.resolveMemoryDumpMainInfoStatically(dataInput);
				}

				MemDumpPostProcessingResult result = new MemDumpPostProcessingResult();
				result.setOptimizeErrorCode(optimizeErrorCode);
				result.setOptimizeErrorMessage(optimizeErrorMessage);
				result.setDominatorErrorCode(dominatorErrorCode);
				result.setDominatorErrorMessage(dominatorErrorMessage);
				result.setErrorCode(errorCode);
				result.setErrorMessage(errorMessage);
				result.setSessionInfo(info);
				results.add(result);
			}
		}
		// results is null when the presence flag was false.
		response.setResults(results);
	}

	@Override
	public void serialize(ResponseType response, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		super.serialize(response, dataOutput, emitter);

		List<MemDumpPostProcessingResult> results = response.getResults();
		// A null list is sent as a single false flag with no count.
		if (results == null) {
			dataOutput.writeBoolean(false);
		} else {
			dataOutput.writeBoolean(true);
			dataOutput.writeInt(results.size());
			for (MemDumpPostProcessingResult result : results) {
				dataOutput.writeInt(result.getOptimizeErrorCode());
				emitter.emitString(dataOutput, result.getOptimizeErrorMessage());
				dataOutput.writeInt(result.getDominatorErrorCode());
				emitter.emitString(dataOutput, result.getDominatorErrorMessage());
				dataOutput.writeInt(result.getErrorCode());
				emitter.emitString(dataOutput, result.getErrorMessage());
				MemoryDumpSessionInfo sessionInfo = result.getSessionInfo();
				// A null session info is sent as false so the reader skips the block.
				if (sessionInfo == null) {
					dataOutput.writeBoolean(false);
				} else {
					dataOutput.writeBoolean(true);
					emitter.emitMemoryDumpMainInfoStatically(dataOutput, sessionInfo);
				}
			}
		}
	}
}
