package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.google.common.base.Function;
import com.google.common.cache.CacheLoader;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Cache for configuration data that stays valid as long as the configuration is not modified at all.
 */
public final class ApplicationDetectionConfigurationCache {
    //we KNOW where we put the values, so we need only one map instance.
    public enum Key {
        /**
         * Each key always stores one value type, so a single EnumMap serves every key without
         * collisions.
         */
        ENTRY_POINT, MESSAGING, WEB_REQUEST

    }

    /**
     * Creates an empty per-configuration instance; values are filled lazily through get, and the
     * key's contents are never read.
     */
    static final CacheLoader<CoreApplicationConfig<?>, ApplicationDetectionConfigurationCache> cacheLoader =
        new CacheLoader<CoreApplicationConfig<?>, ApplicationDetectionConfigurationCache>() {
            @Override
            public ApplicationDetectionConfigurationCache load(CoreApplicationConfig<?> key) throws Exception {
                return new ApplicationDetectionConfigurationCache();
            }
        };

    private final Map<Key, Object> valuesByKey = new EnumMap<Key, Object>(Key.class);

    /**
     * Get value for specified key. If no value is present, it is calculated by applying {@code function} to {@code
     * input}.
     *
     * @param key      identifying the value to get
     * @param function A function to get the value from
     * @param input    The input for {@code function}
     * @param <P>      The input type
     * @param <C>      The value type
     * @return The value.
     */
    @SuppressWarnings("unchecked")
    public <P, C> C get(Key key, Function<P, C> function, P input) throws ExecutionException {
        Object gotten = valuesByKey.get(key);
        // A function result of null is stored but still reads as absent, so it is recomputed on
        // every call.
        if (gotten == null) {
            try {
                gotten = function.apply(input);
            } catch (RuntimeException e) {
                // Wrapped as a checked ExecutionException, matching how Guava caches report loader
                // failures.
                throw new ExecutionException(e);
            }
            valuesByKey.put(key, gotten);
        }
        // Unchecked cast: callers must use the same value type for a given key, or a
        // ClassCastException surfaces at the caller.
        return (C) gotten;
    }
}
