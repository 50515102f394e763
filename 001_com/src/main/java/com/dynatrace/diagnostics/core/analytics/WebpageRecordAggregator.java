/*
 * Merges a list of WebpageRecords into one summary record. aggregate walks the list and collects
 * each descriptive string into a sorted set capped at 20 entries. It also sums error counts,
 * merges the four statistic counters, tracks whether all records share one tech type, and unites
 * path identifiers and visit IDs. buildResult then writes all of this into a single WebpageRecord,
 * joining each string set with ", ". All state lives in the instance and is never reset, so a
 * second aggregate call on the same instance adds to the earlier totals and returns the same
 * record object.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class WebpageRecordAggregator {
    static final String separator = ", "; //$NON-NLS-1$
    /**
     * Cap on distinct values kept per descriptive set. Once a set reaches it, further values are
     * dropped.
     */
    private static final int maxValuesPerSet = 20;
    private int errorBaseCount = 0;
    private int errorCount = 0;
    /**
     * Takes the first record's tech type. It becomes 0 as soon as any record differs. Example:
     * types 3 and 3 stay 3, while 3 then 5 give 0.
     */
    private int techType = -1; // -1 = not yet initialized, 0 = mixed

    private final Set<String> agentNames = New.TreeSet();
    private final Set<String> geoRegions = New.TreeSet();
    private final Set<String> pageContexts = New.TreeSet();
    private final Set<String> scriptNames = New.TreeSet();
    private final Set<String> sourceIds = New.TreeSet();
    private final Set<String> testNames = New.TreeSet();
    private final Set<String> timerNames = New.TreeSet();
    private final Set<String> virtualUsers = New.TreeSet();
    private final Set<ExtendedPathIdentifier> execPaths = New.HashSet();
    private final Set<Long> visitIds = New.HashSet();

    private final StatCounter requestByteCounter = new StatCounter();
    private final StatCounter responseByteCounter = new StatCounter();
    private final StatCounter timeCounter = new StatCounter();
    private final StatCounter cpuTimeCounter = new StatCounter();

    /**
     * Built once per aggregator and filled in by buildResult.
     */
    private final WebpageRecord aggregatedRecord = new WebpageRecord();

    public WebpageRecord aggregate(final List<WebpageRecord> webpageRecords) {

        // A null or empty list yields null, and no state is touched.
        if (CollectionUtils.isEmpty(webpageRecords)) {
            return null;
        }

        for (final WebpageRecord record : webpageRecords) {
            if (record.getAgentName() != null) {
                // The size is checked before adding, so a set never grows past the cap. A repeated
                // value adds nothing because the set is sorted and distinct.
                if (agentNames.size() < maxValuesPerSet) {
                    agentNames.add(record.getAgentName());
                }
            }

            if (record.getGeoRegion() != null) {
                if (geoRegions.size() < maxValuesPerSet) {
                    geoRegions.add(record.getGeoRegion());
                }
            }

            if (record.getPageContext() != null) {
                if (pageContexts.size() < maxValuesPerSet) {
                    pageContexts.add(record.getPageContext());
                }
            }

            if (record.getScriptName() != null) {
                if (scriptNames.size() < maxValuesPerSet) {
                    scriptNames.add(record.getScriptName());
                }
            }

            if (record.getSourceID() != null) {
                if (sourceIds.size() < maxValuesPerSet) {
                    sourceIds.add(record.getSourceID());
                }
            }

            if (record.getTestName() != null) {
                if (testNames.size() < maxValuesPerSet) {
                    testNames.add(record.getTestName());
                }
            }

            if (record.getTimerName() != null) {
                if (timerNames.size() < maxValuesPerSet) {
                    timerNames.add(record.getTimerName());
                }
            }

            if (record.getVirtualUser() != null) {
                if (virtualUsers.size() < maxValuesPerSet) {
                    virtualUsers.add(record.getVirtualUser());
                }
            }

            errorBaseCount += record.getErrorBaseCount();
            errorCount += record.getErrorCount();

            // Merges each record's counter into the running counter instead of replacing it.
            requestByteCounter.add(record.getRequestByteCounter());
            responseByteCounter.add(record.getResponseByteCounter());
            timeCounter.add(record.getTimeCounter());
            cpuTimeCounter.add(record.getCpuTimeCounter());

            if (techType == -1) {
                techType = record.getTechType();
            } else if (techType != record.getTechType()) {
                techType = 0;
            }

            // Null path or visit lists are skipped. Duplicate identifiers collapse in the hash
            // sets.
            if (record.getExecPathInfos() != null) {
                execPaths.addAll(record.getExecPathInfos());
            }

            if (record.getVisitIds() != null) {
                visitIds.addAll(record.getVisitIds());
            }
        }

        return buildResult();
    }

    /**
     * Copies the totals into the shared record. Error counts and counters are set unconditionally,
     * while descriptive fields are set only when their set is non-empty.
     */
    private WebpageRecord buildResult() {
        aggregatedRecord.setCpuTimeCounter(cpuTimeCounter);
        aggregatedRecord.setErrorBaseCount(errorBaseCount);
        aggregatedRecord.setErrorCount(errorCount);
        aggregatedRecord.setTimeCounter(timeCounter);
        aggregatedRecord.setSentCounter(responseByteCounter);
        aggregatedRecord.setReceivedCounter(requestByteCounter);

        // add all flattened fields
        if (!agentNames.isEmpty()) {
            aggregatedRecord.setAgentName(StringUtils.join(agentNames, separator));
            // The ellipsis appears whenever a set holds 20 values, including when exactly 20
            // distinct values were seen. Example: 20 agent names are joined with ", " and then get
            // "..." appended.
            if (agentNames.size() >= maxValuesPerSet) {
                aggregatedRecord.setAgentName(aggregatedRecord.getAgentName() + "..."); //$NON-NLS-1$
            }
        }
        if (!geoRegions.isEmpty()) {
            aggregatedRecord.setGeoRegion(StringUtils.join(geoRegions, separator));
            if (geoRegions.size() >= maxValuesPerSet) {
                aggregatedRecord.setGeoRegion(aggregatedRecord.getGeoRegion() + "..."); //$NON-NLS-1$
            }
        }
        if (!pageContexts.isEmpty()) {
            aggregatedRecord.setPageContext(StringUtils.join(pageContexts, separator));
            if (pageContexts.size() >= maxValuesPerSet) {
                aggregatedRecord.setPageContext(aggregatedRecord.getPageContext() + "..."); //$NON-NLS-1$
            }
        }
        if (!scriptNames.isEmpty()) {
            aggregatedRecord.setScriptName(StringUtils.join(scriptNames, separator));
            if (scriptNames.size() >= maxValuesPerSet) {
                aggregatedRecord.setScriptName(aggregatedRecord.getScriptName() + "..."); //$NON-NLS-1$
            }
        }
        if (!sourceIds.isEmpty()) {
            aggregatedRecord.setSourceID(StringUtils.join(sourceIds, separator));
            if (sourceIds.size() >= maxValuesPerSet) {
                aggregatedRecord.setSourceID(aggregatedRecord.getSourceID() + "..."); //$NON-NLS-1$
            }
        }
        if (!testNames.isEmpty()) {
            aggregatedRecord.setTestName(StringUtils.join(testNames, separator));
            if (testNames.size() >= maxValuesPerSet) {
                aggregatedRecord.setTestName(aggregatedRecord.getTestName() + "..."); //$NON-NLS-1$
            }
        }
        if (!timerNames.isEmpty()) {
            aggregatedRecord.setTimerName(StringUtils.join(timerNames, separator));
            if (timerNames.size() >= maxValuesPerSet) {
                aggregatedRecord.setTimerName(aggregatedRecord.getTimerName() + "..."); //$NON-NLS-1$
            }
        }
        if (!virtualUsers.isEmpty()) {
            aggregatedRecord.setVirtualUser(StringUtils.join(virtualUsers, separator));
            if (virtualUsers.size() >= maxValuesPerSet) {
                aggregatedRecord.setVirtualUser(aggregatedRecord.getVirtualUser() + "..."); //$NON-NLS-1$
            }
        }

        // The live path set is handed over as is, while the visit IDs are copied into a new list.
        // An empty set leaves the record's field unchanged.
        if (!execPaths.isEmpty()) {
            aggregatedRecord.setExecPaths(execPaths);
        }

        if (!visitIds.isEmpty()) {
            aggregatedRecord.setVisitIds(new ArrayList<Long> (visitIds));
        }

        // Narrows the int tech type to a byte.
        aggregatedRecord.setTechType((byte) techType);

        return aggregatedRecord;
    }
}
