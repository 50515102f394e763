/*
 * Links database agents to the system profile of each path that used a JDBC connection pool. For
 * every node that carries a ConnectionPoolNodeAttachment, it looks up agents in a local cache
 * keyed by host and then database type. The lookup first uses the pool data's host list. If that
 * gives nothing, it uses the host, type and name parsed from the connection URL. Each matched
 * agent is passed with the profile name to the DbAgentSystemProfileProvider. The cache is a copy
 * taken from that provider and is replaced when the refresh interval has passed or when a match
 * updated nothing.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.global.dbagent.DbAgentInfo;
import com.dynatrace.diagnostics.global.dbagent.DbAgentSystemProfileProvider;
import com.dynatrace.diagnostics.global.dbagent.DbMonitoringDatabaseType;
import com.dynatrace.diagnostics.global.dbagent.DbMonitoringUtils;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class DatabasePerformanceAnalyzer extends MeasureAnalyzerBase<JdbcMeasure> {
    private static final Logger LOG = Logger.getLogger(DatabasePerformanceAnalyzer.class.getName());

    /**
     * Logs only while the named debug flag is active. Every log call below is wrapped in
     * isLoggable, so the message strings are only built when logging is on.
     */
    private static final DebugLogger debugLogger = DebugLogger.useLoggerOfThisClass()
            .logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.dbagent.debugLog");

    /**
     * Milliseconds between time-based cache reloads: 60000 unless the system property overrides
     * it.
     */
    private static final long cacheRefreshInterval =
            SystemPropertyUtil.getLongSystemProperty("db.agent.analyzer.cache.refresh.interval", 60000L);

    private final DbAgentSystemProfileProvider systemProfileProvider;

    /**
     * Maps a host, then a database type, to the agents for that database. Lookups lowercase the
     * host, so only host keys stored in lower case can match. The map stays empty while the
     * provider is null, and then canAnalyzeNode rejects every node.
     */
    private final Map<String, Map<DbMonitoringDatabaseType, Set<DbAgentInfo>>> dbAgentCache = new ConcurrentHashMap<>();
    /**
     * Starting at -1 makes the first analyzed node reload the cache, because the current time
     * minus -1 exceeds the interval.
     */
    private long lastCacheRefresh = -1L;

    public DatabasePerformanceAnalyzer(final MetricGroupContext metricGroupContext,
                                       final DbAgentSystemProfileProvider dbAgentSystemProfileProvider) {
        super(metricGroupContext, "Database Performance", new JdbcMeasure());
        this.systemProfileProvider = dbAgentSystemProfileProvider;
    }

    /**
     * The identifier is built from the system id and the reference alone, so useNames has no
     * effect on it.
     */
    @Override
    public UniqueMeasureIdentifierInterface subscribeMeasure(final MeasureReferenceInterface<?> measureReference,
                                                             final boolean useNames) {
        //ignore useNames
        return new UniqueMeasureIdentifier(this.systemIdProvider.getSystemId(), measureReference);
    }

    @Override
    public void analyzeExecPathNode(final ProcessibleExecPathNode execPathNode) {
        if (debugLogger.isLoggable(Level.INFO)) {
            debugLogger.debugLog(Level.INFO, "analyzeExecPathNode: new purepath #" + execPathNode.hashCode() + ": " + execPathNode);
        }

        // The reload runs before canAnalyzeNode so that an empty cache can fill in. With the
        // default interval, a node 60001 ms after the last reload triggers one, while a node at
        // exactly 60000 ms does not.
        if (System.currentTimeMillis() - lastCacheRefresh > cacheRefreshInterval) {
            refreshCache2();
        }

        if (!canAnalyzeNode(execPathNode)) {
            return;
        }

        // canAnalyzeNode has checked that this attachment exists. Its pool data may still be null,
        // and in that case only the URL fallback below runs.
        final ConnectionPoolNodeAttachment firstNodeAttachment = execPathNode.getFirstNodeAttachment(ConnectionPoolNodeAttachment.TYPE);
        final ConnectionPoolData poolData = firstNodeAttachment.getData();
        if (debugLogger.isLoggable(Level.INFO)) {
            debugLogger.debugLog(Level.INFO, "analyzeExecPathNode: #" + execPathNode.hashCode() + ": poolData: " + poolData);
        }

        Set<DbAgentInfo> relatedDbAgents = null;

        if (poolData != null) {
            final String dbTypeFromPurePath = poolData.getDbType();
            final String dbHostsFromPurePath = poolData.getDbHost();
            String dbNameFromPurePath = poolData.getDbName();
            // A missing database name is passed to the matcher as an empty string rather than
            // null.
            if (dbNameFromPurePath == null) {
                dbNameFromPurePath = "";
            }

            if (debugLogger.isLoggable(Level.INFO)) {
                debugLogger.debugLog(Level.INFO, "analyzeExecPathNode: #" + execPathNode.hashCode() +
                        ": dbType: " + dbTypeFromPurePath + ", dbHosts: " + dbHostsFromPurePath);
            }

            if (dbHostsFromPurePath != null) {
                // The host field may list several hosts separated by ';'. For example, "db1;db2"
                // is looked up as db1 and as db2 and the matches are united. Empty entries, such
                // as the middle one in "db1;;db2", are skipped. A type that does not parse to an
                // enum value skips every host.
                final String[] dbHostsSplitted = dbHostsFromPurePath.split(";");
                final DbMonitoringDatabaseType dbTypeFromPurePathEnum = DbMonitoringDatabaseType.fromString(dbTypeFromPurePath);

                if (debugLogger.isLoggable(Level.INFO)) {
                    debugLogger.debugLog(Level.INFO, "analyzeExecPathNode: #" + execPathNode.hashCode() +
                            ": dbTypeFromPurePath: " + dbTypeFromPurePathEnum + ", dbHostsSplitted: " + Arrays.toString(dbHostsSplitted));
                }


                for (String dbHostFromPurePath : dbHostsSplitted) {
                    if (!StringUtils.isNotEmpty(dbHostFromPurePath) || dbTypeFromPurePathEnum == null) continue;

                    final Set<DbAgentInfo> dbAgentByPortalPlatformDB = getDbAgentForDatabase(dbHostFromPurePath,
                            dbTypeFromPurePathEnum, dbNameFromPurePath, poolData.getUrl());
                    if (dbAgentByPortalPlatformDB != null) {

                        if (debugLogger.isLoggable(Level.INFO)) {
                            debugLogger.debugLog(Level.INFO, "analyzeExecPathNode: #" + execPathNode.hashCode() +
                                    ": found match: " + dbAgentByPortalPlatformDB);
                        }

                        // The set is only created on the first non-null match, so relatedDbAgents
                        // stays null when no host matches. A host can return an empty set, which
                        // leaves relatedDbAgents empty and still sends the node to the fallback.
                        relatedDbAgents = (relatedDbAgents == null) ? new HashSet<>() : relatedDbAgents;
                        relatedDbAgents.addAll(dbAgentByPortalPlatformDB);
                    }
                }


                if (CollectionUtils.isNotEmpty(relatedDbAgents)) {

                    if (debugLogger.isLoggable(Level.INFO)) {
                        debugLogger.debugLog(Level.INFO, "analyzeExecPathNode: #" + execPathNode.hashCode() +
                                ": calling linkDbAgentToSystemProfile: execPathNode" + execPathNode +
                                ", relatedDbAgents: " + relatedDbAgents);
                    }

                    linkDbAgentToSystemProfile(execPathNode, relatedDbAgents);
                }
            }

        }

        //fallback - if nothing matched from the pool data, host/db name and dbType is extracted from JDBC
        if (CollectionUtils.isEmpty(relatedDbAgents)) {
            // The fallback also runs when the pool data or its host list is null, not only when a
            // match fails. All three lookup values come from the same URL.
            final String getHostFromJDBC = DbMonitoringUtils.getHostFromJdbcConnectionString(firstNodeAttachment.getUrl());
            final DbMonitoringDatabaseType dbTypeFromJDBC = DbMonitoringDatabaseType.fromJdbcString(firstNodeAttachment.getUrl());
            final String dbNameFromJDBC = DbMonitoringUtils.getDbNameFromConnectionString(firstNodeAttachment.getUrl());
            relatedDbAgents = findRelatedDbAgents(getHostFromJDBC, dbTypeFromJDBC, dbNameFromJDBC, firstNodeAttachment.getUrl());

            if (debugLogger.isLoggable(Level.INFO)) {
                debugLogger.debugLog(Level.INFO, "analyzeExecPathNode: #" + execPathNode.hashCode() +
                        ": fallback to old way: hostFromJDBC: " + getHostFromJDBC + ", dbNameFromJDBC: " + dbNameFromJDBC + ", dbTypeFromJDBC: " + dbTypeFromJDBC + ", relatedDbAgents: " + relatedDbAgents);
            }

            if (CollectionUtils.isNotEmpty(relatedDbAgents)) {
                if (debugLogger.isLoggable(Level.INFO)) {
                    debugLogger.debugLog(Level.INFO, "analyzeExecPathNode: #" + execPathNode.hashCode() +
                            ": found match with old way: " + relatedDbAgents);
                }
                linkDbAgentToSystemProfile(execPathNode, relatedDbAgents);
            }
        }

    }

    /**
     * A missing host, a null type or a null lookup result becomes an empty set, so the caller only
     * needs the emptiness check.
     */
    private final Set<DbAgentInfo> findRelatedDbAgents(final String getHostFromPurePath, final DbMonitoringDatabaseType dbTypeFromPurePath,
                                                 final String dbNameFromPurePath, final String jdbcString) {
        if (StringUtils.isNotEmpty(getHostFromPurePath) && dbTypeFromPurePath != null) {
            final Set<DbAgentInfo> dbAgentByPortalPlatformDB = getDbAgentForDatabase(getHostFromPurePath, dbTypeFromPurePath, dbNameFromPurePath, jdbcString);
            if (dbAgentByPortalPlatformDB != null) {
                return dbAgentByPortalPlatformDB;
            }
        }

        return Collections.emptySet();
    }

    /**
     * Returns null at each step that finds nothing: a null host, a host not in the cache, or no
     * agents for that type on the host. Otherwise it passes the host's agents for the type to
     * DbMonitoringUtils to pick those whose service or instance name matches, and returns that
     * result unchanged.
     */
    private Set<DbAgentInfo> getDbAgentForDatabase(final String dbHost, final DbMonitoringDatabaseType type,
                                                   final String dbName, final String connectionString) {
        if (debugLogger.isLoggable(Level.INFO)) {
            debugLogger.debugLog(Level.INFO,"getDbAgentForDatabase: host: " + dbHost + ", DbMonitoringDatabaseType: " + type + ", connectionString: " + connectionString);
        }

        if (dbHost == null) {
            return null;
        }

        final Map<DbMonitoringDatabaseType, Set<DbAgentInfo>> dbTypesForHost = dbAgentCache.get(dbHost.toLowerCase());
        if (debugLogger.isLoggable(Level.INFO)) {
            debugLogger.debugLog(Level.INFO, "getDbAgentForDatabase: dbTypesForHost: " + dbTypesForHost);
        }

        if (dbTypesForHost == null) {
            return null;
        }

        final Set<DbAgentInfo> possibleAgents = dbTypesForHost.get(type);
        if (debugLogger.isLoggable(Level.INFO)) {
            debugLogger.debugLog(Level.INFO, "getDbAgentForDatabase: possibleAgents: " + possibleAgents);
        }

        if (CollectionUtils.isEmpty(possibleAgents)) {
            return null;
        }

        // best effort, name and host should match
        final Set<DbAgentInfo> foundAgents = DbMonitoringUtils.findAgentWithMatchingServiceOrInstanceName(dbHost, type, dbName, connectionString, possibleAgents);
        if (debugLogger.isLoggable(Level.INFO)) {
            debugLogger.debugLog(Level.INFO, "getDbAgentForDatabase: foundAgents: " + foundAgents);
        }
        return foundAgents;
    }

    /**
     * Offers each agent to the provider under the path's system profile name. The profile name is
     * read through the tag agent, which canAnalyzeNode has checked is non-null.
     */
    private void linkDbAgentToSystemProfile(final ProcessibleExecPathNode execPathNode, final Collection<DbAgentInfo> dbAgents) {
        String systemProfileName = execPathNode.getExecPath().getTagAgent().getSystemProfileMatchInfo().getSystemProfileName();

        boolean found = false;
        if (CollectionUtils.isNotEmpty(dbAgents)) {
            for (DbAgentInfo dbAgentInfo : dbAgents) {

                if (debugLogger.isLoggable(Level.INFO)) {
                    debugLogger.debugLog(Level.INFO, "linkDbAgentToSystemProfile: #" + execPathNode.hashCode() +
                            ": calling updateDbAgentInfosPerSystemProfile: dbAgent" + dbAgentInfo + ", systemProfileName: " + systemProfileName);
                }
                // The provider call is placed before "|| found" so that it runs for every agent.
                // With the operands the other way round, short-circuiting would skip the remaining
                // agents after the first success.
                found = systemProfileProvider.updateDbAgentInfosPerSystemProfile(dbAgentInfo, systemProfileName) || found;
            }
        }

        if (debugLogger.isLoggable(Level.INFO)) {
            debugLogger.debugLog(Level.INFO, "linkDbAgentToSystemProfile: #" + execPathNode.hashCode() +
                    ": systemProfileName: " + systemProfileName + ", added: " + found);
        }

        // If the provider reported no update for any agent, the cache is reloaded at once instead
        // of waiting for the interval.
        if (!found) {
            refreshCache2();
        }
    }

    /**
     * Returns true only if all four checks pass: a provider is present, the cache is not empty,
     * the node has a connection pool attachment, and the path has a tag agent. Each failure is
     * logged when debugging is on.
     */
    private boolean canAnalyzeNode(final ProcessibleExecPathNode execPathNode) {
        if (systemProfileProvider == null) {
            if (debugLogger.isLoggable(Level.WARNING)) {
                debugLogger.debugLog(Level.WARNING, "canAnalyzeNode: #" + execPathNode.hashCode() + ": dbAgentSystemProfileProvider == null");
            }
            return false;
        }
        if (dbAgentCache.isEmpty()) {
            if (debugLogger.isLoggable(Level.WARNING)) {
                debugLogger.debugLog(Level.WARNING, "canAnalyzeNode: #" + execPathNode.hashCode() + ": cache.isEmpty()");
            }
            return false;
        }

        final ConnectionPoolNodeAttachment connectionPoolNode = execPathNode.getFirstNodeAttachment(ConnectionPoolNodeAttachment.TYPE);
        if (connectionPoolNode == null) {
            if (debugLogger.isLoggable(Level.INFO)) {
                debugLogger.debugLog(Level.INFO, "canAnalyzeNode: #" + execPathNode.hashCode() + ": connectionPoolNode == null");
            }
            return false;
        }

        boolean hasTagAgent = execPathNode.getExecPath().getTagAgent() != null;
        if (hasTagAgent) {
            if (debugLogger.isLoggable(Level.INFO)) {
                debugLogger.debugLog(Level.INFO, "canAnalyzeNode: #" + execPathNode.hashCode() + ": true");
            }
        } else {
            if (debugLogger.isLoggable(Level.WARNING)) {
                debugLogger.debugLog(Level.WARNING, "canAnalyzeNode: #" + execPathNode.hashCode() + ": node.getExecPath().getTagAgent() == null");
            }
        }
        return hasTagAgent;
    }

    /**
     * This pre-check on node info needs only a provider and at least one connection pool
     * attachment. It leaves out the cache and tag agent checks that analyzeExecPathNode applies
     * later.
     */
    @Override
    public boolean canAnalyzeNodeInfo(final NodeInfoInterface node) {
        if (systemProfileProvider == null) {
            return false;
        }
        return CollectionUtils.isNotEmpty(node.getNodeAttachments(ConnectionPoolNodeAttachment.class));
    }

    /**
     * Replaces the cache content with the provider's copy. The map is cleared first, so agents the
     * provider no longer reports disappear. With no provider or a null copy, the map is left
     * empty. The timestamp is updated in every case, so the next time-based reload waits a full
     * interval.
     */
    private void refreshCache2() {
        if (debugLogger.isLoggable(Level.INFO)) {
            debugLogger.debugLog(Level.INFO, "refreshCache() call");
        }

        if (systemProfileProvider != null) {
            dbAgentCache.clear();

            final Map<String, Map<DbMonitoringDatabaseType, Set<DbAgentInfo>>> dbAgentForDatabase = systemProfileProvider.getDbAgentForDatabaseCopy();
            if (dbAgentForDatabase != null) {
                dbAgentCache.putAll(dbAgentForDatabase);
            }
        }
        lastCacheRefresh = System.currentTimeMillis();

        if (debugLogger.isLoggable(Level.INFO)) {
            debugLogger.debugLog(Level.INFO, "refreshCache(): cache content: " + dbAgentCache);
        }
    }
}
