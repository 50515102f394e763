/*
 * Turns a parsed command line into the settings for one migration run. The constructor hands the
 * parser to load, which reads every option as text, applies flags, checks that options are
 * combined legally, validates the source and target paths on disk and fills the public fields. It
 * throws ArgumentParsingException, or a file-system or runtime exception, at the first conflict.
 * Order inside load matters, because later checks read fields set by earlier ones, such as
 * migrateInstances and sourceDTHome. After construction the object is read through its public
 * fields and a few query methods.
 */
package com.dynatrace.diagnostics.cmd.migration.args;

import com.dynatrace.diagnostics.cmd.migration.FileSystemChangeException;
import com.dynatrace.diagnostics.cmd.migration.backup.BackupUtil;
import com.dynatrace.diagnostics.cmd.migration.config.MutableMigrationConfig;
import com.dynatrace.diagnostics.cmd.migration.io.ZipUtil;
import com.dynatrace.diagnostics.cmd.migration.util.DTFileHelper;
import com.dynatrace.diagnostics.cmd.migration.util.FileHelper;
import com.dynatrace.diagnostics.cmd.migration.util.ParameterUtil;

import java.io.File;

public class Arguments {

	public File			sourceDTHome;
	/**
	 * Stays true unless the noClassCache flag is given.
	 */
	public boolean		isClassCache					= true;
	/**
	 * Cleared by the noAgentResModification flag, and also whenever an agentres value is given.
	 */
	public boolean		modifyAgentRes					= true;

	public File			sourceArchive;
	public File			targetDTHome;
	/**
	 * Starts as ALL; load only replaces it when a target installation is given.
	 */
	public MigrateInstances	migrateInstances				= MigrateInstances.ALL;

	/**
	 * Name of the single collector instance to migrate; null leaves the choice to
	 * migrateInstances, see migrateCollectorInstance(String).
	 */
	public String		migrateCollectorInstance;

	public File			backupDir;
	/**
	 * Root backup folder derived from the target installation; backupDir equals it unless the
	 * backupDir option names another folder, in which case isCustomBackupDir becomes true.
	 */
	public File			backupDirDefault;
	public boolean		isCustomBackupDir				= false;

	public File			targetArchiveDir;
	public File			targetArchive;
	public boolean		isSilent						= false;

	public boolean		skipDtHomeCheck					= false;
	/**
	 * Load overwrites this with the skipRunningCheck flag, so a parsed run skips the check only
	 * when the flag is present; the true default only holds for the no-argument constructor.
	 */
	public boolean		skipRunningCheck				= true;

	public boolean		ignoreSpace						= false;
	public File			customConfig;

	public boolean		isCustomConfigured				= false;
	public UpgradeAgents	upgradeAgents				= UpgradeAgents.DEFAULT;

	public boolean		autoIni							= true;

	public boolean			agentres							= true;

	public MutableMigrationConfig	migrationConfig;

	public boolean		dropInvalidFilenames			= false;

	public boolean		checkReadAccess					= true;

	/**
	 * Kept unless the compression option gives a level that ZipUtil accepts.
	 */
	public int			compression						= 1;

	/**
	 * Sentinel meaning no default instance was requested; the two fields below are compared to it
	 * with equals.
	 */
	public  final static 		String INVALID_INSTANCE = "";
	public String		defaultServerInstance			= INVALID_INSTANCE;
	public String		defaultCollectorInstance		= INVALID_INSTANCE;

	/**
	 * Canonical path strings of the chosen source and target, set in load and read through
	 * getSourceName and getTargetName.
	 */
	private String		targetName;
	private String		sourceName;

	/**
	 * Leaves every field at its declared default; sourceName and targetName stay null.
	 */
	public Arguments() {

	}

	/**
	 * Rejects a null parser up front; any failure in load propagates, so a constructed instance
	 * has passed every check in load.
	 */
	public Arguments(ArgumentParser parser) throws Exception {
		if (parser == null) {
			throw new IllegalArgumentException("parser cannot be null");
		}

		load(parser);
	}

