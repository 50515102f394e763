package com.dynatrace.diagnostics.global.dbagent;

import java.util.Locale;

import com.dynatrace.diagnostics.global.AgentInfo;

/**
 * Kinds of database a database agent monitors. Sent as the ordinal, so the order of the constants is fixed.
 */
public enum DbMonitoringDatabaseType {
	UNKNOWN(),
	ORACLE("jdbc:oracle:"),
	SQLSERVER("jdbc:sqlserver:", "jdbc:microsoft:sqlserver:", "jdbc:jtds:sqlserver:"),
	MYSQL("jdbc:mysql:", "jdbc:mariadb:");

	/** Agent property holding the connection string of a database agent. */
	private static final String CONNECTION_STRING_PROPERTY = "agent.db.connection.string";

	private final String[] jdbcPrefixes;

	private DbMonitoringDatabaseType(String... jdbcPrefixes) {
		this.jdbcPrefixes = jdbcPrefixes;
	}

	public static DbMonitoringDatabaseType fromByte(byte ord) {
		DbMonitoringDatabaseType[] values = values();
		return ord >= 0 && ord < values.length ? values[ord] : UNKNOWN;
	}

	/** @return the type whose name matches, ignoring case, spaces and underscores; UNKNOWN otherwise */
	public static DbMonitoringDatabaseType fromString(String type) {
		if (type != null) {
			String normalized = type.replace(" ", "").replace("_", "").toUpperCase(Locale.ENGLISH);
			for (DbMonitoringDatabaseType value : values()) {
				if (value.name().equals(normalized)) {
					return value;
				}
			}
		}
		return UNKNOWN;
	}

	/** @return the type named by the prefix of a JDBC URL; UNKNOWN otherwise */
	public static DbMonitoringDatabaseType fromJdbcString(String jdbcUrl) {
		if (jdbcUrl != null) {
			String url = jdbcUrl.toLowerCase(Locale.ENGLISH);
			for (DbMonitoringDatabaseType value : values()) {
				for (String prefix : value.jdbcPrefixes) {
					if (url.startsWith(prefix)) {
						return value;
					}
				}
			}
		}
		return UNKNOWN;
	}

	/** @return the type of the database a database agent connects to, from its connection string */
	public static DbMonitoringDatabaseType fromAgent(AgentInfo agentInfo) {
		if (agentInfo == null || agentInfo.getProperties() == null) {
			return UNKNOWN;
		}
		return fromJdbcString(agentInfo.getProperties().getProperty(CONNECTION_STRING_PROPERTY));
	}
}
