/*
 * Carries an LDAP configuration from client to server and a list of group names back. The request
 * is the config, sent as a stateful object. The response is a presence flag, then a count, then
 * the names; the names are written with the emitter's string encoding and read back with the
 * resolver's. Each read method must consume fields in the same order its write counterpart
 * produced them.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.ldap;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.LdapConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A request/response protocol for getting all available groups on an LDAP server. 
 */
public class GetLdapGroupsRequestProtocol implements ClientServerRequestProtocol<LdapConfig, List<String>>  {
	@Override
	public int getRequestCode(){
		// Fixed code for this request type; both sides must use the same value.
		return 1501;
	}
	
	@Override
	public void writeRequest(LdapConfig self, DataOutputInterface dataOutput, ClientServerEmitterInterface aEmitatable, ProgressInfoInterface aProgress)
		throws IOException
	{
		aEmitatable.emitStatefulObject(dataOutput, self);
	}
	
	@Override
	public LdapConfig readRequest(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress, ClientServerRequestHandlerContext handlerContext)
		throws IOException
	{
		LdapConfig result = aResolver.resolveStatefulObject(dataInput, new LdapConfig());
		// Clears the deep dirty state of the freshly resolved config, so the server-side copy
		// starts out unmodified.
		result.setDeepDirty(false);
		return result;
	}
	
	@Override
	public void writeResponse(List<String> aResponse, DataOutputInterface dataOuput, ClientServerEmitterInterface aEmitatable, ClientServerRequestHandlerContext handlerContext)
		throws IOException
	{
		// A null list is sent as a single false flag with no count. The reader turns that into an
		// empty list, so null and empty look the same to the caller. Example: ["a","b"] goes out
		// as true, 2, "a", "b".
		final boolean hasList = aResponse != null;
		dataOuput.writeBoolean(hasList);
		if (hasList) {	
			int groupListSize = aResponse.size();
			dataOuput.writeInt(groupListSize);
			for (int i = 0; i < groupListSize; ++i) {
				aEmitatable.emitString(dataOuput, aResponse.get(i));
			}
		}
	}
	
	@Override
	public List<String> readResponse(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress)
		throws IOException
	{
		// Starts empty so that a false presence flag yields an empty list, never null.
		List<String> result = new ArrayList<String>();
		if (dataInput.readBoolean()) {
			final int groupListSize = dataInput.readInt();
			for (int i = 0; i < groupListSize; ++i) {
				final String group = aResolver.resolveString(dataInput);
				result.add(group);
			}
		}
		return result;
	}
}
