package com.dynatrace.diagnostics.global.dbagent;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads database host and database (service, instance or schema) names from JDBC connection strings,
 * and matches database agents by them.
 */
public final class DbMonitoringUtils {

	private static final String CONNECTION_STRING_PROPERTY = "agent.db.connection.string";

	/** (HOST=h) and (SERVICE_NAME=s) / (SID=s) of an Oracle descriptor */
	private static final Pattern DESCRIPTOR_HOST = Pattern.compile("\\(\\s*HOST\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern DESCRIPTOR_NAME = Pattern.compile("\\(\\s*(?:SERVICE_NAME|SID)\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	/** jdbc:oracle:thin:@host:port:SID, @//host:port/service, @host:port/service */
	private static final Pattern ORACLE_URL = Pattern.compile("@(?://)?([^:/@]+)(?::\\d+)?[:/]([^:/?;]+)");
	/** jdbc:sqlserver://host[\instance][:port][;databaseName=db] */
	private static final Pattern SQLSERVER_URL = Pattern.compile("//([^:;\\\\/]+)(?:\\\\([^:;/]+))?");
	private static final Pattern SQLSERVER_DB = Pattern.compile(";\\s*(?:databaseName|database)\\s*=\\s*([^;]+)", Pattern.CASE_INSENSITIVE);
	/** jdbc:mysql://host[:port][,host2...]/db[?params] */
	private static final Pattern SLASH_URL = Pattern.compile("//([^:/,?;]+)[^/]*(?:/([^?;/]*))?");

	private DbMonitoringUtils() {
	}

	/** @return the (first) database host of a JDBC URL, or null if it names none */
	public static String getHostFromJdbcConnectionString(String jdbcUrl) {
		if (jdbcUrl == null) {
			return null;
		}
		Matcher m = DESCRIPTOR_HOST.matcher(jdbcUrl);
		if (m.find()) {
			return m.group(1);
		}
		switch (DbMonitoringDatabaseType.fromJdbcString(jdbcUrl)) {
			case ORACLE:
				m = ORACLE_URL.matcher(jdbcUrl);
				return m.find() ? m.group(1) : null;
			case SQLSERVER:
				m = SQLSERVER_URL.matcher(jdbcUrl);
				return m.find() ? m.group(1) : null;
			default:
				m = SLASH_URL.matcher(jdbcUrl);
				return m.find() ? m.group(1) : null;
		}
	}

	/**
	 * @return the database of a JDBC URL: the Oracle service name or SID, the SQL Server instance or
	 *         database name, the schema of other URLs; null if it names none
	 */
	public static String getDbNameFromConnectionString(String jdbcUrl) {
		if (jdbcUrl == null) {
			return null;
		}
		Matcher m = DESCRIPTOR_NAME.matcher(jdbcUrl);
		if (m.find()) {
			return m.group(1);
		}
		switch (DbMonitoringDatabaseType.fromJdbcString(jdbcUrl)) {
			case ORACLE:
				m = ORACLE_URL.matcher(jdbcUrl);
				return m.find() ? m.group(2) : null;
			case SQLSERVER:
				m = SQLSERVER_DB.matcher(jdbcUrl);
				if (m.find()) {
					return m.group(1).trim();
				}
				m = SQLSERVER_URL.matcher(jdbcUrl);
				return m.find() ? m.group(2) : null;
			default:
				m = SLASH_URL.matcher(jdbcUrl);
				return m.find() && m.group(2) != null && !m.group(2).isEmpty() ? m.group(2) : null;
		}
	}

	/**
	 * @return the agents among possibleAgents of the given type whose connection string names the same
	 *         database (service or instance name, ignoring case) as dbName
	 */
	public static Set<DbAgentInfo> findAgentWithMatchingServiceOrInstanceName(String dbHost, DbMonitoringDatabaseType type,
			String dbName, String connectionString, Set<DbAgentInfo> possibleAgents) {
		Set<DbAgentInfo> found = new HashSet<DbAgentInfo>();
		if (dbName == null || dbName.isEmpty() || possibleAgents == null) {
			return found;
		}
		String wanted = dbName.toLowerCase(Locale.ENGLISH);
		for (DbAgentInfo agent : possibleAgents) {
			if (agent.getAgentInfo() == null || agent.getAgentInfo().getProperties() == null) {
				continue;
			}
			String agentUrl = agent.getAgentInfo().getProperties().getProperty(CONNECTION_STRING_PROPERTY);
			if (DbMonitoringDatabaseType.fromJdbcString(agentUrl) != type) {
				continue;
			}
			String agentDbName = getDbNameFromConnectionString(agentUrl);
			if (agentDbName != null && agentDbName.toLowerCase(Locale.ENGLISH).equals(wanted)) {
				found.add(agent);
			}
		}
		return found;
	}
}
