package com.dynatrace.diagnostics.server.analysiscache;

import com.dynatrace.diagnostics.server.serialization.ClientServerCachedSerializers;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Abstract serialization factory that using a list of {@link com.dynatrace.diagnostics.core.serialization.cache.SerializationCache SerializationCaches}s
 * returns the unmodified {@link com.dynatrace.diagnostics.core.serialization.Serializers} root for a specific {@link com.dynatrace.diagnostics.util.modern.Version version}.
 */
public abstract class AnalysisCacheSerializationFactory extends ClientServerSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface> {

	/**
	 * @param targetVersion 
	 * 	Version of the client.
	 * @return
	 * 	Root of the {@link com.dynatrace.diagnostics.core.serialization.Serializers}.
	 */
	@Override
	public abstract ClientServerCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> getCachedSerializerHandler(Version targetVersion);
	
}
