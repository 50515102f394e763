package com.dynatrace.diagnostics.core.realtime.incidentengine;

/**
 * Interface for handling and checking state within real time incident engine.
 */
public interface IncidentRuleEngineStateInterface {

    /**
     * Sets whether the engine is enabled; isEnabled describes what that state allows.
     */
    void setEnabled(boolean enabled);

    /**
     * @return true if incident rule engine is enabled and able to evaluate rules
     */
    boolean isEnabled();

    boolean isDisabled();

}
