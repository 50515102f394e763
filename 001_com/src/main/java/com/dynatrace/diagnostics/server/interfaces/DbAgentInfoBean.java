/*
 * Gathers display data for one database agent from two sources: runtime details from the server's
 * AgentInfo, and collector and login settings from the DbAgentConfig. Callers fill it with
 * fillAgentInfoFields and fillDbAgentConfigFields in either order, because each sets its own
 * distinct fields. Getters return whatever has been filled so far. Equality, hashing and toString
 * cover all eleven fields, so two beans match only when both sources agree.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.dbagent.DbAgentConfig;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class DbAgentInfoBean {
    /**
     * Each field stays null until its fill method runs, and there are no setters, so the fill
     * methods are the only writers.
     */
    private String agentName;
    private String agentId;
    private String collectorHost;
    private String collectorName;
    private String login;
    private String dbVersion;
    private String connectionString;
    private String connectionState;
    private String connectionStateMsg;
    private String dbHostAgentHostname;
    private String dbAgentDbHostNames;

    /**
     *
     * @param agentInfo {@link AgentInfo} for the corresponding dbagent (agent info taken from the diagnostics server).
     */
    public void fillAgentInfoFields(AgentInfo agentInfo) {
        // agentInfo must not be null, since it is dereferenced at once; calling again overwrites
        // the earlier values.
        this.agentName = agentInfo.getName();
        // The numeric id is kept as a string, for example id 42 becomes "42".
        this.agentId = Integer.toString(agentInfo.getAgentId());
        // Each of these reads one agent property by a fixed key.
        this.dbVersion = agentInfo.getProperties().getProperty("agent.db.version");
        this.connectionString = agentInfo.getProperties().getProperty("agent.db.connection.string");
        this.connectionState = agentInfo.getProperties().getProperty("agent.db.connection.state");
        this.connectionStateMsg = agentInfo.getProperties().getProperty("agent.db.connection.state.message");
        this.dbHostAgentHostname = agentInfo.getProperties().getProperty("agent.db.hostagent.hostname");
        this.dbAgentDbHostNames = agentInfo.getProperties().getProperty("agent.db.all.hostnames");
    }

    /**
     *
     * @param dbAgentConfig The {@link DbAgentConfig} for the corresponding dbagent (taken from the configuration).
     */
    public void fillDbAgentConfigFields(DbAgentConfig dbAgentConfig) {
        // dbAgentConfig must not be null; only these three fields are set, so the agent-info
        // fields are left as they were.
        this.collectorHost = dbAgentConfig.getCollectorHost();
        this.collectorName = dbAgentConfig.getCollectorName();
        this.login = dbAgentConfig.getLogin();
    }

    public String getAgentId() {
        return agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getCollectorHost() {
        return collectorHost;
    }

    public String getCollectorName() {
        return collectorName;
    }

    public String getLogin() {
        return login;
    }

    public String getConnectionState() {
        return connectionState;
    }

    public String getConnectionStateMsg() {
        return connectionStateMsg;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public String getDbAgentDbHostNames() {
        return dbAgentDbHostNames;
    }

    public String getDbHostAgentHostname() {
        return dbHostAgentHostname;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // bean.
        if (o == null || getClass() != o.getClass()) return false;

        DbAgentInfoBean that = (DbAgentInfoBean) o;

        // EqualsBuilder compares each pair null-aware, so two unfilled fields count as equal.
        return new EqualsBuilder()
            .append(agentName, that.agentName)
            .append(agentId, that.agentId)
            .append(collectorHost, that.collectorHost)
            .append(collectorName, that.collectorName)
            .append(login, that.login)
            .append(dbVersion, that.dbVersion)
            .append(connectionString, that.connectionString)
            .append(connectionState, that.connectionState)
            .append(connectionStateMsg, that.connectionStateMsg)
            .append(dbHostAgentHostname, that.dbHostAgentHostname)
            .append(dbAgentDbHostNames, that.dbAgentDbHostNames)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal beans always have equal
        // hashes; Objects.hash accepts nulls.
        return Objects.hash(agentName, agentId, collectorHost, collectorName, login, dbVersion, connectionString,
            connectionState, connectionStateMsg, dbHostAgentHostname, dbAgentDbHostNames);
    }

    @Override
    public String toString() {
        // Prints each field value in single quotes, and an unfilled field shows as 'null'.
        return new StringBuilder("DbAgentInfoBean{")
            .append("agentId='").append(agentId).append('\'')
            .append(", agentName='").append(agentName).append('\'')
            .append(", collectorHost='").append(collectorHost).append('\'')
            .append(", collectorName='").append(collectorName).append('\'')
            .append(", login='").append(login).append('\'')
            .append(", dbVersion='").append(dbVersion).append('\'')
            .append(", connectionString='").append(connectionString).append('\'')
            .append(", connectionState='").append(connectionState).append('\'')
            .append(", connectionStateMsg='").append(connectionStateMsg).append('\'')
            .append(", dbHostAgentHostname='").append(dbHostAgentHostname).append('\'')
            .append(", dbAgentDbHostNames='").append(dbAgentDbHostNames).append('\'')
            .append('}').toString();
    }
}
