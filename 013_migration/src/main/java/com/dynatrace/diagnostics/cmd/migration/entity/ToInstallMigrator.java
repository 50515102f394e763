/*
 * Migrates the entries of a data source into an installation directory. run checks free space
 * unless told to ignore it, creates a unique backup subdirectory (mirrored into a custom backup
 * directory with a link in each direction), builds the InstallTargetSink and then calls migrate.
 * migrate validates requested default-instance conversions, journals the start, sorts the entries,
 * adds marker entries that keep old agents, migrates default files and active rules, then instance
 * files, and finally journals success, prints user instructions and copies logs. The sink field is
 * assigned only in run, so migrate, addDontUpgradeEntries and migrateLogFiles depend on run having
 * set it first.
 */
package com.dynatrace.diagnostics.cmd.migration.entity;

import com.dynatrace.diagnostics.cmd.migration.CommandExecutionException;
import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.MigrationStatus;
import com.dynatrace.diagnostics.cmd.migration.UI;
import com.dynatrace.diagnostics.cmd.migration.args.Arguments;
import com.dynatrace.diagnostics.cmd.migration.args.MigrateInstances;
import com.dynatrace.diagnostics.cmd.migration.args.Parameter;
import com.dynatrace.diagnostics.cmd.migration.backup.BackupUtil;
import com.dynatrace.diagnostics.cmd.migration.config.ActiveRule;
import com.dynatrace.diagnostics.cmd.migration.config.MigrationStrategy;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTargetSink;
import com.dynatrace.diagnostics.cmd.migration.converters.ContentConverter;
import com.dynatrace.diagnostics.cmd.migration.converters.ServerConfigInstanceToDefault;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.entries.DontUpgradeAgentsEntry;
import com.dynatrace.diagnostics.cmd.migration.io.MigrationIOUtil;
import com.dynatrace.diagnostics.cmd.migration.io.PathUtil;
import com.dynatrace.diagnostics.cmd.migration.io.ZipUtil;
import com.dynatrace.diagnostics.cmd.migration.log.LogCentral;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructionsImpl;
import com.dynatrace.diagnostics.cmd.migration.util.DTFileHelper;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;
import com.dynatrace.diagnostics.cmd.migration.util.PidFileHelper;
import com.dynatrace.diagnostics.cmd.migration.util.StopWatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class ToInstallMigrator extends AbstractMigrator {

	private final static Logger log = Logger.getLogger(ToInstallMigrator.class.getSimpleName());

	/**
	 * Null until run assigns it just before calling migrate; every later step reads the target
	 * version, journal and log directory from it.
	 */
	private InstallTarget sink;


	public ToInstallMigrator(final Arguments args, final MigrationDataSource source, final UI ui) {
		super(args, source, ui);
	}

	public void run() throws Exception {
		getUi().printlnInfo("Starting to migrate files from "+this.getSource().getLongDescription()+" to installation directory "+this.getArgs().targetDTHome.getAbsolutePath());

		if(getArgs().ignoreSpace) {
			getUi().printlnInfo("Ignoring free space requirements.");
		} else {

			getUi().printlnInfo("Calculating required free space for data from "+getSource().getLongDescription()+" ...");
			final long requiredSpace = this.getSource().getRequiredSpace();
			boolean spaceOK = false;

			// A required space of -1 means the source could not compute it; spaceOK then stays
			// false, so the check below aborts and the user must rerun with the ignore-space
			// parameter.
			if(requiredSpace == -1) {
				getUi().printlnInfo("Failed to calculate required space, please check yourself and then re-run using parameter " + Parameter.IGNORESPACE.getName());
			}
			else  {
				spaceOK = ZipUtil.hasEnoughSpace(this.getArgs().targetDTHome, requiredSpace);
			}

			if(!spaceOK) {
				throw new CommandExecutionException("Aborted migration to target "+getArgs().targetDTHome+". Not enough space or error calculating space to unpack "+getSource().getLongDescription());
			}
		}


		// always create main backup dir - this is where file links are backed up
		getUi().printlnInfo(""); // Only for formatting
		// The default backup directory is created even when a custom one is given, because the
		// unique subdirectory name is always taken from it and the link files are written there.
		if(!this.getArgs().backupDirDefault.exists()) {
			if(!this.getArgs().backupDirDefault.mkdirs()) {
				throw new IOException("Failed to create default backup directory (required also for custom backup dirs): "+this.getArgs().backupDirDefault);
			}
		}
		// default directory for backup and checks. Also used for links
		File backupSubDirDefault = BackupUtil.createUniqueSubDir(this.getArgs().backupDirDefault);

		// where backups (unmodified files) are stored.
		File backupSubDir = backupSubDirDefault;

		// With a custom backup directory, a subdirectory of the same unique name is created there;
		// mkdirs also returns false if it already exists, which aborts. writeBackupLink is then
		// called once with each directory first.
		if(this.getArgs().isCustomBackupDir) {
			// if custom backup directory we use it
			backupSubDir = new File(this.getArgs().backupDir, backupSubDirDefault.getName());

			if(!backupSubDir.mkdirs()) {
				throw new IOException("Failed to create default backup sub-directory: "+backupSubDir);
			}

			BackupUtil.writeBackupLink(backupSubDirDefault, backupSubDir);
			BackupUtil.writeBackupLink(backupSubDir, backupSubDirDefault);
		}

		// Files are written below targetDTHome while unmodified originals go to backupSubDir,
		// which is the custom directory when one was given.
		this.sink = new InstallTargetSink(this.getArgs().targetDTHome, backupSubDir);

		this.migrate();
	}


	private void migrate() throws Exception {
		final StopWatch sw = new StopWatch();
		sw.start();

		// These checks run before the journal entry or any file is touched, so a misspelled
		// default instance aborts without changing the target.
		if(getArgs().makeServerDefault()) {
			if(!this.getSource().getServerInstances().contains(getArgs().defaultServerInstance)) {
				throw new CommandExecutionException("Cannot make default as server instance doesn't exist: "+getArgs().defaultServerInstance);
			}
		}

		if(getArgs().makeCollectorDefault()) {
			if(!this.getSource().getCollectorInstances().contains(getArgs().defaultCollectorInstance)) {
				throw new CommandExecutionException("Cannot make default as collector instance doesn't exist: "+getArgs().defaultCollectorInstance);
			}
		}

		// Written first so that a later failure, journaled as MIGRATION_FAILED in the catch below,
		// follows a recorded start.
		this.sink.getJournal().writeStatus(MigrationStatus.MIGRATION_STARTED, "Source: "+this.getSource().getLongDescription()+" -> Target: "+this.sink.getDirectory().getAbsolutePath());

		PidFileHelper.logPidFiles(this.sink.getDirectory());

		// determine isServer and isCollector for target
		final boolean skipDtHomeCheck = getArgs().skipDtHomeCheck;
		// skipDtHomeCheck forces both flags to true, so server and collector files are migrated
		// even when the target is not recognised as that kind of installation.
		boolean isServer = this.sink.isServer() || skipDtHomeCheck;
		boolean isCollector = this.sink.isCollector() || skipDtHomeCheck;
		final DTVersion targetVersion = this.sink.getInstallVersion();

		log.info("Target: targetVersion="+targetVersion+", isServer="+isServer+", isCollector="+isCollector);

		final UserInstructions instructions = new UserInstructionsImpl(this.sink);
		final MigrateInstances instanceOption = this.getArgs().migrateInstances;
		boolean foundAnyInstanceFile = false;

		try {

			this.getUi().printlnInfo("Reading migration entries...");

			// The TreeMap copy orders entries by relative path and lets addDontUpgradeEntries add
			// marker entries without changing the source's own map.
			final SortedMap<String, MigrationEntry> migEntries = new TreeMap<String, MigrationEntry>(this.getSource().getMigrationEntries()); // sort

			// mark agents of the source installation that should not be upgraded
			addDontUpgradeEntries(migEntries, isServer, isCollector);

			// start with normal default files
			if (instanceOption.includesDefault()) {
				// In the default pass a file goes to the server side when it is not a collector
				// file and to the collector side when it is; if neither flag holds for a file it
				// is skipped.
				final boolean migrateDTServerDefaultInstance = isServer && instanceOption.includesServerDefault();
				final boolean migrateDTCollectorDefaultInstance = isCollector && instanceOption.includesCollectorDefault();

				for (Map.Entry<String, MigrationEntry> entryPair : migEntries.entrySet()) {

					final String entryRelPath = entryPair.getKey();

					// When custom configured, instance files are not skipped here and the separate
					// instance pass below does not run, so every entry is handled by this loop.
					if (!this.getArgs().isCustomConfigured) {
						// skip instance files - handled extra below in case of default configuration
						if(DTFileHelper.isInstanceFile(entryRelPath)) {
							continue;
						}
					}

					if (this.getArgs().dropInvalidFilenames && PathUtil.isInvalidFilename(entryRelPath)) {
						// skip migration of files with invalid name
						this.getUi().printlnInfo(Constants.NEW_LINE+"Dropping file with invalid name: " + entryRelPath);
						continue;
					}

					if ((migrateDTServerDefaultInstance && !DTFileHelper.isCollectorFile(entryRelPath))
							|| (migrateDTCollectorDefaultInstance && DTFileHelper.isCollectorFile(entryRelPath)
							)) {
						final MigrationStrategy strategy = this.getArgs().migrationConfig.getStrategy(entryRelPath, targetVersion);
						MigrationIOUtil.backupAndMigrate(this.getSource(), entryPair.getValue(), this.sink, strategy, instructions, false, null);
					}
				}

				// same with active rules
				for(ActiveRule activeRule : this.getArgs().migrationConfig.getActiveRules()) {
					// Active rules run once, after all default files, and only when the default
					// instances are included.
					activeRule.migrate(this.getSource(), this.sink, instructions, this.getArgs());
				}
			}

			// migrate all _other_ instances, i.e. anything below "instances/"
			if(!this.getArgs().isCustomConfigured) {
				// Second pass over the same sorted map, looking only at files below an instance
				// folder.
				if (instanceOption.includesInstances()) {
					final boolean migrateDTServerInstances = isServer && instanceOption.includesServerInstances();
					final boolean migrateDTCollectorInstance = isCollector && instanceOption.includesCollectorInstances();

					// Remembers instance folders already prepared so prepareInstanceConfig runs
					// once per folder, on its first file in sorted order.
					final List<String> preparedInstances = new ArrayList<String>();

					for (Map.Entry<String, MigrationEntry> entryPair : migEntries.entrySet()) {
						String entryRelPath = entryPair.getKey();

						// skip files that are not instance files
						if(!DTFileHelper.isInstanceFile(entryRelPath)) {
							continue;
						}
						if (this.getArgs().dropInvalidFilenames && PathUtil.isInvalidFilename(entryRelPath)) {
							// skip migration of files with invalid name
							getUi().printlnInfo(Constants.NEW_LINE+"Dropping file with invalid name: " + entryRelPath);
							continue;
						}

						if ((migrateDTServerInstances && DTFileHelper.isServerInstanceFile(entryRelPath)) ||
								(migrateDTCollectorInstance && DTFileHelper.isCollectorInstanceFile(entryRelPath))) {

							final String instanceFolder = DTFileHelper.getInstanceFolderPathRelativeToDTHome(entryRelPath);
							final String instanceName = DTFileHelper.getInstanceName(entryRelPath);
							boolean makeDefault = false;
							boolean doMigrate = false;

							// check make default
							if(this.getArgs().makeServerDefault()) {
								if(instanceName.equals(this.getArgs().defaultServerInstance)) {
									makeDefault = true; // convert
									doMigrate = true; // always migrate
								}
							}
							else if(this.getArgs().makeCollectorDefault()) {
								if(instanceName.equals(this.getArgs().defaultCollectorInstance)) {
									makeDefault = true; // convert
									doMigrate = true; // always migrate
								}
							}
							else {
								makeDefault = false; // don't convert

								// check if should be migrated at all
								if(DTFileHelper.isCollectorInstanceFile(entryRelPath)) {
									if(!this.getArgs().migrateCollectorInstance(instanceName)) {
										doMigrate = false;
									}
									else {
										doMigrate = true;
									}
								}
								else {
									doMigrate = true;
								}

								//check if instance should be prepared
								if(doMigrate) {
									if(!preparedInstances.contains(instanceFolder)) {
										preparedInstances.add(instanceFolder);

										this.getUi().printlnInfo(Constants.NEW_LINE+"Preparing Instance: "+instanceFolder);
										MigrationIOUtil.prepareInstanceConfig(entryRelPath, this.sink);
									}
								}
							}

							if (doMigrate) {
								foundAnyInstanceFile = true;

								final MigrationStrategy strategy = this.getArgs().migrationConfig.getStrategy(entryRelPath, targetVersion);
								ContentConverter converter = null;

								// Only server.config.xml gets a converter; other files of the
								// converted instance are passed makeDefault true with a null
								// converter.
								if(makeDefault) {
									// convert
									if(entryRelPath.endsWith("server.config.xml")) {
										converter = ServerConfigInstanceToDefault.get();
									}
								}

								MigrationIOUtil.backupAndMigrate(this.getSource(), entryPair.getValue(), this.sink, strategy, instructions, makeDefault, converter);
							}
						}
					}
				}
			}
		}
		catch(final Exception ioe) {
			// The failure is journaled and printed, then the original exception is rethrown
			// unchanged, so the success steps below are never reached.
			final String migrationError = "Migration to target FAILED!";
			this.sink.getJournal().writeStatus(MigrationStatus.MIGRATION_FAILED, migrationError);
			getUi().printlnInfo(Constants.NEW_LINE+migrationError);

			throw ioe;
		}

		// When only instances were requested and none matched, this fails after the loops, without
		// a failed or done status in the journal.
		if(!foundAnyInstanceFile && instanceOption.instancesOnly()) {
			throw new CommandExecutionException("No instance files were found! The '"+Parameter.MIGRATE_INSTANCES.getCmdForm()+"' should usually not be necessary!");
		}

		// success
		this.sink.getJournal().writeAndPrintStatus(MigrationStatus.MIGRATION_DONE_SUCCESSFULLY, "to target installation directory");
		getUi().printlnInfo("Migrated data in: "+sw.timeSeconds()+"s");

		// The instructions collect notes during migration and are printed once by apply, after the
		// default-conversion notes are added.
		if(this.getArgs().makeServerDefault()) {
			instructions.serverInstanceDefConverted(this.getArgs().defaultServerInstance);
		}

		if(this.getArgs().makeCollectorDefault()) {
			instructions.collectorInstanceDefConverted(this.getArgs().defaultCollectorInstance);
		}

		instructions.apply(getUi());

		getUi().printlnInfo("");
		getUi().printlnInfo("Continue with the upgrade and migration guide, especially the manual 'Final Steps'");

		// Free bytes are divided by 1000000, so 2,500,000,000 bytes are logged as 2500.
		log.info("Remaining free space [MB]: "+this.getArgs().targetDTHome.getFreeSpace()/1000000);
		// Runs last so the copied target log holds the messages of the whole migration.
		migrateLogFiles();
	}

	/**
	 * Adds entries that keep the agents of the source installation from being upgraded.
	 */
	private void addDontUpgradeEntries(final Map<String, MigrationEntry> migEntries, final boolean isServer, final boolean isCollector) throws IOException {
		// the default here is "true"
		boolean upgradeCollectors = true;

		// A null target version is treated like a version that supports keeping old agents. With
		// NO, a server target gets the server marker and collectors are kept; DEFAULT keeps only
		// collectors; YES adds nothing. For example DEFAULT on a collector target with collector
		// instances included adds one marker per instance accepted by migrateCollectorInstance.
		if(this.sink.getInstallVersion() == null || this.sink.getInstallVersion().isGreaterThanOrEquals(DTVersion.FIRST_KEEP_OLD_AGENTS_SUPPORT)) {
			final DontUpgradeAgentsEntry serverEntry = DontUpgradeAgentsEntry.getServerEntry();
			final DontUpgradeAgentsEntry collectorEntry = DontUpgradeAgentsEntry.getCollectorEntry();

			switch(this.getArgs().upgradeAgents) {
				case NO:
					if(isServer) {
						migEntries.put(serverEntry.getRelativePath(), serverEntry);
					}
					upgradeCollectors = false;
					break;
				case DEFAULT:
					upgradeCollectors = false;
					break;
				default:
					// YES
					// do nothing
			}

			// keep collector agents if they are not upgraded
			if(isCollector && !upgradeCollectors) {
				// The plain collector marker depends on the collector option, instance markers on
				// the collector-instances option; both can be added.
				if(this.getArgs().migrateInstances.includesCollector()) {
					migEntries.put(collectorEntry.getRelativePath(), collectorEntry);
				}
				if(this.getArgs().migrateInstances.includesCollectorInstances()) {
					final Set<String> collectorInstanceNames = this.getSource().getCollectorInstances();
					for(String instanceName : collectorInstanceNames) {
						if(this.getArgs().migrateCollectorInstance(instanceName)) {
							final DontUpgradeAgentsEntry instanceEntry = DontUpgradeAgentsEntry.getCollectorInstanceEntry(instanceName);
							migEntries.put(instanceEntry.getRelativePath(), instanceEntry);
						}
					}
				}
			}
		}
	}


	/**
	 * Copies the source's log stream and a copy of this run's log into the target migration log
	 * directory; the stream is closed on every path.
	 */
	private void migrateLogFiles() throws IOException {

		final InputStream sourceLog = this.getSource().getSourceLogFile();
		final File logDir = this.sink.getMigrationLogDir();
		// Without a log directory nothing is copied, but the source stream is still closed so it
		// is not leaked.
		if(logDir == null) {
			getUi().printlnWarning("Warning: Failed to write logs to target: "+DTFileHelper.getRelMigrationLogDir());
			if(sourceLog != null) {
				sourceLog.close();
			}
		}
		else {

			if(sourceLog != null) {
				// copy the source logs which are in ZIP streams or in the install folder to the target install folder

				try {
					// The finally closes the stream even when copying fails, and the copy
					// exception then propagates.
					final File logSource = new File(logDir, "dtmigration_source.log");
					log.info("Copying source migration log to: "+logSource);
					FileUtils.copyInputStreamToFile(sourceLog, logSource);
				}
				finally {
					sourceLog.close();
				}
			}


			// getLogfileCopy may return null, in which case the target log is silently omitted.
			final File logCopy = LogCentral.get().getLogfileCopy();
			if(logCopy != null) {
				// migrate also the target logs to the target dir, might be helpful

				final File logToTarget = new File(logDir, "dtmigration_target.log");
				log.info("Copying target migration log to: "+logToTarget);
				FileUtils.copyFile(logCopy, logToTarget);
			}
		}
	}

}
