/*
 * Lists every option the migration tool accepts, each with a long name, a one-character
 * abbreviation or the zero character for none, the number of values it takes, and help text.
 * Entries taking zero values are flags, read through isFlagSet; the others carry a value read
 * through getOption. Name comparison through nameEquals ignores case.
 */
package com.dynatrace.diagnostics.cmd.migration.args;

public enum Parameter {

	MIGRATION("migration", 'm', 0, ""),
	UNDOMIGRATION("undomigration", 'u', 0, ""),
	RELEASE_NOTES("releaseNotes", 'r', 0, ""),
	VERSION("version", 'v', 0, "Shows the version of the migration tool"),
	NOCLASSCACHE("noClassCache", '\0', 0, ""),
	NOAGENTRESMODIFICATION("noAgentResModification", '\0', 0, ""),
	SILENT("silent", 'y', 0, ""),
	SKIP_DTHOME_CHECK("skipDTHomeCheck", '\0', 0, ""),
	SKIP_RUNNING_CHECK("skipRunningCheck", '\0', 0, ""),
	IGNORESPACE("ignoreSpace", '\0', 0, ""),
	DROP_INVALID_FILENAMES("dropInvalidFilenames", '\0', 0, ""),
	IGNORE_NO_READ_ACCESS("ignoreNoReadAccess", '\0', 0, ""),

	SOURCE_DTHOME("sourceDTHome", 's', 1, ""),
	SOURCE_ARCHIVE("sourceArchive", 'a', 1, ""),
	TARGET_DTHOME("targetDTHome", 't', 1, ""),
	MIGRATE_INSTANCES("migrateInstances", 'i', 1, ""),
	MIGRATE_COLL_INST("migrateCollectorInstance", '\0', 1, ""),
	MAKE_SERVER_INSTANCE_DEF("makeServerInstanceDefault", '\0', 1, ""),
	MAKE_COLLECTOR_INSTANCE_DEF("makeCollectorInstanceDefault", '\0', 1, ""),
	BACKUP_DIR("backupDir", '\0', 1, ""),
	CONFIG("config", 'c', 1, ""),
	COMPRESSION("compression", 'x', 1, ""),
	AUTO_INI("autoIni", '\0', 1, "Automatic ini-file migration"),
	AGENTRES("agentres", '\0', 1, "Agentres inclusion"),
	UPGRADE_AGENTS("upgradeAgents", '\0', 1, ""),

	TARGET_ARCHIVEDIR("targetArchiveDir", '\0', 1, ""),
	TARGET_ARCHIVE("targetArchive", '\0', 1, "");

	private final String		name;
	private final char			abbreviation;
	private final int			numOptions;
	private final String		help;

	/**
	 * An empty name or negative count throws while the enum class initializes, which leaves the
	 * whole type unusable, so a bad entry surfaces at first use.
	 */
	private Parameter(String name, char abbreviation, int numOptions,String help) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		if (numOptions < 0) {
			throw new IllegalArgumentException("Invalid numOptions: " + numOptions);
		}
		this.numOptions = numOptions;
		this.name = name;
		this.abbreviation = abbreviation;
		this.help = help;
	}

	public boolean nameEquals(String name){
		return this.name.equalsIgnoreCase(name);
	}
	/**
	 * Zero values means the option is a presence-only flag.
	 */
	public boolean isFlag(){
		boolean rv = false;
		if(numOptions == 0) rv = true;
		return rv;
	}

	public String getName() {
		return name;
	}

	public boolean hasAbbreviation() {
		return abbreviation != '\0';
	}

	public char getAbbreviation() {
		return abbreviation;
	}

	public int getNumOptions() {
		return numOptions;
	}

	public String getCmdForm(){
		return "-" + getName();
	}

	@Override
	public String toString() {
		// Prints the abbreviation even when it is the zero character; hasAbbreviation tells such
		// entries apart.
		return "--" + name + "\t[-" + abbreviation + "]:\t" + help;
	}


}
