package com.dynatrace.diagnostics.core.db;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConnectionValidationRequest;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConnectionValidationResponse;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.global.dbagent.DbLiveItemContainer;
import com.dynatrace.diagnostics.global.dbagent.DbLockInfo;
import com.dynatrace.diagnostics.global.dbagent.DbSessionInfo;
import com.dynatrace.diagnostics.global.dbagent.DbSlowQueryInfo;
import com.dynatrace.diagnostics.global.dbagent.DbTablespaceInfo;
import com.dynatrace.diagnostics.global.dbagent.DbWaitEventInfo;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanRequestInfo;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanResponseInfo;
import com.dynatrace.diagnostics.global.dbagent.RequestForNamedDbAgent;
import com.dynatrace.diagnostics.global.dbagent.RequestForNamedDbAgentWithRowLimit;
import com.dynatrace.diagnostics.server.db.config.DbDetailsDataContainer;

import java.util.Collection;

/**
 * Server-side access to DB-Agents: lookup by name or system profile, configuration, and live
 * queries against a named agent.
 */
public interface DbMonitoringCenterInterface {

	/**
	 * Return all DB-Agents that are currently connected to the dataBuffer
	 *
	 * @return collection of all connected db Agents (AgentInfo)
	 */
	Collection<AgentInfo> getConnectedDbAgents();

	/**
	 * Return all DB-Agents that are currently known by the dataBuffer
	 *
	 * @return collection of all db Agents (AgentInfo)
	 */
	Collection<AgentInfo> getAllDbAgents();

	/**
	 * Return all DB-Agents from all system-profiles
	 * which results from the current dbagents configuration that is active on the server
	 *
	 * @return object which contains information about the system profile and the agents
	 */
	DbDetailsDataContainer getDbAgentsDataContainer();

	/**
	 * Return the corresponding connected DB-Agent by name
	 *
	 * @param dbagentName name of the DB-Agent
	 * @return corresponding connected DB-Agent or null if there is no such db agent connected
	 */
	AgentInfo getConnectedDbAgentByName(String dbagentName);

	/**
	 * Return the corresponding known DB-Agent by name
	 *
	 * @param dbagentName name of the DB-Agent
	 * @return corresponding known DB-Agent or null if there is no such db agent
	 */
	AgentInfo getDbAgentByName(String dbagentName);

	/**
	 * validates a given db agent connection configuration
	 *
	 * @param dbAgentConnectionValidationRequest the information required to validate the request
	 * @return validation result
	 */
	DbAgentConnectionValidationResponse validateDbAgentConfig(DbAgentConnectionValidationRequest dbAgentConnectionValidationRequest);

	/**
	 * configures the DbMonitoringCenter with the DbAgentsConfig knows
	 *
	 * @param dbAgentsConfig            DBAgents Connection Configuration
	 * @param previousDbAgentsSettings  Previous DBAgents Connection Configuration
	 */
	void setDbAgentsConfig(DbAgentsConfig dbAgentsConfig, DbAgentsConfig previousDbAgentsSettings);

	/**
	 * Returns the DB-Agents that belong to the given system profile.
	 */
	Collection<AgentInfo> getAllDbAgentsForSystemProfile(final String systemProfile);

	/**
	 * Returns live session data from the DB-Agent named in the request. The request also carries a
	 * row limit.
	 */
	DbLiveItemContainer<DbSessionInfo> getDbSessionsInfo(RequestForNamedDbAgentWithRowLimit requestForDbAgentWithRowLimit);

	/**
	 * Returns the slow queries reported by the DB-Agent named in the request.
	 */
	DbLiveItemContainer<DbSlowQueryInfo> getDbSlowQueries(RequestForNamedDbAgent requestForDbAgent);

	/**
	 * Returns the top wait events of the DB-Agent named in the request.
	 */
	DbLiveItemContainer<DbWaitEventInfo> getTopDbWaitEventsInfo(RequestForNamedDbAgent requestForDbWaitEventInfo);

	/**
	 * Returns lock data from the named DB-Agent. Like the session query, the request carries a row
	 * limit.
	 */
	DbLiveItemContainer<DbLockInfo> getDbLockInfo(RequestForNamedDbAgentWithRowLimit requestForDbAgentWithRowLimit);

	/**
	 * Returns tablespace data from the DB-Agent named in the request.
	 */
	DbLiveItemContainer<DbTablespaceInfo> getDbTablespaceInfo(RequestForNamedDbAgent requestForNamedDbAgent);

	/**
	 * Requests an explain plan from the db agent responsible for the given sql statement
	 *
	 * @param getExplainPlanRequestInfo	Parameters of the explain plan request
	 * @return							Result of the requested explain plan
	 */
	GetExplainPlanResponseInfo requestExplainPlanForQuery(GetExplainPlanRequestInfo getExplainPlanRequestInfo);

}
