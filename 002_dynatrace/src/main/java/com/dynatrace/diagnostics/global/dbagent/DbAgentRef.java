/*
 * Identifies a database agent by name and monitored database type as an immutable value; the
 * ordering agrees with equals because both use the same two fields.
 */
package com.dynatrace.diagnostics.global.dbagent;

import java.util.Objects;

/**
 * Names a database agent and the kind of database it monitors. Ordered by name, then type.
 */
public class DbAgentRef implements Comparable<DbAgentRef> {

	private final String name;
	private final DbMonitoringDatabaseType type;

	public DbAgentRef(String name, DbMonitoringDatabaseType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public DbMonitoringDatabaseType getType() {
		return type;
	}

	@Override
	public int compareTo(DbAgentRef other) {
		int result = name.compareTo(other.name);
		// Enum comparison follows declaration order, so ("a", UNKNOWN) sorts before ("a", ORACLE).
		return result != 0 ? result : type.compareTo(other.type);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DbAgentRef)) {
			return false;
		}
		DbAgentRef other = (DbAgentRef) obj;
		return Objects.equals(name, other.name) && type == other.type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type);
	}
}
