package com.dynatrace.diagnostics.server.communication;

import com.dynatrace.diagnostics.sdk.communication.SessionRequestHandler;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;

/**
 *
 * {@link SessionRequestHandler} specific interface for the client server communication.
 *
 *
 * @param <REQ>
 *            the type of the request used in the protocol
 * @param <RES>
 *            the type of the response used in the protocol
 */
public interface ClientServerRequestHandler<REQ, RES> extends SessionRequestHandler<REQ, RES, ClientServerRequestHandlerContext, ClientServerEmitterInterface, ClientServerResolverInterface> {

}
