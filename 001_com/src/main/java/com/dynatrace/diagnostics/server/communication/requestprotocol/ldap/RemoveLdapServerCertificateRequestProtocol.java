/*
 * Asks the server to remove one certificate, named by its ID, from an LDAP configuration, and gets
 * an int result back. The request pair holds the ID as key and the config as value. On the wire,
 * though, the config comes first and the ID second, and readRequest reads them in that same order
 * before rebuilding the pair. The ID uses DataIOUtil's string encoding rather than the emitter's,
 * so both sides must use DataIOUtil for it.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.ldap;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.LdapConfig;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * A request/response protocol for removing a specific server certificate of an LDAP server. 
 */
public class RemoveLdapServerCertificateRequestProtocol implements ClientServerRequestProtocol<KeyValuePair<String, LdapConfig>, Integer>  {
	@Override
	public int getRequestCode(){
		return 1631;
	}
	
	@Override
	public void writeRequest(KeyValuePair<String, LdapConfig> self, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface aProgress)
		throws IOException
	{
		// The config goes out before the ID; readRequest depends on this order.
		emitter.emitStatefulObject(dataOutput, self.getValue());
		DataIOUtil.writeString(dataOutput, self.getKey());
	}
	
	@Override
	public KeyValuePair<String, LdapConfig> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface aProgress, ClientServerRequestHandlerContext handlerContext)
		throws IOException
	{
		final LdapConfig ldapConfig = resolver.resolveStatefulObject(dataInput, new LdapConfig());
		// Clears the deep dirty state before the ID is read, so the server works on an unmodified
		// copy.
		ldapConfig.setDeepDirty(false);
		String certificateID = DataIOUtil.readString(dataInput);
		return new KeyValuePair<String, LdapConfig>(certificateID, ldapConfig);
	}
	
	@Override
	public void writeResponse(Integer aResponse, DataOutputInterface dataOuput, ClientServerEmitterInterface aEmitatable, ClientServerRequestHandlerContext handlerContext)
		throws IOException
	{
		// The Integer is unboxed and written as a plain int, which readResponse reads back with
		// readInt.
		dataOuput.writeInt(aResponse);
	}
	
	@Override
	public Integer readResponse(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress)
		throws IOException
	{
		return dataInput.readInt();
	}
}
