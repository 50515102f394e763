/*
 * Holds one health-data request: a session reference, a timeframe and a growing list of host/agent
 * records. These match the three arguments of AdmHealthDataProvider.getHealthData.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ADMHealthDataRequestInfo {
    
    private final LocationIndependentTimeframe timeframe;

    private final SessionReference sessionReference;
    
    /**
     * Keeps insertion order and keeps duplicates; in the response map built by
     * BaseLocalAdmHealthDataProvider, equal records collapse into one entry.
     */
    private final List<ADMHealthDataRequestRecord> records = new ArrayList<>();
    
    public ADMHealthDataRequestInfo(SessionReference sessionReference, LocationIndependentTimeframe timeframe) {
        this.sessionReference = sessionReference;
        this.timeframe = timeframe;
    }
    
    public SessionReference getSessionReference() {
        return sessionReference;
    }
    
    public void add(String hostName, String agentName) {
        records.add(new ADMHealthDataRequestRecord(hostName, agentName));
    }
    
    public void add(ADMHealthDataRequestRecord requestRecord) {
        records.add(requestRecord);
    }
    
    public void addAll(Collection<ADMHealthDataRequestRecord> requestRecords) {
        records.addAll(requestRecords);
    }
    
    public LocationIndependentTimeframe getTimeframe() {
        return timeframe;
    }
    
    /**
     * Returns the live list rather than a copy, so changes made by callers show up in this
     * request.
     */
    public List<ADMHealthDataRequestRecord> getRecords() {
        return records;
    }

}
