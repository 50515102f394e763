package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.ClientServerBaseRecordBasedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registry of the serializers of a family of types. Each serializer is registered as a prototype
 * for a pair of classes (the class written and the class read back) and the version of the
 * format from which on it applies. A lookup for a version takes the prototype of the highest
 * version not above it and makes the instance for that version with
 * {@link Serializer#newInstance(Version)}, so a stream is always read and written in the format
 * of its own version.
 */
public abstract class CommonSerializationFactory<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> {

	/** serialized class -> deserialized class -> first version -> prototype */
	private final Map<Class<?>, Map<Class<?>, TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>>>> serializers =
			new HashMap<Class<?>, Map<Class<?>, TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>>>>();

	protected CommonSerializationFactory() {
	}

	/**
	 * Registers a prototype. A later registration for the same classes and version replaces the
	 * earlier one.
	 */
	protected synchronized void registerSerializer(Serializer<?, ?, ?, ?, ?, ?> serializer, Class<?> serializedClass, Class<?> deserializedClass, Version version) {
		Map<Class<?>, TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>>> byDeserialized = serializers.get(serializedClass);
		if (byDeserialized == null) {
			byDeserialized = new HashMap<Class<?>, TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>>>();
			serializers.put(serializedClass, byDeserialized);
		}
		TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>> byVersion = byDeserialized.get(deserializedClass);
		if (byVersion == null) {
			byVersion = new TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>>();
			byDeserialized.put(deserializedClass, byVersion);
		}
		synchronized (byVersion) {
			byVersion.put(version, serializer);
		}
	}

	/**
	 * Ids of the extension points plug-ins contribute serializers to; subclasses add their own.
	 * This factory has none.
	 */
	protected String[] getExtensionPointIds() {
		return null;
	}

	/** The emitter and resolver, with their caches, of one stream of the given version. */
	public abstract AbstractCachedSerializers<EmitterType, ResolverType> getCachedSerializerHandler(Version version);

	/**
	 * The serializer that writes serializedClass and reads deserializedClass in the given version.
	 *
	 * @throws IllegalArgumentException if none is registered for that version
	 */
	@SuppressWarnings("unchecked")
	public <SerializedType, DeserializedType, EmitContext, ResolveContext> Serializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext> getSerializer(
			Class<SerializedType> serializedClass, Class<DeserializedType> deserializedClass, Version version,
			Class<EmitContext> emitContext, Class<ResolveContext> resolveContext) {
		Map<Class<?>, TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>>> byDeserialized;
		TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>> byVersion;
		synchronized (this) {
			byDeserialized = serializers.get(serializedClass);
			byVersion = byDeserialized == null ? null : byDeserialized.get(deserializedClass);
		}
		return (Serializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext>) newInstance(byVersion, serializedClass, version);
	}

	/**
	 * The serializer of serializedClass in the given version, whichever class it reads back.
	 *
	 * @throws IllegalArgumentException if none is registered for that version
	 */
	@SuppressWarnings("unchecked")
	public <SerializedType, DeserializedType, EmitContext, ResolveContext> Serializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext> getSerializer(
			Class<?> serializedClass, Version version) {
		Map<Class<?>, TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>>> byDeserialized;
		TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>> byVersion = null;
		synchronized (this) {
			byDeserialized = serializers.get(serializedClass);
			if (byDeserialized != null) {
				byVersion = byDeserialized.get(serializedClass);
				if (byVersion == null && byDeserialized.size() == 1) {
					byVersion = byDeserialized.values().iterator().next();
				}
			}
		}
		return (Serializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext>) newInstance(byVersion, serializedClass, version);
	}

	/**
	 * The serializer that writes and reads clazz in the given version with the given contexts.
	 *
	 * @throws IllegalArgumentException if none is registered for that version
	 */
	@SuppressWarnings("unchecked")
	public <Type, EmitContext, ResolveContext> AbstractSerializer<Type, Type, EmitterType, ResolverType, EmitContext, ResolveContext> getSerializer(
			Class<Type> clazz, Version version, Class<EmitContext> emitContext, Class<ResolveContext> resolveContext) {
		return (AbstractSerializer<Type, Type, EmitterType, ResolverType, EmitContext, ResolveContext>) (Serializer<?, ?, ?, ?, ?, ?>) getSerializer(clazz, clazz,
				version, emitContext, resolveContext);
	}

	/**
	 * The serializer of an analyzer record class in the given version: it writes without context
	 * and reads with the memory manager.
	 *
	 * @throws IllegalArgumentException if none is registered for that version
	 */
	@SuppressWarnings("unchecked")
	public <Type, E, R> ClientServerBaseRecordBasedSerializerInterface<Type, E, R> getBaseRecordBasedSerializer(Class<Type> clazz, Version version) {
		return (ClientServerBaseRecordBasedSerializerInterface<Type, E, R>) (Serializer<?, ?, ?, ?, ?, ?>) getSerializer(clazz, clazz, version, NoContext.class,
				MemoryManagerInterface.class);
	}

	/**
	 * The context-free serializer of clazz in the given version.
	 *
	 * @throws IllegalArgumentException if none is registered for that version
	 */
	@SuppressWarnings("unchecked")
	public <Type, E, R> DefaultSerializerInterface<Type, E, R> getDefaultSerializer(Class<Type> clazz, Version version) {
		return (DefaultSerializerInterface<Type, E, R>) getSerializer(clazz, clazz, version, NoContext.class, NoContext.class);
	}

	private static Serializer<?, ?, ?, ?, ?, ?> newInstance(TreeMap<Version, Serializer<?, ?, ?, ?, ?, ?>> byVersion, Class<?> serializedClass, Version version) {
		Map.Entry<Version, Serializer<?, ?, ?, ?, ?, ?>> entry = null;
		if (byVersion != null) {
			synchronized (byVersion) {
				entry = byVersion.floorEntry(version);
			}
		}
		if (entry == null) {
			throw new IllegalArgumentException("No serializer for " + serializedClass.getName() + " in version " + version);
		}
		return entry.getValue().newInstance(version);
	}
}
