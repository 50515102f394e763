package com.dynatrace.diagnostics.global.transactionsampling.api;

import com.dynatrace.diagnostics.util.modern.WeakCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class handles the APIs that are created during ruleset evaluation. Each API
 * instance gets a unique id, which is the index in the apiTable of this class. Every
 * API detector should request its APIDescriptor from the APICenter.
 *
 */
public final class APICenter {

    /**
     * Interns descriptors by equality so that equal descriptors share one table slot and one
     * index.
     */
    private static class APIDescriptorCacheImpl extends WeakCache<APIDescriptor> implements APIDescriptorCache {
        APIDescriptorCacheImpl(int initialSize) {
            super(new ConcurrentHashMap<>(initialSize));
        }

        @Override
        public APIDescriptor cache(APIDescriptor newDescriptor) {
            return super.add(newDescriptor);
        }
    }
    /**
     * Index to retrieve the "unknown" api.
     */
    public static final int UNKNOWN_API_INDEX = 0;

    /**
     * The default {@link APIDescriptor} if no other descriptor is found/applicable.
     */
    public static final APIDescriptor DEFAULT_API = new APIDescriptor("-", true, true);

    /** The placeholder api string used in call tree nodes. */
	public static final String API_PLACEHOLDER = "<api unknown>";


    /** The currently active api descriptors. */
    private static APIDescriptor[] apiTable = new APIDescriptor[512];

    private static final APIDescriptorCache descriptorCache = new APIDescriptorCacheImpl(512);

    /** The # of currently active api objects. */
    private static volatile int apiCount = 0;

    private final static Object lock = new Object();


    static {
        // Slot 0 always holds DEFAULT_API, so UNKNOWN_API_INDEX resolves to it and the first
        // registered descriptor gets index 1.
        apiTable[apiCount++] = DEFAULT_API;
    }


    /** Creates a new API Descriptor and returns its index. */
    public static int createAPIDescriptor(APIRule rule) {
        return rule == null ? UNKNOWN_API_INDEX : registerDescriptor(new APIDescriptor(rule.getApi(), rule.isSuppressionAllowed(), false));
    }

    /** Creates a new API Descriptor and returns its index. */
    public static int createCustomAPIDescriptor(APIRule rule) {
        return rule == null ? UNKNOWN_API_INDEX : registerDescriptor(new APIDescriptor(rule.getApi(), rule.isSuppressionAllowed(), false, true));
    }

    /** Creates a new API Descriptor and returns its index. */
    public static int createAPIDescriptor(final String api, final boolean suppressionAllowed) {
        return registerDescriptor(new APIDescriptor(api, suppressionAllowed, true));
    }

    /** Creates a new API Descriptor and returns its index. */
    public static int createAPIDescriptor(final String api, final boolean suppressionAllowed, final boolean legacy) {
        return registerDescriptor(new APIDescriptor(api, suppressionAllowed, legacy));
    }

    public static int createAPIDescriptor(final String api, final boolean suppressionAllowed, final boolean legacy, final boolean custom) {
        return registerDescriptor(new APIDescriptor(api, suppressionAllowed, legacy, custom));

    }

    public static int createAPIDescriptor(APIDescriptor descriptor) {
        return descriptor == null ? UNKNOWN_API_INDEX : registerDescriptor(descriptor);
    }

    /** private helper method */
    private static int registerDescriptor(APIDescriptor newDescriptor) {
        if (newDescriptor != null) {
            // Lock-free lookup first. The same lookup is repeated under the lock so two threads
            // registering equal descriptors end up with the same index.
            APIDescriptor found = descriptorCache.get(newDescriptor);
            if (found != null)
                return found.getApiIndex();

            synchronized (lock) {
                found = descriptorCache.get(newDescriptor);
                if (found != null)
                    return found.getApiIndex();

                int idx = apiCount;
                // Grows by doubling (512 -> 1024 -> 2048). Entries keep their positions, so
                // indices handed out earlier stay valid.
                if (idx >= apiTable.length) {
                    APIDescriptor[] acopy = new APIDescriptor[(apiTable.length * 2)];
                    System.arraycopy(apiTable, 0, acopy, 0, apiTable.length);
                    apiTable = acopy;
                }
                // The slot is filled and the count raised before the descriptor is put into the
                // cache, so an index found through the cache is always below apiCount.
                apiTable[idx] = newDescriptor;
                ++apiCount;
                newDescriptor.setApiIndex(idx);

                APIDescriptor cachedDescriptor = descriptorCache.cache(newDescriptor);
                // Holds because the second lookup above ran under the same lock.
                assert cachedDescriptor == newDescriptor; // cause we locked
                return idx;
            }
        }
        return UNKNOWN_API_INDEX;
    }

    /**
     * Returns the API responsible for the attachedTo value.
     *
     * @param id An APIDescriptor id (aka index in the apiTable).
     */
    public static APIDescriptor getAPI(final int id) {
        APIDescriptor descriptor;
        // Index 0, negative ids and ids not yet registered all resolve to DEFAULT_API.
        if (id <= 0 || id >= apiCount) {
            descriptor = DEFAULT_API;
        } else {
            descriptor = apiTable[id];

            assert descriptor != null : "api at idx " + id + " not found";
            assert descriptor.getApiIndex() == id;
        }

        return descriptor;
    }


    /**
     * Linear scan in index order, including the default "-" at slot 0. The first equal name wins;
     * returns null if none matches.
     */
    public static APIDescriptor findApi(String apiName) {
        synchronized (lock) {
            for (int i = 0; i < apiCount; ++i) {
                if (apiTable[i].getApi().equals(apiName))
                    return apiTable[i];
            }
            return null;
        }
    }

    public static List<APIDescriptor> getAllApis() {
        synchronized (lock) {
            ArrayList<APIDescriptor> apis = new ArrayList<APIDescriptor>(apiTable.length);
            for (int i = 0; i < apiCount; ++i) {
                apis.add(apiTable[i]);
            }
            return apis;
        }
    }

    /**
     * Keeps slot 0 (DEFAULT_API). Later registrations overwrite old slots from index 1 on.
     * Descriptors registered before keep the index set on them.
     */
    public static void clear() {
        synchronized (lock) {
            apiCount = 1;

            descriptorCache.clear();
        }
    }
}
