package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleManagementInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Incidents are fired in three ways. A duration variant passes both start and end, and a
 * no-duration variant uses one point in time for both. A start can also be fired on its own and
 * closed later with fireIncidentEnd or fireIncidentEndNow. Overloads that take a SessionReference
 * record which session fired the incident, and those without one leave it unset. Every fire method
 * returns the resulting record, and updateIncident changes an existing record instead of firing a
 * new one.
 */
public interface IncidentFactory extends IncidentRuleManagementInterface {

    /**
     * Fires an incident with duration (we have a incident duration).
     * 
     * @param ird The descriptor from which we create the record.
     * @param start Timestamp of the incident's start.
     * @param end Timestamp of the incident's end.
     */
    IncidentRecord fireIncidentWithDuration(IncidentRecordDescriptor ird, long start, long end);

    /**
     * Fires an incident with duration (we have a incident duration).
     * 
     * @param ird The descriptor from which we create the record.
     * @param start Timestamp of the incident's start.
     * @param end Timestamp of the incident's end.
     * @param sessionReference The reference of the session which fired the
     *            incident.
     */
    IncidentRecord fireIncidentWithDuration(IncidentRecordDescriptor ird, long start, long end, SessionReference sessionReference);

    /**
     * Fires an incident at a specific point in time setting start and end time
     * to the same value, in other words: w/o a duration!
     * 
     * @param ird The descriptor from which we create the record.
     * */
    IncidentRecord fireIncidentWithNoDuration(IncidentRecordDescriptor ird);

    /**
     * Fires an incident at a specific point in time setting start and end time
     * to the same value, in other words: w/o a duration!
     * 
     * @param ird The descriptor from which we create the record.
     * @param sessionReference The reference of the session which fired the
     *            incident.
     * */
    IncidentRecord fireIncidentWithNoDuration(IncidentRecordDescriptor ird, SessionReference sessionReference);

    /**
     * Fires an incident with a duration.
     * 
     * @param incidentRecord
     * @param startTime the start time
     * @param endTime
     * @param sessionReference
     * @return the fired incident
     */
    IncidentRecord fireIncidentWithDuration(IncidentRecord incidentRecord, long startTime, long endTime, SessionReference sessionReference);

    /**
     * Fires a new incident start record.
     * 
     * @param incidentRecord
     * @param startTime the start time
     * @return the fired incident
     */
    IncidentRecord fireIncidentStart(IncidentRecord incidentRecord, long startTime);

    
    /**
     * Fires a new incident start with an explicit startTime. If you have a
     * descriptor use {@link #fireIncidentStartNow(IncidentRecordDescriptor)}.
     * 
     * @param ird The descriptor from which we create the record
     * @param startTime The "now" time
     * @return the fired incident
     */
    IncidentRecord fireIncidentStart(IncidentRecordDescriptor ird, long startTime);

    /**
     * Fires a new incident start now.
     * 
     * @param ird The descriptor from which we create the record
     * @return the fired incident
     */
    IncidentRecord fireIncidentStartNow(IncidentRecordDescriptor ird);

    /**
     * Fires a new incident start now.
     * 
     * @param ird The descriptor from which we create the record
     * @param sessionReference The reference of the session which fired the
     *            incident.
     * @return the fired incident
     */
    IncidentRecord fireIncidentStartNow(IncidentRecordDescriptor ird, SessionReference sessionReference);

    /**
     * Fires a new incident start now.
     * 
     * @param irb The incident record
     * @return the fired incident
     */
    IncidentRecord fireIncidentStartNow(IncidentRecord irb);

    /**
     * Fires an incident end with an explicit endTime. To end an incident now use
     * {@link #fireIncidentEndNow(IncidentRecord)}.
     * 
     * @param irb The incident record
     * @param endTime The "now" time
     * @return the fired incident
     */
    IncidentRecord fireIncidentEnd(IncidentRecord irb, long endTime);

    /**
     * Fires an incident end now.
     * 
     * @param irb The incident record
     * @return the fired incident
     */
    IncidentRecord fireIncidentEndNow(IncidentRecord irb);

    /**
     * Updates an existing incident record.
     * @param incidentRecord
     */
    void updateIncident(IncidentRecord incidentRecord);
}
