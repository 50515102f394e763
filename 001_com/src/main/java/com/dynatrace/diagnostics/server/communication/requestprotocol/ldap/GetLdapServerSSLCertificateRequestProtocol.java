/*
 * Sends an LDAP configuration to the server and returns the SSL certificate configurations for it.
 * The request is the config as a single stateful object. The response is an int count followed by
 * that many certificate objects. Reading the response goes through the resolver's bulk method,
 * with a factory supplying an empty LdapSSLCertificateConfig for each entry to fill. The
 * count-then-objects layout written here therefore has to match what that method consumes.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.ldap;

import com.dynatrace.diagnostics.core.serialization.abstracts.StatefulObjectFactory;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.LdapConfig;
import com.dynatrace.diagnostics.server.shared.security.LdapSSLCertificateConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.List;

/**
 * A request/response protocol for getting the SSL certificate configuration of an LDAP server.
 */
public class GetLdapServerSSLCertificateRequestProtocol implements ClientServerRequestProtocol<LdapConfig, List<LdapSSLCertificateConfig>>  {

	@Override
	public int getRequestCode() {
		return 1630;
	}

	@Override
	public void writeRequest(LdapConfig self, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progressInfo) throws IOException {
		emitter.emitStatefulObject(dataOutput, self);
	}

	@Override
	public LdapConfig readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext handlerContext) throws IOException {
		LdapConfig result = resolver.resolveStatefulObject(dataInput, new LdapConfig());
		// Clears the deep dirty state of the freshly resolved config, so the server starts from an
		// unmodified copy.
		result.setDeepDirty(false);
		return result;
	}

	@Override
	public void writeResponse(List<LdapSSLCertificateConfig> response, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext handlerContext) throws IOException {
		// A null response is written as count 0. The client then gets it the same way as an empty
		// response.
		if (response != null) {
			dataOutput.writeInt(response.size());
			for (LdapSSLCertificateConfig cert : response) {
				emitter.emitStatefulObject(dataOutput, cert);
			}
		} else {
			dataOutput.writeInt(0);
		}
	}

	@Override
	public List<LdapSSLCertificateConfig> readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		return resolver.resolveStatefulObjects(dataInput, new StatefulObjectFactory<LdapSSLCertificateConfig>() {
			@Override
			public LdapSSLCertificateConfig createStatefulObject() {
				return new LdapSSLCertificateConfig();
			}
		});
	}

}
