/*
 * Sends an LDAP configuration together with an SSL certificate configuration to the server and
 * gets back a connection status. The request is two stateful objects written one after the other,
 * config first. readRequest fills two new instances in that same order and pairs them in a tuple.
 * The response layout belongs to LdapConnectionStatusResponse: writeResponse calls its serialize
 * and readResponse its static deserialize, so those two must stay in step.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.ldap;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.LdapConfig;
import com.dynatrace.diagnostics.server.shared.security.LdapConnectionStatusResponse;
import com.dynatrace.diagnostics.server.shared.security.LdapSSLCertificateConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

/**
 * A request/response protocol for checking whether a connection could be established with an LDAP server or not.
 */
public class TestLdapConnectionRequestProtocol implements ClientServerRequestProtocol<Tuple<LdapConfig, LdapSSLCertificateConfig>, LdapConnectionStatusResponse> {
	@Override
	public int getRequestCode() {
		return 1500;
	}

	@Override
	public void writeRequest(Tuple<LdapConfig, LdapSSLCertificateConfig> self, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface aProgress)
		throws IOException
	{
		// Order matters: value1, the LDAP config, precedes value2, the certificate config,
		// matching readRequest.
		emitter.emitStatefulObject(dataOutput, self.getValue1());
		emitter.emitStatefulObject(dataOutput, self.getValue2());
	}

	@Override
	public Tuple<LdapConfig, LdapSSLCertificateConfig> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface aProgress, ClientServerRequestHandlerContext handlerContext)

		throws IOException
	{
		final LdapConfig ldapConfig = new LdapConfig();
		// The resolver fills the passed instance and its return value is not used, so the local
		// variable is what ends up in the tuple.
		resolver.resolveStatefulObject(dataInput, ldapConfig);
		// Clears the deep dirty state of the LDAP config once it has been filled from the stream.
		ldapConfig.setDeepDirty(false);
		
		final LdapSSLCertificateConfig ldapSSLCertificateConfig = new LdapSSLCertificateConfig();
		// Read second because writeRequest emitted the certificate config after the LDAP config.
		resolver.resolveStatefulObject(dataInput, ldapSSLCertificateConfig);
		
		return new Tuple<LdapConfig, LdapSSLCertificateConfig>(ldapConfig, ldapSSLCertificateConfig);
	}

	@Override
	public void writeResponse(LdapConnectionStatusResponse aResponse, DataOutputInterface dataOuput, ClientServerEmitterInterface aEmitatable, ClientServerRequestHandlerContext handlerContext)
		throws IOException
	{
		aResponse.serialize(dataOuput, aEmitatable);
	}

	@Override
	public LdapConnectionStatusResponse readResponse(DataInputInterface dataInput, ClientServerResolverInterface aResolver, ProgressInfoInterface aProgress)
		throws IOException
	{
		return LdapConnectionStatusResponse.deserialize(dataInput, aResolver);
	}
}
