/*
 * Keeps one APIStatRecord per API name, creating it on first lookup, and folds each method's
 * execution time, CPU time and invocation count into its API's record. getStatistics returns a new
 * list of the records, so callers may add records while iterating it.
 */
package com.dynatrace.diagnostics.core.analytics.autosensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APIStatistics
{
    private HashMap<String, APIStatRecord> apiStats = new HashMap<String, APIStatRecord>();

    public void reset()
    {
        apiStats.clear();
    }

    public APIStatRecord getorCreateAPIStat(String apiName)
    {
        APIStatRecord record = apiStats.get(apiName);
        if (record == null)
        {
            record = new APIStatRecord(apiName);
            apiStats.put(apiName, record);
        }
        return record;
    }

    public void addMethodStat(String apiName, double execTime, double cpuTime, long invocations)
    {
        APIStatRecord record = getorCreateAPIStat(apiName);
        record.update(execTime, cpuTime, invocations);
    }

    public List<APIStatRecord> getStatistics()
    {
        return new ArrayList<APIStatRecord>(apiStats.values());
    }
}
