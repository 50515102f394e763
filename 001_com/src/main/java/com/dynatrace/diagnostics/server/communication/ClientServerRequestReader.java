package com.dynatrace.diagnostics.server.communication;

import com.dynatrace.diagnostics.sdk.communication.SessionRequestHandlerContext;
import com.dynatrace.diagnostics.sdk.communication.SessionRequestReader;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;

/**
 * {@link SessionRequestReader} specific interface for the client server communication.
 *
 *
 * @param <REQ>
 *            the type of the request used in the reader
 * @param <RES>
 *            the type of the response used in the reader
 * @param <CONTEXT> the type of the context used in the request reader
 */
public interface ClientServerRequestReader<REQ, RES, CONTEXT extends SessionRequestHandlerContext> extends
		SessionRequestReader<REQ, RES, CONTEXT, ClientServerEmitterInterface, ClientServerResolverInterface> {

}
