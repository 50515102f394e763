package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collection;

/**
 * @see com.dynatrace.diagnostics.core.incidents.IncidentCenter
 */
public interface IncidentCenterInterface extends Clearable, IncidentRecordAccessor {

    /**
     * Registering the same listener twice has no effect.
     */
    public void addIncidentCenterListener(IncidentCenter.IncidentCenterListener incidentCenterListener);

    /**
      * Creates a new incident.
      * You must call <code>close</code> to signal the end of the incident.
      * @param key    the key of this incident; if it is already pending, the pending record is returned
      * @param descr  the incident descriptor
      * @param startTime  the start time of this incident
      * @return  the incident record
      */
    public IncidentRecord create(IncidentKey key, IncidentRecordDescriptor descr, long startTime);

    /**
     * Creates a new incident.
     * You must call <code>close</code> to signal the end of the incident.
     * @param key    the key of this incident; if it is already pending, the pending record is returned
     * @param descr  the incident descriptor
     * @param startTime  the start time of this incident
     * @param isAsynchron  {@code true} to push data to incident queues
     * @return  the incident record
     */
    public IncidentRecord create(IncidentKey key, IncidentRecordDescriptor descr, long startTime, boolean isAsynchron);

    /**
     * Closes the incident with the given key at the given time.
     * This method must be called exactly once with matching key for every call to <code>create</code>.
     * @param key  the key of the incident that has exactly the same values as the key when calling <code>create</code>
     * @param endTime  the end time of the incident
     */
    public void close(IncidentKey key, long endTime, boolean isAsynchron);
    
    /**
     * Called when the center is shut down; implementations may do nothing.
     */
    public void shutdown();
    
    /**
     * If given {@code incident} is pending, a corresponding path identifier {@code pathId} is added and
     * the pending incident is returned. Agents from {@code incident} (this may include agent groups that a pending
     * incident does not have yet) replace any present agents in the pending incident.
     * <p>
     * If no incident matching {@code incident} is present, {@code null} is returned.
     * </p> 
     * @param incident to match
     * @param pathId to add
     * @return incident with match added or null if given {@code incident} is not pending 
     */
    public IncidentRecord addPathIdentifierToPendingIncident(IncidentRecord incident, ExtendedPathIdentifier pathId);
    
    /**
     * Replaces the previous value for mri on the record with the given key. An unknown key is
     * ignored, and the change is not pushed to incident queues.
     */
    public void updateMeasurement(IncidentKey key, MeasureReferenceInterface<?> mri, double value); 
    
    /**
     * Returns both pending and closed records that match the time frame.
     */
    public Collection<IncidentRecord> getIncidentRecords(CancelableState cancelState, long start, long end);

    /**
     * Returns the number of incidents created since the last reset.
     * @return Number of created incidents
     */
    public long getCreateIncidentCount();

    /**
     * Reset the <code>createIncidentCount</code> counter.
     */
    public void resetCreateIncidentCount();

    /**
     * Updates the <code>IncidentRecord</code> identified by the <code>IncidentKey</code>.
     * Use this to update data inside the incident, which have been obtained asynchronous.
     * @param key incident key to search for
     * @param reference session reference to associate with incident
     */
    public void updateIncidentSession(IncidentKey key, SessionReference reference);
    
    /**
     * Used for updating incidents with unresolved placeholders 
     * @param key incident record to search for
     * @param msg (new) message - representing already resolved message and not placeholder
     * @param async {@code true} to push data to queues
     */
    public void updateIncidentMessage(IncidentKey key, String msg, boolean async);
    
    /**
     * Updates the <code>IncidentRecord</code> with the same <code>IncidentKey</code>.
     * Push data synchronously to incident queues.
     */
    public void synchronizeIncidentRecordWithRepo(IncidentKey key);
    
    /**
     * Returns pending incidents filtered by passed {@code filter}.
     * @param filter filter
     * @return pending records matching {@code filter}
     */
    public Collection<IncidentRecord> getPendingRecords(final Predicate<IncidentRecord> filter);
    
    /**
     * Takes an original collection of incidents and returns all incidents found for this collection and this system
     * @param systemId
     * @param orignalIncidents
     * @return
     */
    public Collection<IncidentRecord> getFilteredIncidents(String systemId, Collection<IncidentRecord> orignalIncidents);
}
