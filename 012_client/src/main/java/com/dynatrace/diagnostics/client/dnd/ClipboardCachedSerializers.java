/*
 * Binds the shared client/server cached serializer machinery to the clipboard emitter and resolver
 * interfaces, so a single object acts as both. It adds no behavior of its own and passes the
 * factory and version straight to the superclass.
 */
package com.dynatrace.diagnostics.client.dnd;

import com.dynatrace.diagnostics.server.serialization.ClientServerCachedSerializers;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

public class ClipboardCachedSerializers 
	extends ClientServerCachedSerializers<ClipboardEmitterInterface, ClipboardResolverInterface>
	implements ClipboardEmitterInterface, ClipboardResolverInterface
{
	public ClipboardCachedSerializers(ClientServerSerializationFactory<ClipboardEmitterInterface, ClipboardResolverInterface> ssf, Version serializationVersion)
	{
		super(ssf, serializationVersion);
	}
}
