package com.dynatrace.diagnostics.sdk.communication;

/**
 * Both sides of one session request in one place.
 *
 * @param <REQ> the type of the request
 * @param <RES> the type of the response
 * @param <CONTEXT> the type of the handler context
 * @param <E> the type of the emitter
 * @param <R> the type of the resolver
 */
public interface SessionRequestProtocol<REQ, RES, CONTEXT extends SessionRequestHandlerContext, E, R> extends SessionRequestReader<REQ, RES, CONTEXT, E, R>,
		SessionRequestWriter<REQ, RES, E, R> {

}