	private void load(ArgumentParser parser) throws Exception {

		// Each call reads the first value of an option; isEmpty is called on every result, so an
		// absent option must come back as an empty string, not null.
		final String sourceDTHomeString = parser.getOption(Parameter.SOURCE_DTHOME, 0);
		final String sourceArchiveString = parser.getOption(Parameter.SOURCE_ARCHIVE, 0);
		final String targetDTHomeString = parser.getOption(Parameter.TARGET_DTHOME, 0);
		final String migrateInstancesString = parser.getOption(Parameter.MIGRATE_INSTANCES, 0);
		final String migrateCollectorInstancesString = parser.getOption(Parameter.MIGRATE_COLL_INST, 0);
		final String makeServerInstanceDef		    = parser.getOption(Parameter.MAKE_SERVER_INSTANCE_DEF, 0);
		final String makeCollectorInstanceDef		= parser.getOption(Parameter.MAKE_COLLECTOR_INSTANCE_DEF, 0);
		final String backupDirString = parser.getOption(Parameter.BACKUP_DIR, 0);
		final String targetArchiveDirString = parser.getOption(Parameter.TARGET_ARCHIVEDIR, 0);
		final String targetArchiveString = parser.getOption(Parameter.TARGET_ARCHIVE, 0);
		final String customConfigString = parser.getOption(Parameter.CONFIG, 0);
		final String compressionString = parser.getOption(Parameter.COMPRESSION, 0);
		final String upgradeAgentsValue = parser.getOption(Parameter.UPGRADE_AGENTS, 0);

		final String autoIniValue = parser.getOption(Parameter.AUTO_INI, 0);

		final String agentresValue = parser.getOption(Parameter.AGENTRES, 0);

		if (parser.isFlagSet(Parameter.NOCLASSCACHE)) {
			isClassCache = false;
		}

		// Only YES or NO parse; other text throws IllegalArgumentException, and DEFAULT remains
		// when the option is absent.
		if (!upgradeAgentsValue.isEmpty()) {
			upgradeAgents = UpgradeAgents.parseFrom(upgradeAgentsValue);
		}

		if (parser.isFlagSet(Parameter.NOAGENTRESMODIFICATION)) {
			modifyAgentRes = false;
		}

		// Example: upgradeAgents=yes with noAgentResModification fails here. The check runs before
		// agentres is read below, so a given agentres value does not trigger it.
		if (upgradeAgents.equals(UpgradeAgents.YES) && !modifyAgentRes) {
			throw new ArgumentParsingException("Parameter "
				+ Parameter.NOAGENTRESMODIFICATION.getName()
				+ " also requires "
				+ Parameter.UPGRADE_AGENTS.getName() + "=" + UpgradeAgents.NO);
		}

		if (!autoIniValue.isEmpty()) {
			autoIni = YesNo.parse(autoIniValue);
		}

		// An explicit agentres value also switches off agent-resource modification, whether it is
		// yes or no.
		if (!agentresValue.isEmpty()) {
			agentres = YesNo.parse(agentresValue);
			modifyAgentRes = false;
		}

		isSilent = parser.isFlagSet(Parameter.SILENT);
		skipDtHomeCheck = parser.isFlagSet(Parameter.SKIP_DTHOME_CHECK);
		skipRunningCheck = parser.isFlagSet(Parameter.SKIP_RUNNING_CHECK);
		ignoreSpace = parser.isFlagSet(Parameter.IGNORESPACE);
		dropInvalidFilenames = parser.isFlagSet(Parameter.DROP_INVALID_FILENAMES);
		checkReadAccess = !parser.isFlagSet(Parameter.IGNORE_NO_READ_ACCESS);

		// using either option sourceDTHome or sourceArchive.
		if (!ParameterUtil.allEmptyButOne(sourceDTHomeString, sourceArchiveString)) {
			throw new ArgumentParsingException("Please use either option "
				+ Parameter.SOURCE_DTHOME.getName() + " or "
				+ Parameter.SOURCE_ARCHIVE.getName() + ".");
		}

		// A source archive may not be combined with either archive target option, so it can only
		// be migrated into an installation.
		if (!sourceArchiveString.isEmpty() && (!targetArchiveDirString.isEmpty() || !targetArchiveString.isEmpty())) {
			throw new ArgumentParsingException("When using "
				+ Parameter.SOURCE_ARCHIVE.getName() + " can't use "
				+ Parameter.TARGET_ARCHIVEDIR.getName() + " or "
				+ Parameter.TARGET_ARCHIVE.getName() + ".");
		}

		// Both migrateInstances and backupDir are only handled in the targetDTHome branch below,
		// so they are refused without that option.
		if (!migrateInstancesString.isEmpty() && targetDTHomeString.isEmpty()) {
			throw new ArgumentParsingException("Option " + Parameter.TARGET_DTHOME.getName()
				+ " has to be present when using option "
				+ Parameter.MIGRATE_INSTANCES.getName() + ".");
		}

		if (!backupDirString.isEmpty() && targetDTHomeString.isEmpty()) {
			throw new ArgumentParsingException("Option " + Parameter.TARGET_DTHOME.getName()
				+ " has to be present when using option "
				+ Parameter.BACKUP_DIR.getName() + ".");
		}

		if (!sourceDTHomeString.isEmpty()) {
			sourceDTHome = FileHelper.validateAndGetFile(sourceDTHomeString, "migration source directory", false, false, true);

			// The installation-layout test can be bypassed with skipDTHomeCheck.
			if (!skipDtHomeCheck && !DTFileHelper.isDTHome(sourceDTHome)) {
				throw new ArgumentParsingException("The option " + Parameter.SOURCE_DTHOME.getName()
					+ " doesn't define a Dynatrace Server or Collector install directory.");
			}

			// Since skipRunningCheck comes from its flag, DTFileHelper.checkRunning is called
			// unless that flag is given.
			if (!skipRunningCheck) {
				DTFileHelper.checkRunning(sourceDTHome, "source");
			}

			// Canonical form gives an absolute, resolved name, the same form later compared
			// against the target.
			sourceName = sourceDTHome.getCanonicalPath();
		} else if (!sourceArchiveString.isEmpty()) {
			sourceArchive = FileHelper.validateAndGetFile(sourceArchiveString, "migration source archive", true, false, true);
			sourceName = sourceArchive.getCanonicalPath();
		}

		if (!ParameterUtil.allEmptyButOne(targetArchiveDirString, targetArchiveString, targetDTHomeString)) {
			throw new ArgumentParsingException("Please use exactly one option of: "
				+ Parameter.TARGET_ARCHIVEDIR.getName() + ", "
				+ Parameter.TARGET_ARCHIVE.getName() + " or "
				+ Parameter.TARGET_DTHOME.getName() + ".");
		}

		if (!targetArchiveDirString.isEmpty()) {
			targetArchiveDir = FileHelper.validateAndGetFile(targetArchiveDirString, "migration target archive directory", false, true, false);
		}

		if (!targetArchiveString.isEmpty()) {
			// Example: "out.zip" fails here and "out.dtma" passes; only the ending is checked, and
			// case-sensitively.
			if (!targetArchiveString.endsWith(".dtma")) {
				throw new ArgumentParsingException("Target migration archive must use .dtma extension");
			}

			// An archive path that already exists is refused rather than overwritten; the file
			// itself is not created here.
			targetArchive = new File(targetArchiveString);
			if (targetArchive.exists()) {
				throw new ArgumentParsingException("Target migration archive already exists: " + targetArchiveString);
			}
		}

		// using configuration file
		if (!customConfigString.isEmpty()) {
			customConfig = FileHelper.validateAndGetFile(customConfigString, "custom configuration file", true, false, true);
			if (customConfig != null) {
				isCustomConfigured = true;
			}
		}

		// Without an installation target, installation-only options are rejected; with one, the
		// installation is validated and instance mode, backup folder and default instances are
		// resolved in this order.
		if(targetDTHomeString.isEmpty()) {
			if(!upgradeAgents.equals(UpgradeAgents.DEFAULT)) {
				throw new ArgumentParsingException("The flag "
					+ Parameter.UPGRADE_AGENTS.getName() + " can only used in combination with " + Parameter.TARGET_DTHOME.getName());
			}
			if(!migrateCollectorInstancesString.isEmpty()) {
				throw new ArgumentParsingException("The flag "
					+ Parameter.MIGRATE_COLL_INST.getName() + " can only used in combination with " + Parameter.TARGET_DTHOME.getName());
			}
		}else {
			targetDTHome = FileHelper.validateAndGetFile(targetDTHomeString, "migration target directory", false, true, true);

			if (!skipDtHomeCheck && !DTFileHelper.isDTHome(targetDTHome)) {
				throw new ArgumentParsingException("The option " + Parameter.TARGET_DTHOME.getName()
					+ " doesn't define a Dynatrace Server or Collector install directory.");
			}

			// Canonical paths resolve relative forms and symbolic links, so two spellings of the
			// same folder are still caught.
			if (sourceDTHome != null && sourceDTHome.getCanonicalPath().equals(targetDTHome.getCanonicalPath()))
				throw new ArgumentParsingException("sourceDTHome cannot be the same directory as targetDTHome!");

			if (!skipRunningCheck) {
				DTFileHelper.checkRunning(targetDTHome, "target");
			}

			// check if server instances migration was set
			migrateInstances = MigrateInstances.ALL;
			if (!migrateInstancesString.isEmpty()) {
				// Matching ignores case, so "serverinstances" selects SERVERINSTANCES; unknown
				// text throws IllegalArgumentException.
				migrateInstances = MigrateInstances.parseCommand(migrateInstancesString);
			}

			// Only the explicit server-only or collector-only modes need a matching installation
			// type; ALL and the mixed modes are not checked here.
			if (migrateInstances == MigrateInstances.SERVERINSTANCES && !DTFileHelper.isServerHome(targetDTHome)) {
				throw new ArgumentParsingException("The option " + Parameter.TARGET_DTHOME.getName()
					+ " doesn't define a Dynatrace Server install directory. Therefore server instances cannot be migrated to this install directory.");
			}

			if (migrateInstances == MigrateInstances.COLLECTORINSTANCES && !DTFileHelper.isCollectorHome(targetDTHome)) {
				throw new ArgumentParsingException("The option " + Parameter.TARGET_DTHOME.getName()
					+ " doesn't define a Dynatrace Collector install directory. Therefore collector instances cannot be migrated to this install directory.");
			}

			// Computed even when a custom folder is given, so backupDirDefault is always set in
			// this branch.
			backupDirDefault  = BackupUtil.getRootBackupDir(targetDTHome);
			if (backupDirString.equals("")) {
				backupDir         = backupDirDefault;
				isCustomBackupDir = false;
			} else {
				backupDir = new File(backupDirString);

				if (backupDir.exists()) {
					backupDir = FileHelper.validateAndGetFile(backupDirString, "migration backup directory", false, true, false);
				} else {
					// File.mkdir creates only the last path element, so a custom backup folder
					// whose parent is missing fails with FileSystemChangeException.
					if (!backupDir.mkdir()) {
						throw new FileSystemChangeException("Cannot create migration backup directory " + backupDir);
					}
				}

				isCustomBackupDir = true;
			}

			// server instances
			if (!makeServerInstanceDef.equals(INVALID_INSTANCE)) {
				if (migrateInstances != MigrateInstances.SERVERINSTANCES)
					throw new ArgumentParsingException("The option " + Parameter.MAKE_SERVER_INSTANCE_DEF.getName()
						+ " is only allowed in combination with " + "-" + Parameter.MIGRATE_INSTANCES.getName() + " " + MigrateInstances.SERVERINSTANCES.getCommand());

				defaultServerInstance = makeServerInstanceDef;
			}

			// collector instances
			if (!makeCollectorInstanceDef.equals(INVALID_INSTANCE)) {
				if (migrateInstances != MigrateInstances.COLLECTORINSTANCES)
					throw new ArgumentParsingException("The option " + Parameter.MAKE_COLLECTOR_INSTANCE_DEF.getName()
						+ " is only allowed in combination with " + "-" + Parameter.MIGRATE_INSTANCES.getName() + " " + MigrateInstances.COLLECTORINSTANCES.getCommand());

				defaultCollectorInstance = makeCollectorInstanceDef;
			}

			// Naming one collector instance excludes migrateInstances and forces
			// COLLECTORINSTANCES; the installation-type check above has already run with the
			// earlier mode.
			if (!migrateCollectorInstancesString.isEmpty()) {
				if (!migrateInstancesString.isEmpty())
					throw new ArgumentParsingException("The option " + Parameter.MIGRATE_COLL_INST.getName()
						+ " cannot be used with " + Parameter.MIGRATE_INSTANCES.getName());
				migrateCollectorInstance = migrateCollectorInstancesString;
				migrateInstances = MigrateInstances.COLLECTORINSTANCES;
			}
		}

		if (!compressionString.isEmpty()) {
			// Non-numeric text throws NumberFormatException here, before the range check.
			compression = Integer.parseInt(compressionString);
			if (!ZipUtil.isValidCompression(compression)) {
				throw new ArgumentParsingException("Invalid compression level: " + compression);
			}
		}

		// The first non-null target wins in this order; the single-target check above normally
		// leaves only one set. If none was produced, this is treated as an internal state error
		// rather than a user error.
		if (targetDTHome != null) {
			targetName = targetDTHome.getCanonicalPath();
		} else if (targetArchiveDir != null) {
			targetName = targetArchiveDir.getCanonicalPath();
		} else if (targetArchive != null) {
			targetName = targetArchive.getCanonicalPath();
		} else {
			throw new IllegalStateException("At least one target is required!");
		}
	}

