/*
 * Server-side source of database-agent configurations for a session. Stored sessions read the
 * agents persisted in the session file through the base class. Server and live sessions take the
 * availability center's DB agents for the session's system profile and keep only those that also
 * appear in the server's DB agent configuration, matched by agent name and connection string.
 * ServerInterface supplies the availability center, the server configuration and the session
 * manager used for stored sessions.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConfig;
import com.dynatrace.diagnostics.global.dbagent.DbAgentInfo;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.util.SessionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BackendLocalADMDBAgentsDataProvider extends BaseLocalDBAgentsDataProvider {

    private final ServerInterface serverInterface;
    
    public BackendLocalADMDBAgentsDataProvider(ServerInterface serverInterface) {
        this.serverInterface = serverInterface;
    }

    @Override
    protected DbAgentsConfig getDbAgentsConfig(SessionReference sessionReference) {
        // Any other session type throws IllegalArgumentException instead of returning an empty
        // configuration.
        switch (sessionReference.getType()) {
            case stored:
                return getDbAgentsForStoredSession((StoredSessionReference) sessionReference);
            case server:
            case live:
                String systemProfileName = SessionHelper.getSystemProfileName(sessionReference);
                Collection<DbAgentInfo> agentInfoCollection = serverInterface.getAvailabilityCenter().getDbAgentInfoForSystemProfile(systemProfileName);
                List<DbAgentConfig> agentConfigs = new ArrayList<>();
           
                DbAgentsConfig serverDbAgentsConfig = serverInterface.getDbAgentsConfig();
                // Each DbAgentInfo is converted first so it can be compared with the configured
                // agents; an agent whose name or connection string has no exact match in the
                // server config is dropped.
                for (DbAgentInfo dbAgentInfo : agentInfoCollection) {
                    DbAgentConfig dbAgentConfig = toDbAgentConfig(dbAgentInfo);
                    if (isAgentInConfig(dbAgentConfig, serverDbAgentsConfig)) {
                        agentConfigs.add(dbAgentConfig);
                    }
                }

                // A new config holds only the filtered list, so the server's own DbAgentsConfig is
                // left unchanged.
                DbAgentsConfig dbAgentsConfig = new DbAgentsConfig();
                dbAgentsConfig.setAgentConfigs(agentConfigs);
                return dbAgentsConfig;
            default:
                throw new IllegalArgumentException("invalid session-type: " + sessionReference.getType());
        }
    }

    /**
     * @param config
     * @param dbAgentsConfig
     * @return true if dbAgentsConfig contains a config with the same agent-name and connection string
     */
    private boolean isAgentInConfig(DbAgentConfig config, DbAgentsConfig dbAgentsConfig) {
        // A missing server config or config list means no agent matches, which leaves a live or
        // server session with an empty agent list.
        if (dbAgentsConfig == null || dbAgentsConfig.getAgentConfigs() == null) {
            return false;
        }
        // Stops at the first configured agent whose name and connection string both equal the
        // candidate's, compared case-sensitively.
        for (DbAgentConfig dbAgentConfig : (List<DbAgentConfig>) (List) dbAgentsConfig.getAgentConfigs()) {
            if (dbAgentConfig.getAgentName().equals(config.getAgentName())
                    && dbAgentConfig.getConnectionString().equals(config.getConnectionString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected StoredSessionAccessor getSessionManager() {
        return serverInterface.getSessionManager();
    }

}
