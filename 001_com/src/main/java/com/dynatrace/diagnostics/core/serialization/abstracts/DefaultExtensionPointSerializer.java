package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendedEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendedResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Serializer of a type that another part contributes through an extension point. Besides the
 * stream's own emitter or resolver it hands the subclass an emitter or resolver of that part (of
 * the class {@link #getCustomEmitterClass()} / {@link #getCustomResolverClass()} names), made once
 * per stream and bound to it. Objects are read into a new instance of the serialized type, made
 * with its no-argument constructor.
 */
public abstract class DefaultExtensionPointSerializer<SerializedType, EmitterType extends ExtendableEmitterInterface, ResolverType extends ExtendableResolverInterface,
		CustomEmitterType extends ExtendedEmitterInterface, CustomResolverType extends ExtendedResolverInterface>
		extends AbstractSerializer<SerializedType, SerializedType, EmitterType, ResolverType, NoContext, NoContext> {

	/** stream emitter or resolver -> custom class -> the custom set bound to that stream */
	private static final Map<Object, Map<Class<?>, Object>> customSets = new WeakHashMap<Object, Map<Class<?>, Object>>();

	public DefaultExtensionPointSerializer(Version version) {
		super(version);
	}

	@Override
	public abstract AbstractSerializer<SerializedType, SerializedType, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version);

	public abstract void serialize(SerializedType input, DataOutputInterface out, EmitterType emitter, CustomEmitterType customEmitter) throws IOException;

	public abstract void deserialize(SerializedType output, DataInputInterface in, ResolverType resolver, CustomResolverType customResolver) throws IOException;

	/** The class of the custom emitter; it implements CustomEmitterType. */
	public abstract Class<?> getCustomEmitterClass();

	/** The class of the custom resolver; it implements CustomResolverType. */
	public abstract Class<?> getCustomResolverClass();

	@Override
	@SuppressWarnings("unchecked")
	public void serialize(SerializedType object, DataOutputInterface output, EmitterType emitter, NoContext context) throws IOException {
		serialize(object, output, emitter, (CustomEmitterType) customSet(emitter, getCustomEmitterClass()));
	}

	@Override
	public SerializedType deserialize(DataInputInterface input, ResolverType resolver, NoContext context) throws IOException {
		SerializedType output = newObject();
		deserialize(output, input, resolver, context);
		return output;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void deserialize(SerializedType target, DataInputInterface input, ResolverType resolver, NoContext context) throws IOException {
		deserialize(target, input, resolver, (CustomResolverType) customSet(resolver, getCustomResolverClass()));
	}

	@Override
	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}

	@Override
	public Class<NoContext> getReadContext() {
		return NoContext.class;
	}

	/**
	 * The custom set of the given class bound to the stream of root: root itself if it is one,
	 * else the one made for root on the first call.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object customSet(Object root, Class<?> customClass) throws IOException {
		if (customClass.isInstance(root)) {
			return root;
		}
		synchronized (customSets) {
			Map<Class<?>, Object> byClass = customSets.get(root);
			if (byClass == null) {
				byClass = new java.util.HashMap<Class<?>, Object>();
				customSets.put(root, byClass);
			}
			Object set = byClass.get(customClass);
			if (set == null) {
				try {
					set = customClass.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IOException("Cannot make the serializers " + customClass.getName(), e);
				}
				if (set instanceof AbstractExtendedCachedSerializers) {
					if (!(root instanceof AbstractCachedSerializers)) {
						throw new IOException(customClass.getName() + " needs the serializers of a stream, got " + root.getClass().getName());
					}
					AbstractCachedSerializers<?, ?> stream = (AbstractCachedSerializers<?, ?>) root;
					((AbstractExtendedCachedSerializers) set).init(stream.getFactory(), stream.getVersion(), stream.getEmitter(), stream.getResolver());
				}
				byClass.put(customClass, set);
			}
			return set;
		}
	}

	/** A new object of the serialized type, the first type argument the subclass binds. */
	@SuppressWarnings("unchecked")
	private SerializedType newObject() throws IOException {
		Class<?> clazz = getClass();
		while (clazz.getSuperclass() != DefaultExtensionPointSerializer.class) {
			clazz = clazz.getSuperclass();
		}
		Type type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
		try {
			return ((Class<SerializedType>) type).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot make a " + type, e);
		}
	}
}
