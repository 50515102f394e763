package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Adds a size-limited variant of the six-argument query. The trailing int makes it an overload,
 * not an override, so implementers must still provide every inherited method.
 */
public interface LightweightLimitingIncidentRecordProvider  extends LightweightIncidentRecordProvider {

    /**
     * Enables to query incidentRecords for multiple SystemProfiles and Rules having different rule references limited to the given size.
     *
     * @param progressMonitor a progress monitor to be able to interrupt the operation.
     * @param systemRuleConfigs the configs whose IncidentRecords are requested
     * @param startTime of the timeframe in UTC
     * @param endTime of the timeframe in UTC
     * @param size the limit for the query
     * @return Map from UniqueRuleConfigReference to corresponding IncidentRecordHolder objects
     */
    public abstract Map<UniqueRuleConfigReference, IncidentRecordHolder> getIncidentRecordByRuleConfigReference(CancelableState progressMonitor,
                                                               final Map<String, List<RuleConfigReference>> systemRuleConfigs,
                                                               final long startTime,
                                                               final long endTime,
                                                               final Collection<RuleConfigReference> overloadedRules, int size);
}
