/*
 * Combines the per-system-profile lookups for hosts and database agents into one interface. It
 * also provides NIL, a single stateless instance for callers that need a provider but have no
 * infrastructure data.
 */
package com.dynatrace.diagnostics.infrastructure;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import com.dynatrace.diagnostics.global.dbagent.DbAgentInfo;
import com.dynatrace.diagnostics.global.dbagent.DbAgentSystemProfileProvider;
import com.dynatrace.diagnostics.global.dbagent.DbMonitoringDatabaseType;

/**
 * Tells which parts of the infrastructure belong to a system profile.
 */
public interface InfrastructureSystemProfileProvider extends HostSystemProfileProvider, DbAgentSystemProfileProvider {

	/**
	 * Knows no hosts and no database agents: every lookup gives an immutable empty result.
	 */
	public static final InfrastructureSystemProfileProvider NIL = new InfrastructureSystemProfileProvider() {

		@Override
		public Collection<String> getHostsForSystemProfile(final String systemProfile) {
			return Collections.emptyList();
		}

		@Override
		public boolean updateDbAgentInfosPerSystemProfile(DbAgentInfo dbAgentInfo, String systemProfileName) {
			// Ignores both arguments and always returns false; nothing is kept between calls.
			return false;
		}

		@Override
		public Collection<DbAgentInfo> getDbAgentInfoForSystemProfile(String systemProfileName) {
			return Collections.emptyList();
		}

		@Override
		public Set<DbAgentInfo> getAllDbAgents() {
			return Collections.emptySet();
		}

		@Override
		public Map<String, Map<DbMonitoringDatabaseType, Set<DbAgentInfo>>> getDbAgentForDatabaseCopy() {
			// Empty at both levels: no database names, so there are no per-type agent sets either.
			return Collections.emptyMap();
		}
	};
}
