package com.dynatrace.diagnostics.global.dbagent;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Knows the database agents and the system profiles whose transactions use their databases.
 */
public interface DbAgentSystemProfileProvider {

	/** Links the database agent to the system profile; @return whether the agent is known */
	boolean updateDbAgentInfosPerSystemProfile(DbAgentInfo dbAgentInfo, String systemProfileName);

	Collection<DbAgentInfo> getDbAgentInfoForSystemProfile(String systemProfileName);

	Set<DbAgentInfo> getAllDbAgents();

	/** @return a copy of the database agents by database host name and database type */
	Map<String, Map<DbMonitoringDatabaseType, Set<DbAgentInfo>>> getDbAgentForDatabaseCopy();
}