	public String getSourceName() {

		return sourceName;
	}


	public String getTargetName() {

		return targetName;
	}

	public boolean makeServerDefault() {

		// True only when load accepted a makeServerInstanceDefault value.
		return !defaultServerInstance.equals(INVALID_INSTANCE);
	}


	public boolean makeCollectorDefault() {

		return !defaultCollectorInstance.equals(INVALID_INSTANCE);
	}


	/**
	 * With no single instance named, the mode decides: ALL, INSTANCES and COLLECTORINSTANCES give
	 * true. Otherwise only an exact, case-sensitive match counts: with "c1" named, "c1" gives true
	 * and "C1" false.
	 */
	public boolean migrateCollectorInstance(String instanceName) {

		if(migrateCollectorInstance == null) {
			return migrateInstances.includesCollectorInstances();
		}

		return migrateCollectorInstance.equals(instanceName);
	}

	@Override
	public String toString() {
		return "Arguments [sourceDTHome=" + sourceDTHome + ", isClassCache=" + isClassCache + ", modifyAgentRes="
			+ modifyAgentRes + ", sourceArchive=" + sourceArchive + ", targetDTHome=" + targetDTHome
			+ ", migrateInstances=" + migrateInstances + ", migrateCollectorInstance=" + migrateCollectorInstance + ", backupDir=" + backupDir
			+ ", backupDirDefault=" + backupDirDefault + ", isCustomBackupDir=" + isCustomBackupDir
			+ ", targetArchiveDir=" + targetArchiveDir + ", targetArchive=" + targetArchive + ", isSilent=" + isSilent
			+ ", skipDtHomeCheck=" + skipDtHomeCheck + ", skipRunningCheck=" + skipRunningCheck + ", ignoreSpace="
			+ ignoreSpace + ", customConfig=" + customConfig + ", isCustomConfigured=" + isCustomConfigured
			+ ", upgradeAgents=" + upgradeAgents + ", autoIni=" + autoIni + ", migrationConfig=" + migrationConfig
			+ ", dropInvalidFilenames=" + dropInvalidFilenames + ", checkReadAccess=" + checkReadAccess
			+ ", compression=" + compression + ", defaultServerInstance=" + defaultServerInstance
			+ ", defaultCollectorInstance=" + defaultCollectorInstance + ", targetName=" + targetName + ", sourceName="
			+ sourceName + "]";
	}


}
