/*
 * Sends a collection of session references and receives a collection of names as strings. Both
 * directions write an int count and then the items, with -1 standing for no items: the request
 * uses -1 for a null collection, the response for an empty one. The reading side never returns
 * null; a count of -1 or 0 yields an empty collection in either direction.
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class GetBTNamesRequestProtocol implements ClientServerRequestProtocol<Collection<SessionReference>, Collection<String>> {

	@Override
	public int getRequestCode() {
		return 53;
	}

	@Override
	public void writeRequest(Collection<SessionReference> sessionReferences, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
							 ProgressInfoInterface progress) throws IOException {
		if (sessionReferences == null) {
			dataOutput.writeInt(-1);
		} else {
			dataOutput.writeInt(sessionReferences.size());
			for (SessionReference sr : sessionReferences) {
				emitter.emitSessionReference(dataOutput, sr);
			}
		}
	}

	@Override
	public Collection<SessionReference> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
													ClientServerRequestHandlerContext context) throws IOException {
		int resultSize = dataInput.readInt();
		// a size of -1 marks a null collection
		Collection<SessionReference> result = new ArrayList<SessionReference>(Math.max(resultSize, 0));
		if (resultSize > 0) {
			for (int i = 0; i < resultSize; i++) {
				result.add(resolver.resolveSessionReference(dataInput));
			}
		}
		return result;
	}

	@Override
	public void writeResponse(Collection<String> responseStringList, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
							  ClientServerRequestHandlerContext context) throws IOException {
		int resultSize = responseStringList.size();
		// An empty list is sent as -1, not 0; readResponse maps any count of 0 or less to the same
		// empty set.
		if (resultSize == 0) {
			dataOutput.writeInt(-1);
		} else {
			dataOutput.writeInt(resultSize);
			for (String s : responseStringList) {
				emitter.emitString(dataOutput, s);
			}
		}
	}

	@Override
	public Collection<String> readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		int resultSize = dataInput.readInt();
		if (resultSize > 0) {
			// Names land in a HashSet, so duplicates collapse and order is lost; with the null
			// check below, a sent ["a", "a", null] is read as a count of 3 but arrives as {"a"}.
			Collection<String> retval = new HashSet<String>(resultSize);
			for (int i = 0; i < resultSize; i++) {
				String s = resolver.resolveString(dataInput);
				if (s != null) {
					retval.add(s);
				}
			}
			return retval;
		} else {
			// Collections.emptySet() is immutable, so callers must not add to the result in this
			// case.
			return Collections.emptySet();
		}
	}

}
