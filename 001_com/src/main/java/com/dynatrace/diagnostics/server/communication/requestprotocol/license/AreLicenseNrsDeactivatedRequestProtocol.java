/*
 * Sends a collection of license numbers to the server and gets back, for each number, whether it
 * is deactivated. Both directions use length-prefixed layouts. The request is an int count
 * followed by the strings; the response is an int count followed by string and boolean pairs.
 * Every string uses DataIOUtil, and each read loop relies on the count written first to know how
 * many items follow.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

 public class AreLicenseNrsDeactivatedRequestProtocol implements ClientServerRequestProtocol<Collection<String>, Map<String, Boolean>> {

	@Override
	public int getRequestCode() {
		return 1552;
	}

	@Override
	public void writeRequest(Collection<String> licenseNrs, DataOutputInterface aDataOutput, ClientServerEmitterInterface aEmitatable, ProgressInfoInterface aProgress)
		throws IOException{
		// Example: two numbers go out as int 2, followed by the two strings in the collection's
		// iteration order.
		aDataOutput.writeInt(licenseNrs.size());
		for (String licenseNr : licenseNrs) {
			DataIOUtil.writeString(aDataOutput, licenseNr);
		}
	}

	@Override
	public Collection<String> readRequest(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress, ClientServerRequestHandlerContext handlerContext)
		throws IOException{
		int count = dataInput.readInt();
		// An ArrayList keeps the sent order and any duplicate numbers.
		Collection<String> result = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			result.add(DataIOUtil.readString(dataInput));
		}
		return result;
	}

	@Override
	public void writeResponse(Map<String, Boolean> deactivateStatus, DataOutputInterface aDataOutput, ClientServerEmitterInterface aEmitatable, ClientServerRequestHandlerContext handlerContext)
		throws IOException {
		aDataOutput.writeInt(deactivateStatus.size());
		// Each key is written directly before its boolean, so readResponse can read them as pairs.
		for (Map.Entry<String, Boolean> entry : deactivateStatus.entrySet()) {
			DataIOUtil.writeString(aDataOutput, entry.getKey());
			aDataOutput.writeBoolean(entry.getValue());
		}
	}

	@Override
	public Map<String, Boolean> readResponse(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress)
		throws IOException{
		// A HashMap does not keep the order in which entries were written; if the same key arrived
		// twice, the later value would win.
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		int mapCount = dataInput.readInt();
		for (int i = 0; i < mapCount; i++) {
			result.put(DataIOUtil.readString(dataInput), dataInput.readBoolean());
		}
		return result;
	}

}
