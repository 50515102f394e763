/*
 * Binds the generic managed long-term request to the client/server emitter and resolver
 * interfaces, so subclasses only choose the response type R.
 */
package com.dynatrace.diagnostics.server.shared.communication;

import com.dynatrace.diagnostics.sdk.communication.ManagedLongTermRequest;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;

public abstract class ClientLongTermRequest<R>
  extends ManagedLongTermRequest<R, ClientServerEmitterInterface, ClientServerResolverInterface>
{}
