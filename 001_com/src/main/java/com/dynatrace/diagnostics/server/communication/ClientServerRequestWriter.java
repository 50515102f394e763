package com.dynatrace.diagnostics.server.communication;

import com.dynatrace.diagnostics.sdk.communication.SessionRequestWriter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;

/**
 * {@link SessionRequestWriter} specific interface for the client server communication.
 *
 *
 * @param <REQ> the type of the request used in the writer
 * @param <RES> the type of the response used in the writer
 */
public interface ClientServerRequestWriter<REQ, RES> extends SessionRequestWriter<REQ, RES, ClientServerEmitterInterface, ClientServerResolverInterface> {

}
