package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * The serializers of one stream: the emitter and resolver of the stream's version, the
 * serializers they use and the caches of the objects the stream writes only once.
 */
public abstract class AbstractCachedSerializers<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> {

	protected final CommonSerializationFactory<EmitterType, ResolverType> factory;

	protected final Version currentVersion;

	protected AbstractCachedSerializers(CommonSerializationFactory<EmitterType, ResolverType> factory, Version version) {
		this.factory = factory;
		this.currentVersion = version;
	}

	public CommonSerializationFactory<EmitterType, ResolverType> getFactory() {
		return factory;
	}

	public Version getVersion() {
		return currentVersion;
	}

	/** The emitter that writes the stream. */
	public abstract EmitterType getEmitter();

	/** The resolver that reads the stream. */
	public abstract ResolverType getResolver();

	/**
	 * Hands a cache to the serializers of this stream. Each subclass takes the kinds of cache its
	 * serializers use, after offering the cache to its superclass; this class uses none.
	 *
	 * @return true if the cache was taken
	 */
	public boolean registerCache(SerializationCache<?, ?, ?> cache) {
		return false;
	}

	/** The serializer of the classes for the version of this stream. */
	public <SerializedType, DeserializedType, EmitContext, ResolveContext> Serializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext> getSerializer(
			Class<SerializedType> serializedClass, Class<DeserializedType> deserializedClass,
			Class<EmitContext> emitContext, Class<ResolveContext> resolveContext) {
		return factory.getSerializer(serializedClass, deserializedClass, currentVersion, emitContext, resolveContext);
	}
}
