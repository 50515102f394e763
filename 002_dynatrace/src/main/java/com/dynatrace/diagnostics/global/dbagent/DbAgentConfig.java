/*
 * Holds the settings of one database agent and writes them to and reads them from a memento under
 * fixed string keys. saveState and restoreState use the same keys. The host name set travels as
 * one string joined by ';', which restoreDbHostNames splits again, so the hosts a and b round-trip
 * through "a;b". Neither method touches the password field, so restoring leaves it unchanged.
 */
package com.dynatrace.diagnostics.global.dbagent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * Settings of one database agent: its name, collector, connection string, login and the
 * database host names. The password is sent apart from the memento.
 */
public class DbAgentConfig implements StatefulObjectInterface {

	public static final String MEMENTO_TYPE_ID = "dbagentconfig";

	private static final String HOST_NAME_SEPARATOR = ";";

	private String agentName;
	private String collectorHost;
	private String collectorName;
	private String connectionString;
	private String login;
	private String password;
	/**
	 * A LinkedHashSet keeps the host names in first-added order and drops duplicates, so the
	 * joined form that saveState writes is stable.
	 */
	private Set<String> databaseHostNames = new LinkedHashSet<String>();

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getCollectorHost() {
		return collectorHost;
	}

	public void setCollectorHost(String collectorHost) {
		this.collectorHost = collectorHost;
	}

	public String getCollectorName() {
		return collectorName;
	}

	public void setCollectorName(String collectorName) {
		this.collectorName = collectorName;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Set<String> getDatabaseHostNames() {
		// A read-only view over the live set: later restores show through it, but callers cannot
		// add or remove hosts.
		return Collections.unmodifiableSet(databaseHostNames);
	}

	/** Sets the host names from their joined form (separated by ';'); null leaves none. */
	public void restoreDbHostNames(String dbHostNames) {
		// Clearing first makes each call a replace, not a merge.
		databaseHostNames.clear();
		if (dbHostNames == null) {
			return;
		}
		for (String host : dbHostNames.split(HOST_NAME_SEPARATOR)) {
			// Empty pieces come from doubled or leading separators: "a;;b;a" yields a and b, in
			// that order.
			if (!host.isEmpty()) {
				databaseHostNames.add(host);
			}
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString("agentname", agentName);
		memento.putString("collectorhost", collectorHost);
		memento.putString("collectorname", collectorName);
		memento.putString("connectionstring", connectionString);
		memento.putString("login", login);
		// An empty set is saved as the empty string, which restores to an empty set again.
		memento.putString("dbhostnames", String.join(HOST_NAME_SEPARATOR, databaseHostNames));
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		agentName = memento.getString("agentname");
		collectorHost = memento.getString("collectorhost");
		collectorName = memento.getString("collectorname");
		connectionString = memento.getString("connectionstring");
		login = memento.getString("login");
		restoreDbHostNames(memento.getString("dbhostnames"));
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
}
