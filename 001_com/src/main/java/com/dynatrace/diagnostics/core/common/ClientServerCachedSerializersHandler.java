/*
 * Extends the common cached-serializers handler for client-server traffic by pushing three kinds
 * of context into each ClientServerCachedSerializers it holds: user permissions with confidential
 * string types, a reference manager, and per-plug-in serializers. Each setter stores its value in
 * a field and then applies it, under the inherited mutex, to every available cached serializers
 * object. createNewCachedSerializers applies the stored fields to each newly created object, so
 * instances made before or after a setter call end up with the same context. Until
 * initPluginFactory is called, no plug-in serializers are attached.
 */
package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.core.serialization.CommonCachedSerializersHandler;
import com.dynatrace.diagnostics.core.serialization.GlobalCacheManager;
import com.dynatrace.diagnostics.core.serialization.LocalCacheProvider;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractPluginSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerCachedSerializers;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ClientServerCachedSerializersHandler extends CommonCachedSerializersHandler<ClientServerEmitterInterface, ClientServerResolverInterface> {
	
	private UserPermissionInfo userPermissionInfo;
	
	private ReferenceManagerInterface referenceManager;
	
	private Set<ConfidentialStringType> confidentialStrings;

	private AbstractPluginSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface> pluginFactory;

	private Map<String, Version> pluginVersions;
	
	/**
	 * The confidential string types given here reach a serializers object only together with user
	 * permissions, which stay unset until setUserPermissionInfo is called.
	 */
	public ClientServerCachedSerializersHandler(ClientServerSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface> serializationFactory, Version protocolVersion, LocalCacheProvider cacheProvider, Set<ConfidentialStringType> confidentialStrings) {
		super(serializationFactory, protocolVersion, cacheProvider);
		this.confidentialStrings = confidentialStrings;
	}

	/**
	 * Adds the two client-server extension point IDs to the given collection before handing it to
	 * the superclass, whose return value becomes the result.
	 */
	@Override
	protected Collection<String> getObjectCacheExtensionPointIDs(Collection<String> result) {
		result.add("com.dynatrace.diagnostics.clientServerSerializerCache");
		result.add("com.dynatrace.diagnostics.clientServerPluginSerializer");
		return super.getObjectCacheExtensionPointIDs(result);
	}

	/**
	 * Each new instance gets the stored permissions only if some were set. It always gets the
	 * stored reference manager, even a null one, and then the plug-in serializers from the current
	 * factory.
	 */
	@Override
	protected AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> createNewCachedSerializers() {
		AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> newCachedSerializers = super.createNewCachedSerializers();
		if (this.userPermissionInfo != null) {
			((ClientServerCachedSerializers) newCachedSerializers).setUserPermissionInfo(this.userPermissionInfo, confidentialStrings);
		}
		((ClientServerCachedSerializers) newCachedSerializers).setReferenceManager(this.referenceManager);
		setPluginSerializers((ClientServerCachedSerializers<?, ?>) newCachedSerializers);
		return newCachedSerializers;
	}

	/**
	 * Gives every cached serializers of this handler, now and later, the serializers of each
	 * plug-in in the version agreed on with the peer.
	 *
	 * @param pluginVersions the agreed version by plug-in name
	 */
	public void initPluginFactory(AbstractPluginSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface> pluginFactory, Map<String, Version> pluginVersions) {
		// Storing the factory and versions first means serializers created after this call get the
		// plug-ins through createNewCachedSerializers, while the loop covers those that already
		// exist.
		synchronized (this.mutex) {
			this.pluginFactory = pluginFactory;
			this.pluginVersions = pluginVersions;
			for (CachedSerializersWrapper<ClientServerEmitterInterface, ClientServerResolverInterface> availableCachedSerializer : getAvailableCachedSerializers()) {
				setPluginSerializers((ClientServerCachedSerializers<?, ?>) availableCachedSerializer.cachedSerializers);
			}
		}
	}

	/**
	 * For each plug-in name and version, asks the factory for serializers bound to the same
	 * emitter and resolver as the target and registers them under the plug-in name. A null result
	 * is skipped, so that plug-in gets no serializers in this object.
	 */
	private void setPluginSerializers(ClientServerCachedSerializers<?, ?> cachedSerializers) {
		// Without a factory the version map is never read, so it may still be null before
		// initPluginFactory.
		if (pluginFactory == null) {
			return;
		}
		for (Map.Entry<String, Version> pluginVersion : pluginVersions.entrySet()) {
			AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> pluginSerializers = pluginFactory.createCachedSerializers(
					pluginVersion.getKey(), pluginVersion.getValue(), cachedSerializers.getEmitter(), cachedSerializers.getResolver());
			if (pluginSerializers != null) {
				cachedSerializers.setPluginSerializers(pluginVersion.getKey(), pluginSerializers);
			}
		}
	}

	/**
	 * Stores the user permissions and passes them on to all available cached serializers.
	 * 
	 * @param permissionInfo User permissions info
	 */
	public void setUserPermissionInfo(UserPermissionInfo permissionInfo, Set<ConfidentialStringType> confidentialStrings) {
		// The fields are written before the loop, so serializers created afterwards also pick up
		// these permissions. A null set keeps the stored one, as it does in each serializer.
		this.userPermissionInfo = permissionInfo; 
		if (confidentialStrings != null) {
			this.confidentialStrings = confidentialStrings;
		}
		synchronized (this.mutex) {
			for (CachedSerializersWrapper<ClientServerEmitterInterface, ClientServerResolverInterface> availableCachedSerializer : getAvailableCachedSerializers()) {
				((ClientServerCachedSerializers) availableCachedSerializer.cachedSerializers).setUserPermissionInfo(permissionInfo, confidentialStrings);
			}
		}
	}

	/**
	 * The manager is stored before the loop so that serializers created later get it in
	 * createNewCachedSerializers.
	 */
	public void setReferenceManager(ReferenceManagerInterface referenceManager) {
		this.referenceManager = referenceManager;
		synchronized (this.mutex) {
			for (CachedSerializersWrapper<ClientServerEmitterInterface, ClientServerResolverInterface> availableCachedSerializer : getAvailableCachedSerializers()) {
				((ClientServerCachedSerializers) availableCachedSerializer.cachedSerializers).setReferenceManager(referenceManager);
			}
		}
	}
	
	/**
	 * Delegates to GlobalCacheManager for the client-server set of global caches for the given
	 * protocol version.
	 */
	protected Collection<SerializationCache<?, ?, ?>> createGlobalCaches(Version protocolVersion) {
		return GlobalCacheManager.createClientServerGlobalCaches(protocolVersion);
	}
	
}
