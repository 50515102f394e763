package com.dynatrace.diagnostics.server.interfaces.oop;

import com.dynatrace.diagnostics.sdk.communication.ManagedSimpleRequest;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;

/**
 * Base type for simple requests using the client-server emitter and resolver
 * 
 */
public abstract class OOPAnalyzerSimpleRequest<R> extends ManagedSimpleRequest<R, ClientServerEmitterInterface, ClientServerResolverInterface> {

}
