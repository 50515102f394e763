/*
 * Sends a list of host strings to the server and returns an opaque byte array. The request is
 * framed as an int count followed by that many strings written with DataIOUtil. readRequest
 * rebuilds the list by reading exactly that many strings, so writer and reader must stay in step.
 * The response is a single byte array written and read through the matching DataIOUtil pair.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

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
import java.util.List;

/**
 * This protocol updates the live sessions. These are transferred as byte[].
 */
public class UpdateLiveSessionsRequestProtocol implements ClientServerRequestProtocol<List<String>, byte[]> {

	@Override
	public int getRequestCode() {
		return 1550;
	}

	@Override
	public void writeRequest(List<String> req, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		// The count prefix tells readRequest how many strings follow. An empty list writes just 0
		// and reads back as an empty list.
		doi.writeInt(req.size());
		for(String host : req) {
			DataIOUtil.writeString(doi, host);
		}
	}

	@Override
	public List<String> readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo,
			ClientServerRequestHandlerContext context) throws IOException {
		int size = dii.readInt();
		// Each call returns a new ArrayList holding the hosts in the order they were written.
		List<String> hosts = new ArrayList<String>();
		for(int i=0; i<size; ++i) {
			String host = DataIOUtil.readString(dii);
			hosts.add(host);
		}
		return hosts;
	}

	@Override
	public void writeResponse(byte[] resp, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context)
			throws IOException {
		// Whatever framing writeByteArray uses must be matched by readByteArray in readResponse.
		DataIOUtil.writeByteArray(doi, resp);
	}

	@Override
	public byte[] readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo) throws IOException {
		return DataIOUtil.readByteArray(dii);
	}

}
