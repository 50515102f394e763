/*
 * Checks that CommonCachedSerializersHandler keeps one set of cached serializers per connection,
 * stored in the connection's attributes, and builds them with the caches from a
 * LocalCacheProvider. Streams and Factory are minimal concrete types for the handler, and the
 * factory builds a new Streams on each call. The test drives pre- and post-request notifications
 * on two proxy connections. It then writes one string twice through the first connection's
 * serializers to show that the provider's string cache is registered.
 */
package com.dynatrace.diagnostics.core.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache.ReferenceType;
import com.dynatrace.diagnostics.core.serialization.cache.StringCache;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommonCachedSerializersHandlerTest {

	/**
	 * Concrete subclass so the generic base can be instantiated with itself as emitter and
	 * resolver type.
	 */
	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		@Override
		public AbstractCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> getCachedSerializerHandler(Version version) {
			return new Streams(this, version);
		}
	}

	/** A connection that only holds attributes. */
	private static Connection connection() {
		// Each proxy gets its own map, so the two connections hold separate serializers.
		Map<Object, Object> attributes = new HashMap<Object, Object>();
		// Any call other than getAttributes throws, so the test fails if the handler uses more of
		// the connection than its attributes.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			if (method.getName().equals("getAttributes")) {
				return attributes;
			}
			throw new UnsupportedOperationException(method.getName());
		});
	}

	@Test
	void aConnectionKeepsItsCachedSerializersWithTheLocalCachesAcrossRequests() throws IOException {
		LocalCacheProvider provider = version -> Collections.<SerializationCache<?, ?, ?>>singleton(new StringCache(ReferenceType.INT, 100));
		CommonCachedSerializersHandler<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> handler =
				new CommonCachedSerializersHandler<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>>(new Factory(), Version.version_4_0_0_release, provider);
		Connection first = connection();
		Connection second = connection();

		// The serializers made for the first connection here must be the ones it still holds after
		// the post-request and a second pre-request, while the second connection gets its own.
		handler.notifyPreRequest(first, null);
		AbstractCachedSerializers<?, ?> firstSerializers = CachedSerializersWrapper.get(first).cachedSerializers;
		handler.notifyPostRequest(first, null);
		handler.notifyPreRequest(first, null);
		handler.notifyPreRequest(second, null);

		assertSame(firstSerializers, CachedSerializersWrapper.get(first).cachedSerializers);
		assertNotSame(firstSerializers, CachedSerializersWrapper.get(second).cachedSerializers);
		// The handler passes its own version to the factory when it builds the serializers.
		assertEquals(Version.version_4_0_0_release, firstSerializers.getVersion());

		// the string cache of the provider is in use: the second time a string is a reference
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		Streams streams = (Streams) firstSerializers;
		streams.emitString(output, "a string written twice");
		int once = bytes.size();
		streams.emitString(output, "a string written twice");
		// The first write carries the full string and the second only a 4-byte int reference,
		// since the cache uses ReferenceType.INT.
		assertEquals(4, bytes.size() - once);
	}
}
