/*
 * Requests database agent data for a session, optionally narrowed to a list of host names, and
 * returns the database agent configuration. The request is a session reference followed by a flag
 * and, when the flag is set, a count and that many strings. The response is a flag followed, when
 * set, by one stateful object. readRequest and readResponse undo these layouts step by step,
 * filling a fresh list and a fresh response object.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.core.analytics.adm.DbAgentDataRequestInfo;
import com.dynatrace.diagnostics.core.analytics.adm.DbAgentDataResponseInfo;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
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

public class GetADMDBAgentsDataRequestProtocol implements ClientServerRequestProtocol<DbAgentDataRequestInfo, DbAgentDataResponseInfo> {

	@Override
	public int getRequestCode() {
		return 2008;
	}

	@Override
	public void writeRequest(DbAgentDataRequestInfo data, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		clientServerEmitterInterface.emitSessionReference(dataOutputInterface, data.getSessionReference());
		Collection<String> dbagentsToInspect = data.getHostsToInspect();
		// A null collection writes only a false flag, while an empty one writes true and a zero
		// count. The two differ on the wire, but readRequest turns both into an empty list.
		if (dbagentsToInspect == null) {
			dataOutputInterface.writeBoolean(false);
		} else {
			dataOutputInterface.writeBoolean(true);
			// The count written here tells readRequest how many strings to resolve, so it must
			// equal the number of strings the loop emits.
			dataOutputInterface.writeInt(dbagentsToInspect.size());
			for (String server : dbagentsToInspect) {
				clientServerEmitterInterface.emitString(dataOutputInterface, server);
			}
		}
	}

	@Override
	public DbAgentDataRequestInfo readRequest(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface, ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		SessionReference sessionReference = clientServerResolverInterface.resolveSessionReference(dataInputInterface);
		// The list starts empty and is filled only when the flag is set, so the request data is
		// always built with a non-null list. For example, flag true, size 2 and strings a and b
		// give a two-element list.
		Collection<String> dbagentsToInspect = new ArrayList<String>();
		boolean hasHostSet = dataInputInterface.readBoolean();
		if (hasHostSet) {
			int size = dataInputInterface.readInt();
			for (int i = 0; i < size; i++) {
				dbagentsToInspect.add(clientServerResolverInterface.resolveString(dataInputInterface));
			}
		}
		return new DbAgentDataRequestInfo(sessionReference, dbagentsToInspect);

	}

	@Override
	public void writeResponse(DbAgentDataResponseInfo response, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ClientServerRequestHandlerContext clientServerResolverInterface) throws IOException {
		// A null response writes only false. Otherwise the flag is followed by the emitted db
		// agents object, which readResponse resolves into a new DbAgentsConfig.
		if (response == null) {
			dataOutputInterface.writeBoolean(false);
		} else {
			dataOutputInterface.writeBoolean(true);
			clientServerEmitterInterface.emitStatefulObject(dataOutputInterface, response.getDbAgents());
		}
	}

	@Override
	public DbAgentDataResponseInfo readResponse(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		// A new response object is returned even when the flag is false, so a null response on the
		// server side arrives on the client as an empty DbAgentDataResponseInfo rather than null.
		DbAgentDataResponseInfo responseInfo = new DbAgentDataResponseInfo();
		if (dataInputInterface.readBoolean()) {
			// A new DbAgentsConfig is passed to the resolver as the target instance, and the
			// result comes back typed as that instance.
			DbAgentsConfig agentsConfig = clientServerResolverInterface.resolveStatefulObject(dataInputInterface, new DbAgentsConfig());
			responseInfo.setDbAgents(agentsConfig);
		}
		return responseInfo;
	}

}
