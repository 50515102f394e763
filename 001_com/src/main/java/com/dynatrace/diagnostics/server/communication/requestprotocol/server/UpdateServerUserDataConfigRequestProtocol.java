/*
 * Sends a batch of user data configs to the server and returns a write result. The request is an
 * int count followed by each config emitted one by one. readRequest reads the count and resolves
 * that many configs into a new list in the same order. The result crosses the wire only as its int
 * id. It is written with id() and turned back into a value with WriteConfigResult.byId, so the id
 * mapping must match on both ends.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Request that updates the server side user data configs
 */
public class UpdateServerUserDataConfigRequestProtocol implements ClientServerRequestProtocol<Collection<UserDataConfig>, WriteConfigResult> {

	@Override
	public int getRequestCode() {
		return 1903;
	}

	@Override
	public void writeRequest(Collection<UserDataConfig> req, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		// The count is written first so readRequest knows how many resolve calls to make. For an
		// empty collection only 0 is written.
		doi.writeInt(req.size());
		for(UserDataConfig config : req)
			csei.emitUserDataConfig(doi, config);
	}

	@Override
	public Collection<UserDataConfig> readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo,
			ClientServerRequestHandlerContext context) throws IOException {
		int size = dii.readInt();
		List<UserDataConfig> configs = new ArrayList<UserDataConfig>();
		for(int i=0; i<size; ++i)
			configs.add(csri.resolveUserDataConfig(dii));
		return configs;
	}

	@Override
	public void writeResponse(WriteConfigResult resp, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context)
			throws IOException {
		// Only the id is sent. Any other state the result object carries does not reach the
		// reading side.
		doi.writeInt(resp.id());
	}

	@Override
	public WriteConfigResult readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		return WriteConfigResult.byId(dii.readInt());
	}
}
