/*
 * Concrete client-server protocol that adds no behaviour of its own; both constructors delegate to
 * the base implementation, and the default request methods come from ClientServerProtocol.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.logging.Logger;

public class ClientServerProtocol30 extends BaseClientServerProtocolImpl implements ClientServerProtocol {
	
	static Logger logger = Logger.getLogger(ClientServerProtocol30.class.getName());
	
	public ClientServerProtocol30(Version protocolVersion) {
		super(protocolVersion);
	}	
	
	public ClientServerProtocol30(Version protocolVersion, ReferenceManagerInterface referenceManager) {
		super(protocolVersion, referenceManager);
	}
	
}
