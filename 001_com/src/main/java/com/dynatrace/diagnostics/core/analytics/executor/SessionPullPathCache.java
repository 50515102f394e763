package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.PathSessionEvents;
import com.dynatrace.diagnostics.global.PathIdentifier;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Cache class that caches {@link PathSessionEvents} and makes caching statistics
 * available.
 */
public abstract class SessionPullPathCache {

    /**
     * Default maximum total weight of a {@link SessionPullPathCache.HardCache}.
     */
    private static final int defaultWeight = 500000;

    /**
     * Create a {@link SessionPullPathCache} based on the given cache specification.<br>
     * 
     * @param cacheSpecification
     * @return The cache or <code>null</code> if no cache or a cache with unknown specification.
     */
    @Nullable
    public static SessionPullPathCache create(String cacheSpecification) {
        // The match is case-insensitive, and a null spec throws NullPointerException. "soft" and
        // "weak" must match exactly. Any spec starting with "hard" gives a hard cache. Everything
        // else means no cache (null).
        String spec = Objects.requireNonNull(cacheSpecification).toLowerCase();
        if (spec.equals("soft")) {
            return createSoft();
        }
        else if (spec.equals("weak")) {
            return createWeak();
        }
        else if (spec.startsWith("hard")) {
            int weight = defaultWeight;
            if (spec.startsWith("hard,weight=")) {
                try {
                    // An unparsable number keeps the default weight of 500000. A weight of 0 or
                    // below gives limits of 0 or below, so entries are pushed out of the recent
                    // stage at once and never archived.
                    weight = Integer.parseInt(spec.substring("hard,weight=".length()));
                }
                catch (NumberFormatException e) {
                    // Just ignore and use default weight
                }
            }
            return createHard(weight);
        }
        else {
            return none();
        }
    }

    @Nullable
    public static SessionPullPathCache none() {
        return null;
    }

    @Nonnull
    public static SessionPullPathCache createWeak() {
        return new SessionPullPathCache() {

            // The keys are weakly held, and so are the values. An entry can vanish once the path
            // id or its events are no longer reachable elsewhere.
            private final Map<PathIdentifier, WeakReference<PathSessionEvents>> entries = new WeakHashMap<>();

            @Override
            public void addToCache(PathIdentifier pathId, PathSessionEvents pathSessionEvents) {
                entries.put(pathId, new WeakReference<>(pathSessionEvents));
            }

            @Override
            public PathSessionEvents getFromCache(PathIdentifier pathId) {
                // A lookup removes the entry, so each cached value is served at most once. A
                // second lookup for the same id is a miss.
                WeakReference<PathSessionEvents> ref = entries.remove(pathId);
                return count(ref != null ? ref.get() : null);
            }

        };
    }

    @Nonnull
    public static SessionPullPathCache createSoft() {
        return new SessionPullPathCache() {

            // Values are soft references, cleared under memory pressure. The keys are still weakly
            // held.
            private final Map<PathIdentifier, SoftReference<PathSessionEvents>> entries = new WeakHashMap<>();

            @Override
            public void addToCache(PathIdentifier pathId, PathSessionEvents pathSessionEvents) {
                entries.put(pathId, new SoftReference<>(pathSessionEvents));
            }

            @Override
            public PathSessionEvents getFromCache(PathIdentifier pathId) {
                SoftReference<PathSessionEvents> ref = entries.remove(pathId);
                return count(ref != null ? ref.get() : null);
            }
        };
    }

    @Nonnull
    public static SessionPullPathCache createHard(final int maxTotalWeight) {
        return new HardCache(maxTotalWeight);
    }

    /**
     * First-in-first-out cache with two stages: when the limit of the first stage is reached, the oldest element is
     * moved to the second stage if the limit of the second stage is not reached, otherwise it is dropped.
     */
    private static final class HardCache extends SessionPullPathCache {

        /**
         * Fraction of the total weight given to the archived entries.
         */
        private static final double archiveFraction = 0.9;

        /**
         * Entries moved out of the recent entries.
         */
        private final LinkedHashMap<PathIdentifier, PathSessionEvents> archivedEntries = new LinkedHashMap<>();

