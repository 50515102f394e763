/*
 * Supplies database-agent configurations for a session, optionally narrowed to agents that serve
 * given database hosts. Subclasses provide the session's DbAgentsConfig and a stored-session
 * manager. The helpers here build a config from the DB agents persisted in a stored session,
 * turning each DbAgentInfo into a DbAgentConfig from its agent properties. Both getDbAgentsData
 * variants wrap the config in a DbAgentDataResponseInfo, and the filtering variant removes entries
 * from that same config in place.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConfig;
import com.dynatrace.diagnostics.global.dbagent.DbAgentInfo;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;

public abstract class BaseLocalDBAgentsDataProvider implements DbAgentsDataProvider {

    private static final Logger logger = Logger.getLogger(BaseLocalDBAgentsDataProvider.class.getName());
    
    protected abstract DbAgentsConfig getDbAgentsConfig(SessionReference sessionReference);
    
    protected abstract StoredSessionAccessor getSessionManager();
    
    /**
     * Filters only when hostnames are given; a null or empty collection returns every agent. An
     * agent stays if it shares at least one host with dbHostnames: a filter of {db1} keeps an
     * agent with hosts {db1, db2} and drops one with {db3}.
     */
    @Override
    public DbAgentDataResponseInfo getDbAgentsData(SessionReference sessionReference, Collection<String> dbHostnames) {
        DbAgentDataResponseInfo dbAgentsData = getDbAgentsData(sessionReference);
        DbAgentsConfig dbAgents = dbAgentsData.getDbAgents();
        if (dbAgents != null && !CollectionUtils.isEmpty(dbHostnames)) {
            for (Iterator<DbAgentConfig> it = dbAgents.getAgentConfigs().iterator(); it.hasNext();) {
                DbAgentConfig dbAgentConfig = it.next();
                if (Collections.disjoint(dbHostnames, dbAgentConfig.getDatabaseHostNames())) {
                    // Removing through the iterator allows the list to change during the loop;
                    // this changes the config object held by the response.
                    it.remove();
                }
            }                    
        }
        return dbAgentsData;
    }
    
    @Override
    public DbAgentDataResponseInfo getDbAgentsData(SessionReference sessionReference) {
        // Can be null, for example when a stored session can't be loaded; the response then
        // carries null agents, and the filtering variant skips its loop.
        DbAgentsConfig dbAgentsConfig = getDbAgentsConfig(sessionReference);

        DbAgentDataResponseInfo responseInfo = new DbAgentDataResponseInfo();
        responseInfo.setDbAgents(dbAgentsConfig);
        
        return responseInfo;
    }
    
    protected DbAgentsConfig getDbAgentsForStoredSession(StoredSessionReference ref) {
        PurePathFileSession session = loadSession(ref);
        if (session == null) {
            return null;
        }
        DbAgentsConfig dbAgents = new DbAgentsConfig();
        // An IOException is logged and the config is still returned, holding only the agents added
        // before the failure, possibly none.
        try {
            for (DbAgentInfo dbAgentInfo : (Set<DbAgentInfo>) (Set) session.getAvailabilityCenter().getAllDbAgents()) {
                dbAgents.getAgentConfigs().add(toDbAgentConfig(dbAgentInfo));
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "error db agents from stored session", e);
        }
        
        return dbAgents;
    }
    
    /**
     * The collector host comes from the collector info, and the connection string and database
     * host names come from agent properties. These host names are what the hostname filter
     * compares against.
     */
    protected DbAgentConfig toDbAgentConfig(DbAgentInfo dbAgentInfo) {
        DbAgentConfig config = new DbAgentConfig();

        config.setAgentName(dbAgentInfo.getDbAgentName());
        
        AgentInfo agentInfo = dbAgentInfo.getAgentInfo();
        config.setCollectorHost(agentInfo.getCollectorInfo().getHost());
        config.setCollectorName(agentInfo.getCollectorName());
        config.setConnectionString(agentInfo.getProperties().getProperty("agent.db.connection.string"));
        
        String dbHostNames = agentInfo.getProperties().getProperty("agent.db.all.hostnames");
        config.restoreDbHostNames(dbHostNames);
        
        return config;
    }
    
    private PurePathFileSession loadSession(StoredSessionReference sessionReference) {
        StoredSessionAccessor sessionManager = getSessionManager();
        if (sessionManager != null) {
            try {
                return sessionManager.getPurePathSession(sessionReference);
            } catch (IOException e) {
                // Logged at FINE, while the health provider's matching loader logs at WARNING.
                logger.log(Level.FINE, "error reading session", e);
                return null;
            }
        }
        return null;
    }
}
