package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.communication.tcp.CommunicationConstants;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;

/**
 * The cached serializers of a connection, kept in the connection's attributes under
 * {@link CommunicationConstants#ATTRIBUTE_CONNECTION_CACHED_SERIALIZERS}; the request handlers take
 * their emitter and resolver from it.
 */
public class CachedSerializersWrapper<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> {

	public final AbstractCachedSerializers<EmitterType, ResolverType> cachedSerializers;

	public CachedSerializersWrapper(AbstractCachedSerializers<EmitterType, ResolverType> cachedSerializers) {
		this.cachedSerializers = cachedSerializers;
	}

	/** Puts the cached serializers into the attributes of the connection. */
	public static <E extends EmitterInterface, R extends ResolverInterface> CachedSerializersWrapper<E, R> set(AbstractCachedSerializers<E, R> cachedSerializers, Connection connection) {
		CachedSerializersWrapper<E, R> wrapper = new CachedSerializersWrapper<E, R>(cachedSerializers);
		connection.getAttributes().put(CommunicationConstants.ATTRIBUTE_CONNECTION_CACHED_SERIALIZERS, wrapper);
		return wrapper;
	}

	/** The cached serializers the connection holds, or null. */
	public static CachedSerializersWrapper<?, ?> get(Connection connection) {
		Object wrapper = connection.getAttributes().get(CommunicationConstants.ATTRIBUTE_CONNECTION_CACHED_SERIALIZERS);
		return wrapper instanceof CachedSerializersWrapper ? (CachedSerializersWrapper<?, ?>) wrapper : null;
	}
}
