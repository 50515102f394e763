package com.dynatrace.diagnostics.global.transactionsampling.api;

import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.util.collections.GenericWeakHashMap;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The type implements cleanup functionality for records with collected apis.
 * When cleanup functionality is used concurrent reading, writing and iterating is as followed:
 * <ul>
 * <li>{@link #mainEntries} is used by the first read access of {@link #getApis}</li>
 * <li>{@link #entries} is used by write operations</li>
 * <li>{@link #mainEntries} is replaced over time with the current content of {@link #entries}</li>
 * </ul>
 * This is necessary as iteration over the weak hash map may produce bad performance in means of time slices.
 */
public class MethodApiMap {

    /**
     * whether to exclude stuff from {@link java.lang.reflect.Proxy}
     * default: {@code true} (means stuff from Proxy gets excluded)
     */
    private static final DebugFlagUtils.DebugFlag proxyExclusionFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.methodapimap.excludeProxy", true);

    /**
     * Shared sentinel for records without an entry. getMostSignificantApi detects it by identity,
     * so it must never be replaced by an equal array, and callers of getApis must not modify it.
     */
    private static final int[] EMPTY_APIS = {0}; // must not be null!

    /**
     * Number of counted accesses after which mainEntries may be rebuilt from entries.
     */
    private static final int CLEANUP_THRESHOLD = 100000;

    /**
     * The apis array is replaced rather than changed in place, so an array already returned by
     * getApis keeps its contents. Once ruleApplied is true, addApiEntry and addApis leave the
     * entry unchanged.
     */
    private static class ApiEntry {
        volatile int[] apis;
        volatile boolean ruleApplied = false;

        ApiEntry(int[] apis) {
            this.apis = apis;
        }

        @Override
        public String toString() {
            return Arrays.toString(apis);
        }
    }

    /**
     * Contains main entries. In read paths links to {@link #entries} may be updated.
     */
    private volatile GenericWeakHashMap<MethodRecord, ApiEntry> mainEntries = new GenericWeakHashMap<MethodRecord, ApiEntry>();

    /**
     * Contains main entries version when {@link #mainEntries} were updated.
     */
    private final AtomicLong cleanedVersion = new AtomicLong();

    /**
     * Base data used by write related processes.
     */
    private final GenericWeakHashMap<MethodRecord, ApiEntry> entries = new GenericWeakHashMap<MethodRecord, ApiEntry>();

    /**
     * Version - whenever {@link #entries} is updated version is incremented.
     * Is used to detect if {@link #mainEntries} must be updated.
     */
    private final AtomicLong version = new AtomicLong();

    /**
     * Used to decide when {@link #cleanupAfterAccess()} must run.
     * No need for atomic operation as missing update only results in a delay of cleanup.
     */
    private volatile int accessCounter = 0;

    private final int mapId;

    private final int sessionSequenceNumber;

    private final ApiMeasureSubscription subscription;

    private final OpenBitSet allApis = new OpenBitSet(128L);

    /**
     * Lock held by {@link #getApis(MethodRecord)} to access {@link #entries}.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();

    /**
     * can only be set once
     */
    private MethodApiMapListener listener;

    public MethodApiMap() {
        // Session sequence -1 and no subscription, so addSuppressionSubscription does nothing.
        this(0, -1, null);
    }

    public MethodApiMap(final int mapId) {
        this(mapId, -1, null);
    }

    public MethodApiMap(final int mapId, final int sessionSequenceNumber, final ApiMeasureSubscription subscription) {
        this.mapId  = mapId;
        this.sessionSequenceNumber = sessionSequenceNumber;
        this.subscription = subscription;
    }

    public MethodApiMap(final ApiRuleSet ruleSet, final MethodApiMap previousApiMap, final int sessionSequenceNumber, final MethodApiMapListener listener) {
        // The successor map takes the previous id plus one and shares the previous subscription.
        this(previousApiMap.mapId + 1, sessionSequenceNumber, previousApiMap.subscription);

        // Must run before copyFrom, because copyFrom notifies the listener for every copied
        // record.
        setMethodApiMapListener(listener);
        copyFrom(ruleSet, previousApiMap);
    }

    public int size() {
        readLock.lock();
        try {
            return entries.size();
        } finally {
            readLock.unlock();
        }
    }

    public int getId() {
        return mapId;
    }

    public int getSessionSequenceNumber() {
        return sessionSequenceNumber;
    }

    /**
     * Counts accesses. After more than CLEANUP_THRESHOLD accesses it rebuilds the lock-free
     * mainEntries snapshot from entries. The counter is reset whether or not a rebuild happened.
     */
    private void cleanupAfterAccess() {
        accessCounter++;
        if (CLEANUP_THRESHOLD < accessCounter) {
            if (!version.equals(cleanedVersion)) { // predict minActivity by looking at version
                writeLock.lock();
                try {
                    // Checked again under the write lock because another thread may have rebuilt
                    // the snapshot in the meantime.
                    if (CLEANUP_THRESHOLD < accessCounter) {
                        if (!version.equals(cleanedVersion)) { // version may have changed other writes occurred
                            // Entries whose keys were collected are dropped first, so the new map
                            // is sized from the surviving entries only.
                            entries.cleanupEntries();
                            // perform copy
                            @SuppressWarnings("UnnecessaryLocalVariable") final int newFill = (int) (entries.size() * 1.25);
                            final GenericWeakHashMap<MethodRecord, ApiEntry> newMap = new GenericWeakHashMap<MethodRecord, ApiEntry>(newFill);

                            for (Map.Entry<MethodRecord, ApiEntry> mapEntry : entries.entrySet()) {
                                newMap.put(mapEntry.getKey(), mapEntry.getValue());
                            }

                            // The new map is filled completely before it is published. Writes only
                            // ever go to entries, never to the published snapshot.
                            mainEntries = newMap;
                            cleanedVersion.set(version.get());
                        }
                    }
                } finally {
                    writeLock.unlock();
                }
            }
            accessCounter = 0;
        }
    }

    /**
     * Looks in the snapshot first without locking. Records added since the last rebuild are found
     * only in entries. Returns the stored array itself, or EMPTY_APIS if the record is unknown.
     * Only the fallback path counts towards cleanup.
     */
    public int[] getApis(final MethodRecord record) {
        ApiEntry e;

        // main entries access (w/o global locking)
        e = mainEntries.get(record);
        if (e != null) {
            return e.apis;
        }

        // main entries access not returned yet --> getting entry from "auxiliary" entry map required
        readLock.lock();
        try {
            e = entries.get(record);
            if (e == null) {
                return EMPTY_APIS;
            }
            return e.apis;
        } finally {
            readLock.unlock();
            // Runs after the read lock is released, because a ReentrantReadWriteLock cannot
            // upgrade a held read lock to the write lock.
            cleanupAfterAccess();
        }
    }

    public APIDescriptor getMostSignificantApi(final MethodRecord record) {
        final int[] mra = getApis(record);
        // Identity check against the sentinel. An empty stored array would not match it.
        if (mra == EMPTY_APIS) {
            return APICenter.DEFAULT_API;
        }
        return selectMostSignificantFromIds(mra);
    }

    /**
     * Selects the most significant (custom) API from the provided api ids.
     * The last custom API in the array has highest priority.
     * If no custom API is present, the first non-generated API wins.
     *
     * @param ids the api ids to choose from
     *
     * @return APIDescriptor
     */
    private static APIDescriptor selectMostSignificantFromIds(final int[] ids) {
        // Scans from the end, so the last custom id wins. Otherwise the first non-generated id
        // seen wins. For example, [A, G] with only G generated gives A; if all ids are generated,
        // ids[0] is returned.
        APIDescriptor ret = APICenter.DEFAULT_API;
        assert ids != null;
        for (int i = ids.length - 1; i >= 0; i--) {
            final APIDescriptor api = APICenter.getAPI(ids[i]);
            if (api.isCustomApi()) {
                return api;
            }

            if (ret == APICenter.DEFAULT_API || ret.isGeneratedApi()) {
                ret = api;
            }
        }
        return ret;
    }

    /**
     * Selects the most significant (custom) API from the provided {@code APIDescriptor}[].
     * The first custom API in the array (which is != null) has highest priority.
     * If no custom API is present, the first non-generated API wins.
     *
     * @param apis the descriptors to choose from; {@code null} elements are skipped
     *
     * @return APIDescriptor
     */
    public static APIDescriptor selectMostSignificantApi(final APIDescriptor[] apis) {
        // Scans forward. Returns DEFAULT_API when the array is empty or holds only nulls.
        APIDescriptor ret = APICenter.DEFAULT_API;
        assert apis != null;
        for (int i = 0; i < apis.length; i++) {
            final APIDescriptor api = apis[i];
            if (api != null) {
                if (api.isCustomApi()) {
                    return api;
                }

                if (ret == APICenter.DEFAULT_API || ret.isGeneratedApi()) {
                    ret = api;
                }
            }
        }
        return ret;
    }

    /**
     * adds a single api to the record associated with this map
     *
     * @param record the method record
     * @param api the api id to register
     */
    public void registerApi(final MethodRecord record, final int api) {
        if (record == null) {
            return;
        }

        // pure read access
        if (mainEntries.get(record) != null) {
            return;
        }

        readLock.lock();
        try {
            if (entries.get(record) != null) {
                return;
            }
        } finally {
            readLock.unlock();
        }

        // entry might need to be replaced...
        addApiEntry(record, api, false, true); // no rules applied (synt. api)
    }

    /**
     * Does nothing once the rules have been evaluated for the record. An unknown record gets
     * [synApi, custom id] when a rule matches, or [synApi] marked as applied when none does. A
     * known entry gets the custom id appended only when a rule matches.
     */
    public void registerAndApplyCustomApiRules(final MethodRecord record, final int synApi, final List<APIRule> customRules) {
        if (record == null) {
            return;
        }

        // pure read access
        ApiEntry entry = mainEntries.get(record);
        if (entry != null && entry.ruleApplied) {
            return;
        }

        readLock.lock();
        try {
            entry = entries.get(record);
            if (entry != null && entry.ruleApplied) {
                return;
            }
        } finally {
            readLock.unlock();
            cleanupAfterAccess();
        }

        // entry might need to be replaced...
        final APIRule rule = findMatchingRule(customRules, record);

        if (entry == null) {
            if (rule != null) {
                addApis(record, new int[]{synApi, APICenter.createCustomAPIDescriptor(rule)});
            } else {
                addApiEntry(record, synApi, true, true); // no rules applied
            }
        } else {
            if (rule != null) {
                assert entry.apis[0] == synApi : "apis differ. current: '" + APICenter.getAPI(entry.apis[0]) + "' (" + entry.apis[0] + ") / new: '" + APICenter.getAPI(synApi) + "' (" + synApi + ")";
                applyRule(record, rule);
            }
        }
    }

    private void addSuppressionSubscription(final APIDescriptor desc) {
        // Only APIs that disallow suppression are subscribed, keyed by this map's session sequence
        // number.
        if (subscription != null && !desc.allowsAPISuppression()) {
            subscription.addSubscription(sessionSequenceNumber, desc.getApi());
        }
    }

    /**
     * Appends api unless it is already present or the entry has ruleApplied set; in those cases
     * the version is not bumped and nothing is notified. Notifications run after the write lock is
     * released.
     */
    private void addApiEntry(final MethodRecord record, final int api, final boolean applied, final boolean addSubscription) {
        assert record != null;

        // Excluded records never get an entry, so getApis returns EMPTY_APIS for them.
        if (isExcluded(record)) {
            return;
        }

        ApiEntry entry = null;
        writeLock.lock();
        try {
            entry = entries.get(record);
            if (entry != null) {
                if (entry.ruleApplied) {
                    return;
                }
                // check apis...
                assert entry.apis != null;
                for (final int a : entry.apis) {
                    if (a == api) {
                        return;
                    }
                }
                // Copies instead of growing in place, so arrays handed out earlier stay intact.
                // For example, [3, 7] plus 9 gives a new array [3, 7, 9].
                final int[] tmp = Arrays.copyOf(entry.apis, entry.apis.length + 1);
                tmp[tmp.length - 1] = api;
                entry.apis = tmp;
            } else {
                entry = new ApiEntry(new int[]{api});
                entries.put(record, entry);
            }
            // Every change bumps the version, so the next cleanup publishes it.
            version.incrementAndGet();
            entry.ruleApplied = applied;
            allApis.set(api);
        } finally {
            writeLock.unlock();
        }
        assert entry != null;

        if (addSubscription) {
            addSuppressionSubscription(APICenter.getAPI(api));
            notifyApisRegistered(record, entry.apis);
        }
    }

    /**
     * Replaces the whole id array instead of merging, unless rules were already applied. Always
     * leaves the entry marked as applied.
     */
    private void addApis(final MethodRecord record, final int[] api) {
        assert record != null;

        if (isExcluded(record)) {
            return;
        }

        ApiEntry entry = null;
        writeLock.lock();
        try {
            entry = entries.get(record);
            if (entry == null) {
                entry = new ApiEntry(api);
                entries.put(record, entry);
            } else {
                if (entry.ruleApplied) {
                    return;
                } else {
                    entry.apis = api;
                }
            }
            version.incrementAndGet();
            entry.ruleApplied = true;
            for (final int a : api) {
                allApis.set(a);
            }
        } finally {
            writeLock.unlock();
        }
        assert entry != null;

        for (final int a : api) {
            addSuppressionSubscription(APICenter.getAPI(a));
        }
        notifyApisRegistered(record, entry.apis);
    }

    public OpenBitSet getAllApis() {
        readLock.lock(); // need read lock to access allApis
        try {
            // A clone lets callers use the set without holding the lock.
            return allApis.clone();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Exclusion applies only while the flag is set and only to records of tech type 1.
     */
    private boolean isExcluded(final MethodRecord record) {
        if (!proxyExclusionFlag.getValue())
            return false;

        if (record.getTechType() != 1)
            return false;

        final String className = record.getClassName();

        if (ClassInheritance.isJavaProxy(className))
            return true;
        if (className.startsWith("sun.reflect.GeneratedMethodAccessor"))
            return true;

        // not matching any exclusion rule... include!
        return false;
    }

    /**
     * Unconditionally replaces any existing entry, which also resets ruleApplied to false. Nothing
     * is notified or subscribed.
     */
    public void putApis(final MethodRecord record, final int[] newApis) {
        if (isExcluded(record)) {
            return;
        }

        writeLock.lock();
        try {
            entries.put(record, new ApiEntry(newApis));
            version.incrementAndGet();
        } finally {
            writeLock.unlock();
        }
    }

    public Collection<MethodRecord> getMethodsCopy() {
        readLock.lock();
        try {
            return entries.keySet();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Holds the source map's read lock for the whole copy. Locks of this map are separate objects,
     * so taking its write lock inside is not an upgrade. Custom APIs are not copied; they are
     * derived again from ruleSet.
     */
    private void copyFrom(final ApiRuleSet ruleSet, final MethodApiMap from) {
        if (from == null) {
            return;
        }

        from.readLock.lock();
        try {
            ApiEntry fromApiEntry;
            for (final MethodRecord record : from.entries.keySet()) {
                if (record == null) {
                    continue;
                }

                // The key may be collected between keySet and get, so the entry can be null.
                fromApiEntry = from.entries.get(record);

                // copy all non-custom apis
                if (fromApiEntry != null) {
                    for (final int api : fromApiEntry.apis) {
                        if (!APICenter.getAPI(api).isCustomApi()) {
                            addApiEntry(record, api, false, false);
                        }
                    }
                }

                // When a rule matches, addApiEntry has already notified. Otherwise the listener
                // gets the previous entry's ids here, so every copied record is reported once.
                if (!applyCustomApiRules(ruleSet.getApiRules(record.getTechType()), record)) {
                    if (fromApiEntry != null) {
                        notifyApisRegistered(record, fromApiEntry.apis);
                    }
                }
            }
        } finally {
            from.readLock.unlock();
        }
    }

    /**
     * Matches the given map against the given rules and if necessary creates an APIDescriptor
     * representing and registers it.
     *
     * @param apiRules The custom rules, created for the given method record technology type
     * @param mr       The method record to match against
     * @return {@code true} when a rule matched, if {@code false} no synthetic api was defined
     */
    public final boolean applyCustomApiRules(final List<APIRule> apiRules,
                                             final MethodRecord mr) {
        // A null rule list marks nothing, so the rules are evaluated again on the next call.
        if (apiRules == null)
            return false;

        ApiEntry entry = mainEntries.get(mr);
        if (entry != null && entry.ruleApplied) {
            return false;
        }

        readLock.lock();
        try {
            entry = entries.get(mr);
            if (entry != null && entry.ruleApplied) {
                return false;
            }
        } finally {
            readLock.unlock();
            cleanupAfterAccess();
        }

        final APIRule matchedRule = findMatchingRule(apiRules, mr);
        applyRule(mr, matchedRule);
        return matchedRule != null;
    }

    private void applyRule(final MethodRecord mr, final APIRule matchedRule) {
        if (matchedRule != null) {
            addApiEntry(mr, APICenter.createCustomAPIDescriptor(matchedRule), true, true);
        } else {
            // Without an entry nothing is marked, so the record is matched again next time.
            markRuleApplied(mr);
        }
    }

    private APIRule findMatchingRule(List<APIRule> apiRules, MethodRecord mr) {
        if (apiRules == null)
            return null;

        APIRule matchedRule = null;

        final int apiRulesSize = apiRules.size();
        if (apiRulesSize > 0) {
            final String className = mr.getClassName();
            // Keeps the trailing dot: "a.b.C" gives "a.b.". A name without a dot gives "".
            final String packageName = className.substring(0, className.lastIndexOf(".") + 1);
            // The first matching rule wins, so the list order is the priority.
            for (int i = 0; i < apiRulesSize; i++) {
                final APIRule rule = apiRules.get(i);
                if (rule.matches(className, packageName)) {
                    matchedRule = rule;
                    break;
                }
            }
        }
        
        return matchedRule;
    }

    private void markRuleApplied(final MethodRecord mr) {
        ApiEntry entry;
        writeLock.lock();
        try {
            entry = entries.get(mr);
            if (entry != null) {
                entry.ruleApplied = true;
            }
        } finally {
            writeLock.unlock();
        }
    }

    public final void setMethodApiMapListener(final MethodApiMapListener listener) {
        // Checked only when assertions are enabled.
        assert this.listener == null;
        this.listener = listener;
    }

    private void notifyApisRegistered(final MethodRecord mr, final int[] apis) {
        if (listener != null) {
            listener.apisRegistered(this, mr, apis);
        }
    }

    public long getMapVersion() {
        // This is the version of the last published snapshot, not the current write version.
        return cleanedVersion.get();
    }

    public int getAccessCounter() {
        return accessCounter;
    }

}
