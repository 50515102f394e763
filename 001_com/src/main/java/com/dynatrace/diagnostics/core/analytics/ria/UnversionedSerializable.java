/*
 * Base for objects written without version data. serializeGeneric writes the class name and then
 * the subclass body; deserializeGeneric reads the name, finds or builds a factory for that class
 * and lets it read the body. A factory is found by reflection: a public static no-argument
 * createFactory method is preferred, otherwise a public static deserialize method with the reader
 * signature is wrapped in ReflectionBasedFactory. Found factories are kept in a static map by
 * class name. With a write cache, serializeCached writes each object's body only once and later
 * occurrences as the index alone.
 */
package com.dynatrace.diagnostics.core.analytics.ria;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.CountingSet;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for objects that are written together with their class name and
 * read back through a factory located by reflection on that class.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class UnversionedSerializable
{
  private static final boolean DEFAULT_FLAG = false;

  private static final Class<?>[] NO_PARAM_TYPES = new Class[0];
  /**
   * getMethod matches exact parameter types, so a subclass's static deserialize must declare
   * exactly these three types to be found.
   */
  private static final Class<?>[] DESERIALIZE_PARAM_TYPES = {
    DataInputInterface.class,
    ClientServerResolverInterface.class,
    UnversionedSerializableReadCache.class
  };

  /**
   * Shared by all calls and never cleared. A failed lookup throws before the put, so failures are
   * not stored.
   */
  private static final Map<String, UnversionedSerializableFactory> factoriesByName = new HashMap<>();

  /**
   * The body is written with a null cache, so serializeInternal implementations must accept a null
   * cache on this path.
   */
  public final void serializeGeneric(DataOutputInterface dataOutput, ClientServerEmitterInterface emitter) throws IOException {
    emitter.emitString(dataOutput, getClass().getName());
    serialize(dataOutput, emitter, null);
  }

  private static CountingSet<String> uncachedStatistics = new CountingSet<>();
  private static CountingSet<String> cachedStatistics = new CountingSet<>();
  
  public final void serialize(DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, UnversionedSerializableWriteCache cache) throws IOException {
    serializeInternal(dataOutput, emitter, cache);
  }

  /**
   * The first time an object is seen, it gets the cache's next index (0, 1, 2 in order), written
   * before its full body, and the same cache is passed on so nested objects can share entries. A
   * repeat occurrence writes only the index. For example, writing A, B, A gives 0 with a body, 1
   * with a body, then just 0.
   */
  public final void serializeCached(DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, UnversionedSerializableWriteCache cache) throws IOException {
    Integer index = cache.get(this);
    if (index == null) {
      index = Integer.valueOf(cache.put(this));
      dataOutput.writeInt(index);
      serialize(dataOutput, emitter, cache);
    } else {
      dataOutput.writeInt(index);
    }

  }

  /**
   * Reports both counting sets under the lock on uncachedStatistics. Each line holds the sum in 8
   * columns, the count in 6 and then the value.
   */
  public static String getIoStatistics() {
    final StringBuilder result = new StringBuilder();
    synchronized (uncachedStatistics) {
      result.append("Uncached\n");
      for (CountingSet.ValueWithCount stat : (List<CountingSet.ValueWithCount>) (List) uncachedStatistics.getSorted()) {
      result.append(String.format("%8d %6d %s", stat.sum, stat.count, stat.value));
        result.append("\n");
      }
      result.append("Cached\n");
      for (CountingSet.ValueWithCount stat : (List<CountingSet.ValueWithCount>) (List) cachedStatistics.getSorted()) {
      result.append(String.format("%8d %6d %s", stat.sum, stat.count, stat.value));
        result.append("\n");
      }
    }
    return result.toString();
  }
  
  protected abstract void serializeInternal(DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, UnversionedSerializableWriteCache cache) throws IOException;


  /**
   * Mirrors serializeGeneric: the name is read first, and the body is read with a null read cache.
   */
  public static UnversionedSerializable deserializeGeneric(DataInputInterface dataInput, ClientServerResolverInterface resolver) throws IOException {
    final String name = resolver.resolveString(dataInput);
    UnversionedSerializableFactory factory = factoriesByName.get(name);
    if (factory == null) {
      factory = findFactory(name);

      factoriesByName.put(name, factory);
    }
    return factory.deserialize(dataInput, resolver, null);
  }

  /**
   * Loads the class through this class's loader without initialising it. A missing class, or one
   * that does not extend UnversionedSerializable, becomes a RuntimeException.
   */
  private static UnversionedSerializableFactory findFactory(String name) {
    Class<?> clazz;
    try {
      clazz = Class.forName(name, false, UnversionedSerializable.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
    if (!UnversionedSerializable.class.isAssignableFrom(clazz)) {
      throw new RuntimeException("Class " + name + " is not a subtype of " + UnversionedSerializable.class.getName());
    }

    Method deserializeMethod = null;

    try {
      Method createFactoryMethod = clazz.getMethod("createFactory", NO_PARAM_TYPES);

      try {
        // Invoking with a null target only works for a static createFactory; exceptions thrown
        // inside it arrive wrapped in RuntimeException.
        return (UnversionedSerializableFactory) createFactoryMethod.invoke(null);
      } catch (InvocationTargetException e) {
          throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
      }
    } catch (NoSuchMethodException e) {
      try {
        // fall back to a static deserialize method on the class
        deserializeMethod = clazz.getMethod("deserialize", DESERIALIZE_PARAM_TYPES);

        return new ReflectionBasedFactory(deserializeMethod);
      } catch (NoSuchMethodException e1) {
        // With neither a createFactory nor a matching deserialize method, the class cannot be read
        // and lookup fails with a RuntimeException.
        throw new RuntimeException(e1);
      }
    }
  }

  /**
   * The cache argument is null when reached through deserializeGeneric.
   */
  public interface UnversionedSerializableFactory {
    UnversionedSerializable deserialize(DataInputInterface dataInput,
                                        ClientServerResolverInterface resolver,
                                        UnversionedSerializableReadCache cache) throws IOException;
  }

  /**
   * Calls the static deserialize method found by reflection. Any exception it throws, IOException
   * included, reaches the caller wrapped in a RuntimeException rather than as IOException.
   */
  private static final class ReflectionBasedFactory implements UnversionedSerializableFactory {
    private final Method deserializeMethod;

    public ReflectionBasedFactory(Method deserializeMethod) {
      this.deserializeMethod = deserializeMethod;
    }

    @Override
    public UnversionedSerializable deserialize(DataInputInterface dataInput,
                                               ClientServerResolverInterface resolver,
                                               UnversionedSerializableReadCache cache) throws IOException {
      try {
        return (UnversionedSerializable) deserializeMethod.invoke(null, dataInput, resolver, cache);
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
