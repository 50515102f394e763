/*
 * Builds the serializer handler for one client version. It asks the shared client-server factory
 * for its handler, then registers on it the client-server serialization caches for that same
 * version, adding no serializers or deserializers of its own.
 */
package com.dynatrace.diagnostics.server.analysiscache;

import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.core.ReferenceManager;
import com.dynatrace.diagnostics.server.protocol.BaseClientServerProtocolImpl;
import com.dynatrace.diagnostics.server.serialization.ClientServerCachedSerializers;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Returns the unmodified {@link com.dynatrace.diagnostics.core.serialization.Serializers} so no {@link com.dynatrace.diagnostics.core.serialization.Serializer Serializers}
 * or {@link com.dynatrace.diagnostics.core.serialization.Deserializer Deserializers} are registered.
 */
public class AnalysisCacheSerializationFactoryWithoutPlugins extends AnalysisCacheSerializationFactory {

	/**
	 * Each call passes a newly created ReferenceManager to the cache lookup, so every call
	 * registers a new set of caches.
	 */
	@Override
	public ClientServerCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> getCachedSerializerHandler(Version targetVersion) {
		// the interface returns unmodified Serializers
		ClientServerCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> common = ClientServerSerializationFactory.getInstance().getCachedSerializerHandler(targetVersion);

		// register the client-server caches
		for (SerializationCache cache : BaseClientServerProtocolImpl.getClientServerCaches(new ReferenceManager("analysisCacheReferenceManager"), targetVersion)) {
			// Registration changes the handler object the shared factory returned, not a copy, so
			// callers get that same object with the caches attached.
			common.registerCache(cache);
		}
		return common;
	}
}
