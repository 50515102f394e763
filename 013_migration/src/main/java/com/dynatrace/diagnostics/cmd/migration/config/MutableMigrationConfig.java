package com.dynatrace.diagnostics.cmd.migration.config;

/**
 * A migration config whose rules are built up and switched by the command-line options.
 */
public interface MutableMigrationConfig extends MigrationConfig {

	/**
	 * Appends a rule; it has lower priority than every rule added before.
	 */
	public void addNextMigrationRule(MigrationRule a_migrationRule);

	/**
	 * Puts the class cache rule in front of all rules (true) or removes it (false).
	 */
	public void setForceClassCacheMigration(boolean a_forceClassCacheMigration);

	/**
	 * Switches the active rule that writes the agentres jar into the target.
	 */
	public void setAgentResModification(boolean a_agentResModfication);

	/**
	 * Includes (true) or excludes (false) the agentres jars.
	 */
	public void setAgentRes(boolean a_agentRes);

	/**
	 * Switches the automatic migration of ini-files (true) or their manual migration (false).
	 */
	public void setAutoIni(boolean a_autoIni);
}
