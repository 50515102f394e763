package com.dynatrace.diagnostics.server.communication;

import com.dynatrace.diagnostics.sdk.communication.SessionRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;

/**
 * {@link SessionRequestProtocol} specific interface for the client server communication.
 *
 *
 * @param <REQ>
 *            the type of the request used in this protocol
 * @param <RES>
 *            the type of the response used in this protocol
 */
public interface ClientServerRequestProtocol<REQ, RES> extends
		SessionRequestProtocol<REQ, RES, ClientServerRequestHandlerContext, ClientServerEmitterInterface, ClientServerResolverInterface>,
		ClientServerRequestReader<REQ, RES, ClientServerRequestHandlerContext>, ClientServerRequestWriter<REQ, RES> {

}
