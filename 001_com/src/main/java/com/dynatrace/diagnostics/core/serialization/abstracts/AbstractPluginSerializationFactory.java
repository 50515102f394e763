package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The serializers that plug-ins contribute, kept apart per plug-in: each plug-in has its own
 * serializers and versions, and on a stream they write with the stream's emitter and resolver in
 * the version both sides agreed on for that plug-in.
 */
public abstract class AbstractPluginSerializationFactory<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface> {

	private final Map<String, PluginFactory<EmitterType, ResolverType>> pluginFactories = new HashMap<String, PluginFactory<EmitterType, ResolverType>>();

	/**
	 * Registers a serializer prototype of a plug-in, from the given version on.
	 */
	public synchronized void registerSerializer(String pluginId, Serializer<?, ?, ?, ?, ?, ?> serializer, Class<?> serializedClass, Class<?> deserializedClass, Version version) {
		PluginFactory<EmitterType, ResolverType> factory = pluginFactories.get(pluginId);
		if (factory == null) {
			factory = new PluginFactory<EmitterType, ResolverType>();
			pluginFactories.put(pluginId, factory);
		}
		factory.register(serializer, serializedClass, deserializedClass, version);
	}

	/**
	 * @return the serializers of the plug-in on the stream of the given emitter and resolver, in
	 *         the given version; null if the plug-in contributes none
	 */
	public synchronized AbstractCachedSerializers<EmitterType, ResolverType> createCachedSerializers(String pluginId, Version version, EmitterType emitter, ResolverType resolver) {
		PluginFactory<EmitterType, ResolverType> factory = pluginFactories.get(pluginId);
		if (factory == null) {
			return null;
		}
		return new PluginCachedSerializers<EmitterType, ResolverType>(factory, version, emitter, resolver);
	}

	/**
	 * Adds the ids of the extension points plug-ins contribute serializers to; subclasses add
	 * theirs.
	 */
	protected List<String> getExtensionPointIDs(List<String> result) {
		return result;
	}

	private static class PluginFactory<E extends EmitterInterface, R extends ResolverInterface> extends CommonSerializationFactory<E, R> {

		void register(Serializer<?, ?, ?, ?, ?, ?> serializer, Class<?> serializedClass, Class<?> deserializedClass, Version version) {
			registerSerializer(serializer, serializedClass, deserializedClass, version);
		}

		/**
		 * Plug-in serializers have no stream of their own; they work on the stream they are made
		 * for by createCachedSerializers.
		 */
		@Override
		public AbstractCachedSerializers<E, R> getCachedSerializerHandler(Version version) {
			throw new UnsupportedOperationException("plug-in serializers work on the emitter and resolver of a stream");
		}
	}

	private static class PluginCachedSerializers<E extends EmitterInterface, R extends ResolverInterface> extends AbstractCachedSerializers<E, R> {

		private final E emitter;
		private final R resolver;

		PluginCachedSerializers(CommonSerializationFactory<E, R> factory, Version version, E emitter, R resolver) {
			super(factory, version);
			this.emitter = emitter;
			this.resolver = resolver;
		}

		@Override
		public E getEmitter() {
			return emitter;
		}

		@Override
		public R getResolver() {
			return resolver;
		}
	}
}
