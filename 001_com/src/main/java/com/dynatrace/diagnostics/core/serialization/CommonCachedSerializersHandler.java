package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceListenerAdapter;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Gives every connection of the services it listens to its own cached serializers before the
 * first request: the caches of a stream must see the same objects in the same order on both
 * ends, so a connection keeps its cached serializers for its lifetime. Each new one gets the
 * local caches of the cache provider and the global caches of this handler.
 */
public class CommonCachedSerializersHandler<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> extends ServiceListenerAdapter {

	private static final Logger logger = Logger.getLogger(CommonCachedSerializersHandler.class.getName());

	/** Guards the cached serializers handed out. */
	protected final Object mutex = new Object();

	private final CommonSerializationFactory<EmitterType, ResolverType> serializationFactory;

	private final Version protocolVersion;

	private final LocalCacheProvider cacheProvider;

	private final List<CachedSerializersWrapper<EmitterType, ResolverType>> availableCachedSerializers = new ArrayList<CachedSerializersWrapper<EmitterType, ResolverType>>();

	private Collection<SerializationCache<?, ?, ?>> globalCaches;

	public CommonCachedSerializersHandler(CommonSerializationFactory<EmitterType, ResolverType> serializationFactory, Version protocolVersion, LocalCacheProvider cacheProvider) {
		this.serializationFactory = serializationFactory;
		this.protocolVersion = protocolVersion;
		this.cacheProvider = cacheProvider;
	}

	public Version getProtocolVersion() {
		return protocolVersion;
	}

	/** Binds cached serializers of this handler to the connection unless it holds some already. */
	@SuppressWarnings("unchecked")
	@Override
	public void notifyPreRequest(Connection connection, Service service) {
		synchronized (mutex) {
			CachedSerializersWrapper<?, ?> wrapper = CachedSerializersWrapper.get(connection);
			if (wrapper != null && availableCachedSerializers.contains(wrapper)) {
				return;
			}
			CachedSerializersWrapper<EmitterType, ResolverType> newWrapper = CachedSerializersWrapper.set(createNewCachedSerializers(), connection);
			availableCachedSerializers.add(newWrapper);
		}
	}

	/** The cached serializers handed out so far; call under {@link #mutex}. */
	protected List<CachedSerializersWrapper<EmitterType, ResolverType>> getAvailableCachedSerializers() {
		return availableCachedSerializers;
	}

	/** New cached serializers of the protocol version with the local and global caches registered. */
	protected AbstractCachedSerializers<EmitterType, ResolverType> createNewCachedSerializers() {
		AbstractCachedSerializers<EmitterType, ResolverType> cachedSerializers = serializationFactory.getCachedSerializerHandler(protocolVersion);
		if (cacheProvider != null) {
			registerCaches(cachedSerializers, cacheProvider.getLocalCaches(protocolVersion));
		}
		synchronized (mutex) {
			if (globalCaches == null) {
				globalCaches = createGlobalCaches(protocolVersion);
			}
		}
		registerCaches(cachedSerializers, globalCaches);
		return cachedSerializers;
	}

	private static void registerCaches(AbstractCachedSerializers<?, ?> cachedSerializers, Collection<SerializationCache<?, ?, ?>> caches) {
		if (caches == null) {
			return;
		}
		for (SerializationCache<?, ?, ?> cache : caches) {
			if (!cachedSerializers.registerCache(cache)) {
				logger.warning("No serializer takes the cache " + cache.getCacheType());
			}
		}
	}

	/**
	 * The caches shared by all connections of this handler, made once; the common types have
	 * none.
	 */
	protected Collection<SerializationCache<?, ?, ?>> createGlobalCaches(Version protocolVersion) {
		return Collections.emptyList();
	}

	/**
	 * Adds the ids of the extension points plug-ins contribute caches to; subclasses add theirs.
	 * The common types have none.
	 */
	protected Collection<String> getObjectCacheExtensionPointIDs(Collection<String> result) {
		return result;
	}
}
