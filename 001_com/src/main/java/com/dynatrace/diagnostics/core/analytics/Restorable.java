package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.server.serialization.ClientServerCachedSerializers;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * restore must read the components in the same order and with the same serializer and factory name
 * that store used to write them.
 */
public interface Restorable {
	
	/**
	 * Serialize all object components.
	 * 
	 * @param out output stream
	 * @param serializer serializer factory
	 * @param factoryName serializer factory name
	 * @throws IOException
	 */
	public void store(DataOutputInterface out, ClientServerCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> serializer, String factoryName) throws IOException;

	/**
	 * Deserialize all object components.
	 * 
	 * @param in input stream
	 * @param serializer serializer factory
	 * @param factoryName serializer factory name
	 * @throws IOException
	 */
	public void restore(DataInputInterface in, ClientServerCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> serializer, String factoryName) throws IOException;
}
