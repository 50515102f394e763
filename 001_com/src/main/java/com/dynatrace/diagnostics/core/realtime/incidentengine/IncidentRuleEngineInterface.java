package com.dynatrace.diagnostics.core.realtime.incidentengine;

import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Set;

/**
 * Interface for all operations of real time incident engine.
 */
public interface IncidentRuleEngineInterface extends IncidentRuleEvaluationInterface, IncidentRuleManagementInterface {

    /**
     * Synchronize active violation (from database)<br/>
     * That update timed/inactive violations, which might have been deleted/disabled in the mean time
     * @param activeIds current active rules which exists in database, and also memento file
     */
    void syncViolatedRules(Set<RuleConfigReference> activeIds);

}
