/*
 * Map from request records to health results; lookups use ADMHealthDataRequestRecord equality, so
 * a new record with the same host and agent names finds the entry.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import java.util.HashMap;
import java.util.Map;

public class AdmHealthResponseInfo {

    private Map<ADMHealthDataRequestRecord, AdmAnalyzerHealthRecord> records = new HashMap<>();
    
    /**
     * Returns the previous value, so a repeated key replaces the earlier result.
     */
    public AdmAnalyzerHealthRecord put(ADMHealthDataRequestRecord key, AdmAnalyzerHealthRecord record) {
        return records.put(key, record);
    }
    
    public AdmAnalyzerHealthRecord get(ADMHealthDataRequestRecord key) {
        return records.get(key);
    }
    
    public Map<ADMHealthDataRequestRecord, AdmAnalyzerHealthRecord> getRecords() {
        return records;
    }
}
