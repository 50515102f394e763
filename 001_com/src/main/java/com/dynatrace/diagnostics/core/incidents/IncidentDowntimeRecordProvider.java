package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.List;
import java.util.Set;

/**
 * Supplies incident downtime records for a set of session references.
 */
public interface IncidentDowntimeRecordProvider {

    public List<IncidentDowntimeRecord> getIncidentDowntimes(Set<SessionReference> sessionRefs);
}
