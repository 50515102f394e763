/*
 * Keeps incidents in memory in two bounded stores: pending records in a least-recently-inserted
 * cache keyed by IncidentKey, and closed records in a ring buffer. create adds a record to the
 * pending cache, and close moves it into the closed buffer with an end time. A record pushed out
 * of the full cache is parked in lastEvictedRecord; the next create finishes it and reports it to
 * the closure listeners. Changes go to consumer queues made by createQueue and read by
 * getQueueChanges. recordLock guards both stores and the queues map is its own lock, taken inside
 * recordLock in setIncidentState, so code holding the queues lock must not then take recordLock.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.common.DoubleBufferedRecordQueue;
import com.dynatrace.diagnostics.core.common.QueueId;
import com.dynatrace.diagnostics.core.common.QueueState;
import com.dynatrace.diagnostics.core.common.RecordQueueInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.incidents.descriptors.HostIncidentRecordDescriptor;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.infrastructure.InfrastructureSystemProfileProvider;
import com.dynatrace.diagnostics.sdk.communication.NotCancelable;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.HostIncidentUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Cache;
import com.dynatrace.diagnostics.util.modern.CacheListener;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.RingBuffer;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IncidentCenter extends AbstractIncidentCenter implements IncidentCenterInterface {

    /**
     * Creates an incident center with the configured limits.
     */
    public IncidentCenter(final InfrastructureSystemProfileProvider hostSystemProfileProvider) {
        // Uses the limits read from system properties when the class loads; with no properties set
        // they are 1000 paths per incident, 2000 closed incidents and 10000 pending incidents.
        this(hostSystemProfileProvider, configuredMaxPaths, configuredMaxClosedIncidents, configuredMaxPendingIncidents);
    }
    
    /**
     * Creates an incident center with the given limits.
     */
    IncidentCenter(final InfrastructureSystemProfileProvider hostSystemProfileProvider, 
                        final int maxPathsPerIncident, 
                        final int maxClosedIncidents, 
                        final int maxPendingIncidents) {
        // The timestamp provider supplies the end time given to evicted records in
        // notifyClosureListeners.
        super(hostSystemProfileProvider, new DefaultTimestampProvider());
        this.maxPathsPerIncident = maxPathsPerIncident;
        // Closed records are held in a buffer sized to maxClosedIncidents.
        this.closedRecords = new RingBuffer<>(maxClosedIncidents);
        // Pending records are held in a cache sized to maxPendingIncidents; its removal listener
        // feeds lastEvictedRecord.
        this.pendingRecords = newPendingCache(maxPendingIncidents);
    }
    
    /**
     * Builds the pending store. When the cache reports a removed entry, the listener does not
     * close it; it only stores the record for create to finish outside the cache call.
     */
    private Map<IncidentKey, IncidentRecord> newPendingCache(final int capacity) {
        return Cache.<IncidentKey, IncidentRecord>newLeastRecentlyInsertedCache(capacity, 
            new CacheListener<IncidentKey, IncidentRecord>() {
                @Override
                public void onElementRemove(IncidentKey key, IncidentRecord record) {
                    // Skips removals that report no key or no record.
                    if (key == null || record == null) {
                        return;
                    }
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.finest(record.stringify() + " removed from cache");
                    }
                    // Only one record can wait here; a later removal overwrites one that create
                    // has not yet picked up.
                    lastEvictedRecord = record;
                }
        });
    }
    
    // record evicted from the pending cache; it is closed and reported to the closure listeners on the next create
    private volatile IncidentRecord lastEvictedRecord = null;
    
    /**
     * Finishes an evicted record at the current time, which sets its end time, adds it to the
     * closed buffer and pushes it to all queues. Then only listeners that implement
     * IncidentCenterClosureListener are told, each with a one-element collection. A null record
     * does nothing.
     */
    private void notifyClosureListeners(IncidentRecord record) {
        if (record != null) {
            finishRecord(record, getTimeStampProvider().getCurrentTimestamp());
            // Iterates the current listener snapshot without listenersLock;
            // addIncidentCenterListener swaps in a new collection rather than changing the one
            // being read.
            for (IncidentCenterListener listener : listeners) {
                if (listener instanceof IncidentCenterClosureListener) {
                    IncidentCenterClosureListener l = (IncidentCenterClosureListener)listener;
                    l.notifyInternalClosed(Collections.singleton(record));
                }
            }
        }
    }
    
    /**
     * Callbacks run on the thread that calls create, setIncidentState or delete, after recordLock
     * has been released.
     */
    public interface IncidentCenterListener {

        /**
         * Notifies the listener that the state of some incidents has changed.
         *
         * @param records    the records which state has changed
         * @param changedTo  the new state of the changed records
         */
        void notifyStateChanged(Map<IncidentRecord, IncidentState> records, IncidentState changedTo);

        /**
         * Notifies the listener that some incidents have been deleted.
         *
         * @param incidents  incidents which have been deleted
         */
        void notifyDeleted(Collection<IncidentRecord> incidents);

    }
    
    /**
     * internal listener for notifications about automatic incident closure (triggered for example by their removal
     * from the bounded cache of pending incidents) 
     */
    public interface IncidentCenterClosureListener extends IncidentCenterListener {

        /**
         * This class calls it once for each evicted pending record, passing a one-element
         * collection, after the record has been closed.
         */
        void notifyInternalClosed(Collection<IncidentRecord> incidents);
    }

    private final static Logger logger = Logger.getLogger(IncidentCenter.class.getName());
    
    /**
     * Name of the system property that caps execution paths per pending incident.
     */
    private final static String maxNrOfPathsProperty = "com.dynatrace.diagnostics.incidents.maxNrOfPaths";
    /**
     * Name of the system property that sizes the closed-record buffer.
     */
    private final static String maxNrClosedIncidentsProperty = "com.dynatrace.diagnostics.incidents.maxNrClosedIncidents";
    /**
     * Name of the system property that sizes the pending-record cache.
     */
    private final static String maxNrPendingIncidentsProperty = "com.dynatrace.diagnostics.incidents.maxNrPendingIncidents";

    /**
     * When set, create and close log each incident at INFO level; it is off unless configured.
     */
    private final static DebugFlag debugIncidentsFlag = DebugFlagUtils.getBooleanFlag(
            "com.dynatrace.diagnostics.debugIncidents",
            false);
    /**
     * When set, the record getters log records dropped as duplicates while merging; it is on
     * unless configured.
     */
    private final static DebugFlag debugIncidentDuplicatesFlag = DebugFlagUtils.getBooleanFlag(
            "com.dynatrace.diagnostics.debugIncidentDuplicates",
            true);
    
    private final static int defaultMaxPaths = 1000;
    private final static int defaultMaxClosedIncidents = 2000;
    private final static int defaultMaxPendingIncidents = 10000;
    
    /**
     * Read once during class initialization, so changing the property later does not affect
     * centers built by the public constructor.
     */
    private final static int configuredMaxPaths = readIntProperty(maxNrOfPathsProperty, defaultMaxPaths);
    private final static int configuredMaxClosedIncidents = readIntProperty(maxNrClosedIncidentsProperty, defaultMaxClosedIncidents);
    private final static int configuredMaxPendingIncidents = readIntProperty(maxNrPendingIncidentsProperty, defaultMaxPendingIncidents);
    
    /**
     * Reads the system property and converts it into integer.
     * @param prop name of the system property
     * @return property value; if property is null, empty or not properly formatted integer,
     * <code>defaultValue</code> is returned  
     */
    private static int readIntProperty(String prop, int defaultValue) {
        // Integer.getInteger returns defaultValue when the property is absent or not a decimal
        // integer. A parsed value is used as it is, including zero or negative numbers.
        try {
            return Integer.getInteger(prop, defaultValue);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }
    
    /**
     * Guarded by recordLock; may hold null slots, which every loop over it skips.
     */
    private final RingBuffer<IncidentRecord> closedRecords;
    /**
     * Guarded by recordLock; holds at most one record per key.
     */
    private final Map<IncidentKey, IncidentRecord> pendingRecords;
    /**
     * Upper bound checked before adding a path in addPathIdentifierToPendingIncident.
     */
    private final int maxPathsPerIncident;
    
    
    /**
     * Maps each consumer's id to its queue. Every read and write of the map synchronizes on the
     * map itself, and pushToQueues relies on its callers holding that lock.
     */
    private final Map<QueueId, RecordQueueInterface<IncidentRecord>> queues = new HashMap<QueueId, RecordQueueInterface<IncidentRecord>>();
    /**
     * Single lock for both pendingRecords and closedRecords, so a record moves between them
     * atomically.
     */
    private final Object recordLock = new Object();
    
    /**
     * Copy-on-write reference: it is replaced under listenersLock with a new unmodifiable
     * collection and read elsewhere without locking.
     */
    private Collection<IncidentCenterListener> listeners = new ArrayList<IncidentCenterListener>();
    private final Object listenersLock = new Object();

    
    /**
     * Next queue id, increased under the queues lock; ids start at 0.
     */
    private int nextQueueId;
    
    /**
     * Counts only records that create newly inserted; returning an existing pending record does
     * not count.
     */
    private final AtomicLong createIncidentCount = new AtomicLong(0);

    @Override
    public final void addIncidentCenterListener(final IncidentCenterListener listener) {
        // A listener that is already registered, by equals, leaves the collection unchanged.
        synchronized (listenersLock) {
            final Collection<IncidentCenterListener> newListeners = listeners.contains(listener) 
                    ? null
                    : new ArrayList<IncidentCenterListener>(listeners);    // avoids locks while notifying listeners
            if (newListeners != null) {
                newListeners.add(listener);
                listeners = Collections.unmodifiableCollection(newListeners);
            }
        }
    }
    
    /**
     * Looks for an incident record either in all pending or all closed records. The lookup element is
     * an incident key which gets directly looked up for pending records. 
     * 
     * <p><b>Synchronization:</b> Both pending records and closed records are locked. Therefore do not call from a locked area.</p>  
     * @param key 
     * @return incident record if it is present in memory ({@code null} otherwise) 
     */
    private IncidentRecord findRecord(IncidentKey key) {
        // Looks up the key directly in the pending cache first. If it is not found there, it scans
        // the closed buffer and returns the first record whose key is equal. It returns null if
        // neither store has the key.
        IncidentRecord result = null;
        synchronized (recordLock) {
            result = pendingRecords.get(key);
            
            if (result == null) {
                for (IncidentRecord rec : closedRecords) {
                    if (rec != null) {
                        if (rec.getKey().equals(key)) {
                            result = rec;    
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    @Override
    public void synchronizeIncidentRecordWithRepo(IncidentKey key) {
        // Pushes the record as it stands to every queue; an unknown key does nothing.
        IncidentRecord r = findRecord(key);
        if (r != null) {
            synchronized (queues) {
                pushToQueues(r);
            }
        }
    }
    
    @Override
    public void updateIncidentMessage(IncidentKey key, String message, boolean asynchron) {
        IncidentRecord r = findRecord(key);
        if (r != null) {
            // Changes the message on a pending or closed record outside recordLock; queues only
            // see the change when asynchron is true.
            r.setMessage(message);
            if (asynchron) {
                synchronized (queues) {
                    pushToQueues(r);
                }
            }
        }
    }

    /**
     * Updates the measurement identified uniquely by <code>mri</code> with its <code>value</code>.
     * If no incident record with given <code>key</code> was found, the measurement is not updated.<br>
     * Previous measurement is replaced.
     * 
     * @param key incident identifier
     * @param mri measure ref id
     * @param value
     * @see IncidentRecord#putMeasurement(MeasureReferenceInterface, double)
     */
    @Override
    public void updateMeasurement(IncidentKey key, MeasureReferenceInterface<?> mri, double value) {
        IncidentRecord r = findRecord(key);
        if (r != null) {
            // The measurement is not pushed to queues; consumers see it only when the record is
            // next pushed or read.
            r.putMeasurement(mri, value);
        }
    }
    
    @Override
    public void updateIncidentSession(IncidentKey key, SessionReference sessionRef) {
        IncidentRecord r = findRecord(key);
        if (r == null) {
            // Unlike the other update methods, a missing key is logged as a warning here.
            logger.warning("Unable to find incident for key " + key.getUuid() + ", system " + key.getSystemId()
                    + ". Session Reference for this incident cannot be set.");
            return;
        }
        r.setRecordedSessionReference(sessionRef);
        synchronized (queues) {
            pushToQueues(r);
        }
    }
    
    @Override
    public IncidentRecord create(final IncidentKey key, 
                                final IncidentRecordDescriptor descriptor, 
                                final long startTime) {
        return create(key, descriptor, startTime, true);
    }
    
    @Override
    public IncidentRecord create(final IncidentKey key, 
                                final IncidentRecordDescriptor descriptor, 
                                final long startTime,
                                final boolean isAsynchron) {
        IncidentRecord r = null;
        IncidentRecord evicted = null;
        synchronized (recordLock) {
            // An existing pending record is returned unchanged. Its descriptor and startTime are
            // ignored, the counter is not increased, and neither queues nor listeners are
            // notified.
            r = pendingRecords.get(key);
            if (r != null) {
                if (debugIncidentsFlag.getValue()) {
                    final String id = ruleKeyIdOf(r);
                    logger.info(String.format("Incident '%s [%s]' (UUID: %s) is already pending, no need to create it; start time: %s",
                        id, key.getSystemId(), key.getUuid(), startTime));
                }
                // do nothing, the incident is already pending
                return r;
            }

            final boolean isHostIncident = descriptor instanceof HostIncidentRecordDescriptor;
            // The host flag depends only on the descriptor's runtime type.
            r = new IncidentRecord(key, descriptor, isHostIncident);
            r.setStartTime(startTime);
            
            // Informational incidents start out Confirmed; all other severities keep
            // IncidentRecord's initial state.
            if (ClientServerConstants.Severity.informational == descriptor.getSeverity()) {
                r.setIncidentState(IncidentState.Confirmed);
            }
            
            // If this put pushes the oldest entry out of a full cache, the listener stores it in
            // lastEvictedRecord; it is taken and cleared under the same lock so that no other
            // create can claim it.
            pendingRecords.put(key, r);
            evicted = lastEvictedRecord;
            lastEvictedRecord = null;
            
            createIncidentCount.incrementAndGet();
        }
        
        // close the record evicted from the pending cache and report it to the closure listeners
        notifyClosureListeners(evicted);        
        
        // With isAsynchron false, queue consumers do not see the new record until it is pushed
        // later.
        if (isAsynchron) {
            synchronized (queues) {
                pushToQueues(r);
            }
        }

        final Map<IncidentRecord, IncidentState> changedMap = new HashMap<IncidentRecord, IncidentState>(1);
        // The old state is passed as null because a new record had no earlier state.
        changedMap.put(r, null);        // old state ignored right now
        
        // Every listener, closure listeners included, receives the new record with its current
        // state.
        for (IncidentCenterListener l : listeners) {
            l.notifyStateChanged(changedMap, r.getIncidentState());
        }
        
        if (debugIncidentsFlag.getValue()) {
            final String id = ruleKeyIdOf(r);
            logger.info(String.format("Created incident '%s [%s]' (UUID: %s); start time: %s",
                id, key.getSystemId(), key.getUuid(), startTime));
        }
        
        return r;
    }
    
    /**
     * Finishes the given <code>record</code> at <code>endTime</code>.
     * 
     * @param r {@link IncidentRecord}
     * @param endTime 
     */
    private void finishRecord(final IncidentRecord r, final long endTime) {
        // A null record stores nothing, and pushToQueues below ignores it too.
        synchronized (recordLock) {
            if (r != null) {
                r.setEndTime(endTime);
                closedRecords.put(r);
            }
        }
        
        synchronized (queues) {
            pushToQueues(r);
        }
    }
        
    private void closeIncident(final IncidentKey key, final long endTime, final boolean isAsynchron) {
        IncidentRecord r = null;
        
        synchronized (recordLock) {
            // Only a pending record can be closed. It gets its end time, joins the closed buffer
            // and leaves the cache, all under one lock. For an unknown key, r stays null and
            // nothing is pushed.
            if (pendingRecords.containsKey(key)) {
                r = pendingRecords.get(key);
                r.setEndTime(endTime);
                closedRecords.put(r);
                pendingRecords.remove(key);
                if (debugIncidentsFlag.getValue()) {
                    final String id = ruleKeyIdOf(r);
                    logger.info(String.format("Closed incident '%s [%s]' (UUID: %s); end time: %s",
                        id, key.getSystemId(), key.getUuid(), endTime));
                }
            } else {
                if (debugIncidentsFlag.getValue()) {
                    logger.info(String.format("Cannot close incident with UUID '%s' [%s], because it is not pending; end time: %s",
                        key.getUuid(), key.getSystemId(), endTime));
                }
            }
        }
        
        // With isAsynchron false, queues keep seeing the record as it was last pushed.
        if (isAsynchron) {
            synchronized (queues) {
                pushToQueues(r);
            }
        }
    }

    /**
     * Returns current RuleKeyId of incident record.
     * @param ir  incident record to retrieve id from
     * @return  id (nullable)
     */
    private static String ruleKeyIdOf(final IncidentRecord ir) {
        // Falls back to "<unknown>" when the record or its rule reference is null, so debug
        // logging never fails on either.
        final RuleConfigReference ref = (ir == null) ? null : ir.getRuleConfigReference();
        return (ref == null) ? "<unknown>" : ref.getKeyId();
    }

    @Override
    public void close(final IncidentKey key, final long endTime) {
        // The two-argument form always pushes the closed record to the queues.
        closeIncident(key, endTime, true);
    }
    
    @Override
    public void close(IncidentKey key, long endTime, boolean sync) {
        closeIncident(key, endTime, sync);
    }
    
    @Override
    public void delete(Collection<IncidentRecord> incidents) {
        // A null collection does nothing and notifies no one.
        if (incidents == null) {
            return;
        }
        // Listeners get a read-only view of the caller's collection, not a copy, so later changes
        // by the caller show through.
        final Collection<IncidentRecord> incidentsUnmod = Collections.unmodifiableCollection(incidents); // unmodifiable view for listeners
        
        synchronized (recordLock) {
            // Each record is removed from the pending cache by key, and the first closed entry
            // that is equal to it is removed from the buffer. Records found in neither store are
            // skipped without error.
            for (final IncidentRecord ir : incidents) {
                // remove from both pending and closed records
                pendingRecords.remove(ir.getKey());
                for (final Iterator<IncidentRecord> it = closedRecords.iterator(); it.hasNext();) {
                    final IncidentRecord rec = it.next();
                    if (rec != null) {
                        if (rec.equals(ir)) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
        
        // Listeners are notified with the whole collection, including records that were not
        // present.
        for (IncidentCenterListener l : listeners) {
            l.notifyDeleted(incidentsUnmod);
        }
    }
    
    @Override
    public void setIncidentState(Collection<IncidentRecord> records, IncidentStateWrapper state) {
        if (records == null) {
            return;
        }
        
        final Map<IncidentRecord, IncidentState> changedMap = new HashMap<IncidentRecord, IncidentState>(); 
        
        synchronized (recordLock) {
            for (final IncidentRecord ir : records) {
                
                // all host incidents must be recorded by infrastructure session reference
                if (!ir.getSystemId().equals(".*Infrastructure") && HostIncidentUtils.isHostIncident(ir.getRuleConfigReference())) {
                    ir.getKey().setSessionReference(new LiveSessionReference(".*Infrastructure"));
                }
                
                // The map records the state of the caller's record object, taken before any update
                // below.
                changedMap.put(ir, ir.getIncidentState());
                
                final IncidentKey key = ir.getKey();
                final IncidentRecord rec = pendingRecords.get(key);
                if (rec != null) {
                    // Updates the stored pending record and pushes it only if the state, assignee
                    // or confirm message differ. For example, the same state with a new confirm
                    // message still counts as a change.
                    if (hasStateChanged(rec, state)) {
                        rec.setIncidentState(state.getState());
                        rec.setAssignee(state.getUser());
                        rec.setStatusMessage(state.getConfirmMessage());
                        synchronized (queues) {
                            pushToQueues(rec);
                        }
                    }
                }
                
                // Also checks the closed buffer; only the first entry with an equal key is
                // considered.
                for (final IncidentRecord rec2 : closedRecords) {
                    if (rec2 != null && ir.getKey().equals(rec2.getKey())) {
                        if (hasStateChanged(rec2, state)) {
                            rec2.setIncidentState(state.getState());
                            rec2.setAssignee(state.getUser());
                            rec2.setStatusMessage(state.getConfirmMessage());
                            synchronized (queues) {
                                pushToQueues(rec2);
                            }
                        }
                        break;
                    }
                }
            }
        }
        
        // Listeners get every record passed in, whether or not its stored copy changed, along with
        // the requested state.
        for (IncidentCenterListener l : listeners) {
            l.notifyStateChanged(changedMap, state.getState());
        }
    }
    
    /**
     * Has some details of the incident changed?
     * @param record
     * @param wrapper
     * @return true if wrapper is not equal to record
     */
    private boolean hasStateChanged(final IncidentRecord record, final IncidentStateWrapper wrapper ) {
        // States are compared by identity; the assignee and message are compared with
        // Objects.equals, so two nulls count as equal.
        if (record.getIncidentState() != wrapper.getState()) {
            return true;
        }
        if (!Objects.equals(record.getAssignee(), wrapper.getUser())) {
            return true;
        }
        if (!Objects.equals(record.getStatusMessage(), wrapper.getConfirmMessage())) {
            return true;
        }
        return false;
    }
    
    /**
     * Callers must hold the queues lock, because this method iterates the map and removes entries
     * from it.
     */
    private void pushToQueues(final IncidentRecord r) {
        if (r == null) {
            return;
        }
        QueueState state;
        final Collection<QueueId> complete = new ArrayList<QueueId>();
        
        for (final Map.Entry<QueueId, RecordQueueInterface<IncidentRecord>> entry : queues.entrySet()) {
            state = entry.getValue().add(r);
            // A queue that reports DESTROYABLE after the add is dropped. Ids are collected first
            // and removed afterwards, so the entry-set iteration is never changed while it runs.
            if (state == QueueState.DESTROYABLE) {
                complete.add(entry.getKey());
            }
        }
        
        for (QueueId id : complete) {
            queues.remove(id);
        }
    }
    
    @Override
    public Collection<IncidentRecord> getIncidentRecords(CancelableState cancelState, Predicate<IncidentRecord> filter) {
        // A HashSet drops records that are equal; closed records go in first, so a pending record
        // equal to a closed one is logged and left out.
        Collection<IncidentRecord> records = new HashSet<IncidentRecord>();
        
        synchronized (recordLock) {
            for (final IncidentRecord rec : closedRecords) {
                if (rec != null && (filter == null || filter.eval(rec))) {
                    if (!records.add(rec)) {
                        if (debugIncidentDuplicatesFlag.getValue()) {
                            logger.log(Level.INFO, "detected duplicate incidentrecord(closed): " + rec.toString());
                        }
                    }
                }
            }
            
            // getPendingRecords takes recordLock again, which is allowed because Java monitors are
            // reentrant.
            final Collection<IncidentRecord> pendings = getPendingRecords(filter);
            for (IncidentRecord pendingRecord : pendings) {
                if (!records.add(pendingRecord)) {
                    if (debugIncidentDuplicatesFlag.getValue()) {
                        logger.log(Level.INFO, "detected duplicate incidentrecord(merge closed and pending): " + pendingRecord.toString());
                    }
                }
            }
        }
        
        return records;
    }

    @Override
    public Collection<IncidentRecord> getPendingRecords(final Predicate<IncidentRecord> filter) {
        final Collection<IncidentRecord> records = new HashSet<IncidentRecord>();
        
        synchronized (recordLock) {
            for (IncidentRecord rec : pendingRecords.values()) {
                // A null filter accepts every pending record.
                if (filter == null || filter.eval(rec)) {
                    if (!records.add(rec)) {
                        if (debugIncidentDuplicatesFlag.getValue()) {
                            logger.log(Level.INFO, "detected duplicate incidentrecord(pending): " + rec.toString());
                        }
                    }
                }
            }
        }

        return records;
    }

    @Override
    public Set<IncidentRecord> getQueueChanges(final QueueId id, boolean block) {
        RecordQueueInterface<IncidentRecord> queue;
        
        // Only the lookup holds the queues lock. getAll runs outside it, so a blocking wait does
        // not stop pushes to other queues.
        synchronized(queues) {
            queue = queues.get(id);
        }
        
        if (queue == null) {
            // Returns null for an id that was never created or has been destroyed.
            return null;
        }
        
        return queue.getAll(block);
    }

    @Override
    public QueueId createQueue() {
        QueueId id;
        
        synchronized (queues) {
            // A new queue only receives records pushed after it is registered; it starts empty.
            final DoubleBufferedRecordQueue<IncidentRecord> queue = new DoubleBufferedRecordQueue<IncidentRecord>();
            id = new QueueId(nextQueueId);
            queues.put(id, queue);
            ++nextQueueId;
        }
        
            
        return id;
    }

    @Override
    public boolean destroyQueue(final QueueId id) {
        boolean b;
        synchronized (queues) {
            // Returns true only if the id was registered at the time of the call.
            b = (queues.remove(id) != null);
        }
        return b;
    }

    @Override
    public void unblockQueue(final QueueId id) {
        synchronized (queues) {
            final RecordQueueInterface<IncidentRecord> queue = queues.get(id);
            if (queue != null) {
                // An unknown id is ignored.
                queue.unblock();
            }
        }
    }

    @Override
    public Collection<IncidentRecord> getIncidentRecords(final CancelableState cancelState, final List<String> systemIds, final Collection<ExtendedPathIdentifier> pathIdentifiers, final long start, final long end) {
        // The last filter argument is false, and the lookup runs with NotCancelable rather than
        // the given cancel state.
        final FilterBySystemIdAndPathAndTimeframePredicate filter = new FilterBySystemIdAndPathAndTimeframePredicate(systemIds, pathIdentifiers, start, end, false);
        return getIncidentRecords(NotCancelable.getInstance(), filter);
    }

    @Override
    public void clear() {
        // Drops every record without notifying listeners or queues.
        synchronized (recordLock) {
            pendingRecords.clear();
            closedRecords.clear();
        }
    }
    
    @Override
    public void clear(String systemId) {
        synchronized (recordLock) {
            // Pending entries are matched by their key's system id and closed entries by their
            // record's system id. Both use exact equality, and entries with a null system id are
            // kept.
            if (pendingRecords.keySet()==null) {
                return;
            }
            Iterator<IncidentKey> iterator = pendingRecords.keySet().iterator(); 
            if (iterator==null) {
                return;
            }
            while (iterator.hasNext()) {
                IncidentKey incidentKey = iterator.next();
                if (incidentKey.getSystemId() != null && incidentKey.getSystemId().equals(systemId)) {
                    // Removing through the key-set iterator deletes the whole mapping from the
                    // pending cache.
                    iterator.remove();
                }
            }
            Iterator<IncidentRecord> iterator2 = closedRecords.iterator();
            if (iterator2 ==null) {
                return;
            }
            while (iterator2.hasNext()) {
                IncidentRecord incidentRecord = iterator2.next();
                if(incidentRecord!=null && incidentRecord.getSystemId()!=null && incidentRecord.getSystemId().equals(systemId)) {
                    iterator2.remove();
                }
            }
        }        
    }
    
    /**
     * @return Number of objects, which are allocated to hold all elements
     * (also the ones that are not currently in use)
     */
    int closedBufferSize() {
        // Counts the slots the buffer has allocated, not the records it holds now.
        return closedRecords.getInternalBufferObjectCount();
    }
    
    int pendingCount() {
        return pendingRecords.size();
    }
    
    @Override
    public void shutdown() {
        // do nothing
    }
    
    @Override
    public IncidentRecord addPathIdentifierToPendingIncident(IncidentRecord incident, ExtendedPathIdentifier pathId) {
        synchronized (recordLock) {
            IncidentKey key = incident.getKey();
            IncidentRecord existingIncident = pendingRecords.get(key);
            // Returns null if the incident is not pending. If pathId is null it returns the
            // pending record unchanged and does not copy agents.
            if (pathId == null || existingIncident == null) {
                return existingIncident;
            }
            
            // Paths are capped. With the default of 1000, a 1001st path is dropped, but the agents
            // below are still replaced.
            if (existingIncident.getExecPathsSize() < maxPathsPerIncident) { 
                existingIncident.addExecPathSync(pathId);
            }
            
            // copy agent list
            existingIncident.setAgents(incident.getAgents());            
            return existingIncident;
        }
    }
    
    @Override
    public Collection<IncidentRecord> getIncidentRecords(final CancelableState cancelState, final long startTime, final long endTime) {
        // Keeps records whose times fall in the given window, using the same merged
        // closed-plus-pending lookup.
        final FilterByTimeframePredicate filter = new FilterByTimeframePredicate(startTime, endTime);
        return getIncidentRecords(NotCancelable.getInstance(), filter);
    }

    @Override
    public long getCreateIncidentCount() {
        return createIncidentCount.get();
    }

    @Override
    public void resetCreateIncidentCount() {
        // Only the counter is reset; no records are affected.
        createIncidentCount.set(0);
    }

    @Override
    public IncidentRecord getIncidentRecord(final UUID uuid, final String systemId) {
        // Matches on both the UUID and the system id, so a record with the same UUID on another
        // system is not returned.
        final Predicate<IncidentRecord> sameUuid = new Predicate<IncidentRecord>() {
            @Override
            public boolean eval(final IncidentRecord ir) {
                final IncidentKey key = ir.getKey();
                return key.getUuid().equals(uuid) && key.getSystemId().equals(systemId);
            }
        };

        final Collection<IncidentRecord> records = getIncidentRecords(NotCancelable.getInstance(), sameUuid);
        // Returns an arbitrary match from the hash set if several exist, and null if there are
        // none.
        return (records.size() > 0) ? records.iterator().next() : null;
    }
    
    @Override
    public Collection<IncidentRecord> getFilteredIncidents(String systemId, Collection<IncidentRecord> originalIncidents) {
        // Uses the host system profile provider kept by the superclass.
        return HostIncidentUtils.getFilteredIncidents(systemId, originalIncidents, hostSystemProfileProvider);
    }
    
}
