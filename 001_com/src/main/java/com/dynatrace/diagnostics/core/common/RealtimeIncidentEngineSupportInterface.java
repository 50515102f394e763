package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.core.incidents.AgentToGroupResolver;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleManagementInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.core.common.SystemIdAware;

import java.io.File;

/**
 * interface to simplify data access for IncidentEngine
 *
 */
public interface RealtimeIncidentEngineSupportInterface extends AgentToGroupResolver, SystemIdAware {
	
	/**
	 * add incident of a plugin to the address configured in @param ruleActionConfig 
	 * @param incident incident of a plugin
	 * @param ruleActionConfig configuration where should notifications be sent
	 */
	public void addPluginIncident(Incident incident, RuleActionConfig ruleActionConfig);

	/**
	 * Plain name accessors; this interface fixes no format for them.
	 */
	public String getName();
	public String getServerName();
	
	/**
	 * @return reference to recording session for current problem
	 */
	public SessionReference getRecordingSessionReferenceForIncidents();

	public File getOnlineSessionPath();
	
	/**
	 * Takes the incident record itself, unlike addPluginIncident, which also takes a
	 * RuleActionConfig.
	 */
	public void sendMail(IncidentRecord incident);

	/**
	 * @return time series record storage
	 */
	public TimeSeriesRecordProvider getTimeSeriesRecordProvider();

	/**
	 * @return incident rule manager
	 */
	public IncidentRuleManagementInterface getIncidentRuleManagementInterface();

}
