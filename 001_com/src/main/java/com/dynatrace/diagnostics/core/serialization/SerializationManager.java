package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Writes and reads objects whose class is known only at run time (such as the requests and
 * responses of dashlets) with the serializer registered for their class: on the stream of the
 * emitter or resolver, or, given a serializer space, among the serializers of the plug-in of that
 * id.
 */
public final class SerializationManager {

	private SerializationManager() {
	}

	public static void serializeObject(Object object, Class<?> clazz, DataOutputInterface output, EmitterInterface emitter) throws IOException {
		write(object, clazz, output, emitter, streamSerializers(emitter));
	}

	/**
	 * @param serializerSpaceId the plug-in whose serializers write the object, null for the
	 *            serializers of the stream
	 */
	public static void serializeObject(Object object, Class<?> clazz, DataOutputInterface output, PluggableEmitterInterface emitter, String serializerSpaceId) throws IOException {
		write(object, clazz, output, emitter, serializerSpaceId == null ? streamSerializers(emitter) : emitter.getPluginEmitter(serializerSpaceId));
	}

	public static void deserializeObject(Object target, Class<?> clazz, DataInputInterface input, ResolverInterface resolver) throws IOException {
		read(target, clazz, input, resolver, streamSerializers(resolver));
	}

	/**
	 * @param serializerSpaceId the plug-in whose serializers read the object, null for the
	 *            serializers of the stream
	 */
	public static void deserializeObject(Object target, Class<?> clazz, DataInputInterface input, PluggableResolverInterface resolver, String serializerSpaceId) throws IOException {
		read(target, clazz, input, resolver, serializerSpaceId == null ? streamSerializers(resolver) : resolver.getPluginResolver(serializerSpaceId));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void write(Object object, Class<?> clazz, DataOutputInterface output, EmitterInterface emitter, AbstractCachedSerializers serializers) throws IOException {
		Serializer serializer = serializers.getSerializer(clazz, clazz, NoContext.class, NoContext.class);
		serializer.serialize(object, output, emitter, Serializer.NO_CONTEXT);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void read(Object target, Class<?> clazz, DataInputInterface input, ResolverInterface resolver, AbstractCachedSerializers serializers) throws IOException {
		Serializer serializer = serializers.getSerializer(clazz, clazz, NoContext.class, NoContext.class);
		serializer.deserialize(target, input, resolver, Serializer.NO_CONTEXT);
	}

	/** The emitters and resolvers of a stream are its cached serializers. */
	private static AbstractCachedSerializers<?, ?> streamSerializers(Object emitterOrResolver) throws IOException {
		if (!(emitterOrResolver instanceof AbstractCachedSerializers)) {
			throw new IOException("Not the serializers of a stream: " + emitterOrResolver);
		}
		return (AbstractCachedSerializers<?, ?>) emitterOrResolver;
	}
}
