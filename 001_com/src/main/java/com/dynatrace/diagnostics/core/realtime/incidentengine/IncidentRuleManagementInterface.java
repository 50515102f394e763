package com.dynatrace.diagnostics.core.realtime.incidentengine;

/**
 * Interface containing all operations necessary to manage state and rules
 */
public interface IncidentRuleManagementInterface extends IncidentRuleEngineStateInterface, IncidentRuleSetInterface {

}
