/*
 * Recognizes a Cassandra process from the agent's main class or start class property, returning
 * DATABASE_CASSANDRA, or null when neither matches.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;

import java.util.Properties;

import javax.annotation.Nullable;

public class CassandraPropertiesToTierTypeMapper implements PropertiesToTierTypeMapper {

	private static final String START_CLASS_PROPERTY = "agent.environment.startClass";
	private static final String MAIN_CLASS_PROPERTY = "agent.main.class";
	private static final String CASSANDRA_PACKAGE = "org.apache.cassandra";
	private static final String CASSANDRA_PATH = "org/apache/cassandra";

	@Nullable
	@Override
	public TierType map(Properties properties) {
		// Missing properties default to an empty string, so contains never sees null. Lowercasing
		// makes the match case-insensitive. The main class is checked for the slash form of the
		// package path and the start class for the dotted form.
		String mainClass = properties.getProperty(MAIN_CLASS_PROPERTY, "").toLowerCase();
		String startClass = properties.getProperty(START_CLASS_PROPERTY, "").toLowerCase();
		if (mainClass.contains(CASSANDRA_PATH) || startClass.contains(CASSANDRA_PACKAGE)) {
			return TierType.DATABASE_CASSANDRA;
		} else {
			return null;
		}
	}

}
