/*
 * Requests nothing and returns a two-level map from string keys to string-keyed int values. Every
 * level is length-prefixed, and -1 stands in for null at each: a null outer map, a null inner map
 * or a null int. On reading, a null outer map comes back as null, while null inner maps and null
 * ints are dropped, so their keys vanish from the result.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository.bt;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GetPerBTSplitLimitRequestProtocol implements ClientServerRequestProtocol<Void, Map<String, Map<String, Integer>>>{

	@Override
	public int getRequestCode() {
		return 1850;
	}

	@Override
	public void writeRequest(Void input, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

	@Override
	public Void readRequest(DataInputInterface dataInput,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	@Override
	public void writeResponse(Map<String, Map<String, Integer>> response,
			DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// Example: {"bt": {"a": 5, "b": null}, "c": null} is written as 2, "bt", 2, "a", 5, "b",
		// -1, "c", -1 and read back as {"bt": {"a": 5}}.
		dataOutput.writeInt(response == null ? -1 : response.size());
		if (response != null) {
			for(Map.Entry<String, Map<String, Integer>> e : response.entrySet()) {
				emitter.emitString(dataOutput, e.getKey());
				Map<String, Integer> internal = e.getValue();
				if (internal == null) {
					dataOutput.writeInt(-1);
				}
				else {
					Set<Map.Entry<String, Integer>> entrySet = internal.entrySet();
					dataOutput.writeInt(entrySet == null ? -1 : entrySet.size() );
					if (entrySet != null) {
						for (Map.Entry<String, Integer> b : entrySet) {
							emitter.emitString(dataOutput, b.getKey());
							Integer bb = b.getValue();
							if (bb == null) {
								dataOutput.writeInt(-1);
							}
							else {
								dataOutput.writeInt(bb);
							}
						}
					}
				}
				
			}
		}
	}

	@Override
	public Map<String, Map<String, Integer>> readResponse(DataInputInterface dataInput,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		int outerMapSize = dataInput.readInt();
		if (outerMapSize == -1) {
			return null;
		}
		// The HashMap keeps no link to the order in which entries were written.
		Map<String, Map<String, Integer>> retval = new HashMap<String, Map<String,Integer>>(outerMapSize);
		for(int i = 0; i < outerMapSize; i++) {
			String key = resolver.resolveString(dataInput);
			int size = dataInput.readInt();
			// The outer key has already been read, so skipping here only leaves that key out; no
			// further bytes belong to it.
			if (size == -1) {
				//skip 
			}
			else {
				Map<String, Integer> internalMap = new HashMap<String, Integer>(size);
				for (int j = 0; j < size; j++) {
					String innerkey = resolver.resolveString(dataInput);
					int innervalue = dataInput.readInt();
					// A stored limit of -1 and a null limit are written the same way, so either
					// one is dropped here.
					if (innervalue == -1) {
						// skip
					}
					else {
						internalMap.put(innerkey, innervalue);
					}
				}
				retval.put(key, internalMap);
				
			}
		}
		return retval;
	}
	
	

}
