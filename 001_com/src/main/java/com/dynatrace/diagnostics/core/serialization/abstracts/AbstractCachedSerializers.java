package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileWriterSimple;
import com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface;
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

	/**
	 * Hands the writer of a pool file to the serializers of this stream: objects of the pool's type
	 * are then written to the pool and the stream holds only their references, in the given width.
	 * This class takes none.
	 *
	 * @return true if the pool was taken
	 */
	public boolean registerFileCacheWriter(PoolFileWriterSimple<?> writer, SerializationCache.ReferenceType referenceType) {
		return false;
	}

	/**
	 * Hands the reader of a pool file to the serializers of this stream, the counterpart of
	 * {@link #registerFileCacheWriter}. This class takes none.
	 *
	 * @return true if the pool was taken
	 */
	public boolean registerFileCacheReader(PoolReadingInterface<?> reader, SerializationCache.ReferenceType referenceType) {
		return false;
	}

	/** The serializer of the class for the version of this stream. */
	public <Type> DefaultSerializerInterface<Type, EmitterType, ResolverType> getDefaultSerializer(Class<Type> clazz) {
		return factory.getDefaultSerializer(clazz, currentVersion);
	}

	/** The serializer of the classes for the version of this stream. */
	public <SerializedType, DeserializedType, EmitContext, ResolveContext> Serializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext> getSerializer(
			Class<SerializedType> serializedClass, Class<DeserializedType> deserializedClass,
			Class<EmitContext> emitContext, Class<ResolveContext> resolveContext) {
		return factory.getSerializer(serializedClass, deserializedClass, currentVersion, emitContext, resolveContext);
	}
}