        /**
         * Most recently added entries; the oldest one moves to the archived entries when the limit is exceeded.
         */
        private final LinkedHashMap<PathIdentifier, PathSessionEvents> recentEntries = new LinkedHashMap<>();

        /**
         * Maximum total weight of the recentEntries.
         */
        private final int recentWeightLimit;

        /**
         * Maximum total weight of the archivedEntries.
         */
        private final int archivedWeightLimit;

        private int archivedWeight;
        private int recentWeight;

        private HardCache(final int maxTotalWeight) {
            // Each limit is rounded separately. Example: 500000 gives 450000 for the archive and
            // 50000 for recent entries.
            this.archivedWeightLimit = (int) Math.round(maxTotalWeight * archiveFraction);
            this.recentWeightLimit = (int) Math.round(maxTotalWeight * (1.0 - archiveFraction));
        }

        @Override
        public void addToCache(PathIdentifier pathId, PathSessionEvents pathSessionEvents) {
            int weight = pathSessionEvents.getWeight();
            recentEntries.put(pathId, pathSessionEvents);
            recentWeight += weight;
            // At most one entry moves per add. The recent weight can stay above its limit after a
            // heavy entry, and the entry moved may be the one just added.
            if (recentWeight > recentWeightLimit) {
                // We have to take out something from the recent list. Move to the archive, if possible.
                assert recentEntries.isEmpty() == false; // because recentWeight > 0
                Iterator<Map.Entry<PathIdentifier, PathSessionEvents>> it = recentEntries.entrySet().iterator();
                Map.Entry<PathIdentifier, PathSessionEvents> oldest = it.next();
                PathIdentifier movedId = oldest.getKey();
                PathSessionEvents moved = oldest.getValue();
                it.remove();
                recentWeight -= moved.getWeight();
                // An entry that does not fit into the archive is dropped. The archive never
                // evicts, so only lookups free archive weight.
                if (archivedWeight + moved.getWeight() <= archivedWeightLimit) {
                    archivedWeight += moved.getWeight();
                    archivedEntries.put(movedId, moved);
                }
            }
        }

        @Override
        public PathSessionEvents getFromCache(PathIdentifier pathId) {
            // try on recent first
            PathSessionEvents e = recentEntries.remove(pathId);
            // A hit removes the entry and returns its weight to the budget of its stage.
            if (e != null) {
                recentWeight -= e.getWeight();
                return count(e);
            }
            else {
                // try the archived list
                e = archivedEntries.remove(pathId);
                if (e != null) {
                    archivedWeight -= e.getWeight();
                    return count(e);
                }
                else {
                    return count(null);
                }
            }
        }

    }

    /**
     * Shared by all cache kinds. Every getFromCache shown calls count exactly once.
     */
    private int hitCount;
    private int missCount;

    /**
     * Add a {@link PathSessionEvents} to the cache.
     * 
     * @param pathId
     * @param pathSessionEvents
     */
    public abstract void addToCache(PathIdentifier pathId, PathSessionEvents pathSessionEvents);

    /**
     * Get a {@link PathSessionEvents} from the cache.
     * 
     * @param pathId
     * @return The cached {@link PathSessionEvents} if any, <code>null</code> otherwise.
     */
    @Nullable
    public abstract PathSessionEvents getFromCache(PathIdentifier pathId);

    /**
     * Update the cache statistics and return the provided {@link PathSessionEvents}.
     * 
     * @param pathSessionEvents The path session events to cache (not null if cache-hit)
     * @return the given {@link PathSessionEvents}
     */
    protected PathSessionEvents count(PathSessionEvents pathSessionEvents) {
        // A null, including a cleared soft or weak reference, counts as a miss.
        if (pathSessionEvents != null) {
            ++hitCount;
        }
        else {
            ++missCount;
        }
        return pathSessionEvents;
    }

    /**
     * @return The number of asks that were answered form the cache (cache-hits).
     */
    public int getCacheHits() {
        return hitCount;
    }

    /**
     * @return The number of asks that were NOT answered form the cache (cache-miss).
     */
    public int getCacheMisses() {
        return missCount;
    }

}
