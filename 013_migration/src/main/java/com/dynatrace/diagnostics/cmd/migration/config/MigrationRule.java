package com.dynatrace.diagnostics.cmd.migration.config;

import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;

/**
 * A regular expression that the whole slash-separated path has to match, the strategy for
 * matching paths and an optional minimum target version. Paths are matched relative to the
 * installation directory, both while collecting and while migrating; patterns may start with an
 * optional folder prefix such as "(.*&#47;)?".
 */
public class MigrationRule {

	/** Class cache files, put in front of all rules unless the class cache is left out. */
	public static final MigrationRule CLASS_CACHE_MIGRATION_RULE = new MigrationRule(
			"(.*/)?classcache/.*", MigrationStrategy.REPLACE, null);

	/** Agentres jars of updates; collected only, the active agentres rule writes them. */
	public static final MigrationRule UPDATE_AGENTRES_RULE = new MigrationRule(
			"(.*/)?(server|collector)/lib/agentres-[^/]+\\.jar", MigrationStrategy.COLLECT, null);

	/** Agentres jar of the installation; collected only, the active agentres rule writes it. */
	public static final MigrationRule GA_AGENTRES_RULE = new MigrationRule(
			"(.*/)?(server|collector)/lib/agentres\\.jar", MigrationStrategy.COLLECT, null);

	/** Ini-files copied for manual migration. */
	public static final MigrationRule MANUAL_INI_RULE = new MigrationRule(
			".*\\.ini", MigrationStrategy.MANUAL, null);

	/** Ini-files collected only, the active ini rule migrates them. */
	public static final MigrationRule COLLECT_INI_RULE = new MigrationRule(
			".*\\.ini", MigrationStrategy.COLLECT, null);

	private final String pattern;
	private final MigrationStrategy strategy;
	private final DTVersion minTargetVersion;

	/**
	 * @param pattern regular expression the whole path has to match, not null or empty
	 * @param strategy not null
	 * @param minTargetVersion may be null
	 */
	public MigrationRule(String pattern, MigrationStrategy strategy, DTVersion minTargetVersion) {
		if (pattern == null || pattern.isEmpty()) {
			throw new IllegalArgumentException("pattern cannot be null or empty!");
		}
		if (strategy == null) {
			throw new IllegalArgumentException("strategy cannot be null!");
		}
		this.pattern = pattern;
		this.strategy = strategy;
		this.minTargetVersion = minTargetVersion;
	}

	public String getPattern() {
		return pattern;
	}

	public MigrationStrategy getStrategy() {
		return strategy;
	}

	public DTVersion getMinTargetVersion() {
		return minTargetVersion;
	}

	/**
	 * @return the rule as one element of the migration config file
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(MigrationConfigSerializer.RULE_ELEMENT);
		sb.append(" ").append(MigrationConfigSerializer.PATTERN_ATTR).append("=\"").append(escape(pattern)).append("\"");
		sb.append(" ").append(MigrationConfigSerializer.STRATEGY_ATTR).append("=\"").append(strategy).append("\"");
		if (minTargetVersion != null) {
			sb.append(" ").append(MigrationConfigSerializer.MIN_TARGET_VERSION_ATTR).append("=\"").append(minTargetVersion).append("\"");
		}
		sb.append("/>");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public int hashCode() {
		int result = pattern.hashCode();
		result = 31 * result + strategy.hashCode();
		result = 31 * result + (minTargetVersion == null ? 0 : minTargetVersion.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		MigrationRule other = (MigrationRule) obj;
		return pattern.equals(other.pattern) && strategy == other.strategy
				&& (minTargetVersion == null ? other.minTargetVersion == null : minTargetVersion.equals(other.minTargetVersion));
	}

	@Override
	public String toString() {
		return toXML();
	}
}
