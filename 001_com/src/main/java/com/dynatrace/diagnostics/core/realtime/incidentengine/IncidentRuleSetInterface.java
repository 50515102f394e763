package com.dynatrace.diagnostics.core.realtime.incidentengine;

import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;

/**
 * Implemented by an entity which manages incident rules
 */
public interface IncidentRuleSetInterface {

    /**
     * Disable a given incident rule.
     */
    void addDisabledIncidentRules(Collection<RuleConfigReference> incidentRules);

    /**
     * Enable a given list of incident rules (previously disabled).
     */
    void removeDisabledIncidentRules(Collection<RuleConfigReference> incidentRules);

    /**
     * @return list of all disabled incident rules.
     */
    Collection<RuleConfigReference> getDisabledRules();

    /**
     * Removes all disabled rules
     */
    void resetDisabledRules();

    /**
     * @return true if given rule is disabled, otherwise false
     */
    boolean isRuleDisabled(RuleConfigReference rule);

}
