/*
 * Migration rule for ini-files found in the source. For each entry whose relative path ends in
 * .ini, it replaces the target file outright when EntryMigrators reports compatible versions.
 * Otherwise it tries AutoIniMigrator against the existing target file and, on success, leaves a
 * .old copy of the source registered for review. It falls back to the manual migrator when the
 * target file is missing, auto-migration returns false or any exception occurs.
 */
package com.dynatrace.diagnostics.cmd.migration.ini;

import com.dynatrace.diagnostics.cmd.migration.MigrationStatus;
import com.dynatrace.diagnostics.cmd.migration.args.Arguments;
import com.dynatrace.diagnostics.cmd.migration.backup.BackupContext;
import com.dynatrace.diagnostics.cmd.migration.config.AbstractActiveRule;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.entries.EntryMigrator;
import com.dynatrace.diagnostics.cmd.migration.entries.EntryMigrators;
import com.dynatrace.diagnostics.cmd.migration.entries.MigratorFactory;
import com.dynatrace.diagnostics.cmd.migration.entries.MigratorFactoryImpl;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class AutoIniRule extends AbstractActiveRule {

	private static final Logger log = Logger.getLogger(AutoIniRule.class.getSimpleName());

	/**
	 * Shared instance returned by get, built with the private constructor and so with
	 * MigratorFactoryImpl.
	 */
	private static final AutoIniRule RULE = new AutoIniRule();

	private final MigratorFactory migratorFactory;

	private AutoIniRule() {
		this.migratorFactory = new MigratorFactoryImpl();
	}

	/**
	 * Lets callers supply their own factory; null is rejected.
	 */
	public AutoIniRule(MigratorFactory migratorFactory) {
		if (migratorFactory == null) {
			throw new IllegalArgumentException("migratorFactory cannot be null!");
		}
		this.migratorFactory = migratorFactory;
	}

	public static AutoIniRule get() {
		return RULE;
	}

	@Override
	public void migrate(MigrationDataSource source, InstallTarget target, UserInstructions instructions, Arguments args)
			throws Exception {

		// The three migrators are created once per call and reused for every ini entry.
		EntryMigrator replaceMigrator = migratorFactory.createReplace(source, target, instructions);
		EntryMigrator manualMigrator = migratorFactory.createManual(source, target, instructions);
		AutoIniMigrator autoMigrator = migratorFactory.createAutoIni();

		boolean isCompatible = EntryMigrators.isSourceAndTargetVersionCompatible(source, target);
		if (isCompatible) {
			target.getJournal().writeAndPrintStatus(MigrationStatus.MIGRATION_INFO,
					"Source and target are compatible, doing replace instead of all manual rules!");
		}

		for (Map.Entry<String, MigrationEntry> mapEntry : source.getMigrationEntries().entrySet()) {

			String relPath = mapEntry.getKey();
			MigrationEntry entry = mapEntry.getValue();

			if (relPath.endsWith(".ini")) {

				// compatible source and target: the ini-file is simply replaced
				if (isCompatible) {

					// Passes no makeDefault and a null converter, leaving converter selection to
					// ReplaceMigrator's getConverter.
					replaceMigrator.run(entry, false, null);

				} else {

					log.info("Found ini-file in source, will try to auto migrate: " + relPath);

					boolean manual = false;
					File fileInTarget = new File(target.getDirectory(), relPath);
					// Auto-migration merges into the target's own file, so without that file the
					// entry goes to the manual migrator.
					if (fileInTarget.exists()) {
						try {
							if (autoMigrator.migrate(entry, fileInTarget, target)) {

								// automatic ini-migration succeeded, copy the source file for review
								String reviewCopyRelPath = relPath + ".old";
								// Any existing .old file is handed to the backup first; then a
								// fresh input stream from the entry is written to the review copy,
								// and copyInputStreamToFile closes that stream.
								target.getBackup().backupMoveIfExists(reviewCopyRelPath, BackupContext.DEFAULT);
								File reviewCopyFile = new File(target.getDirectory(), reviewCopyRelPath);
								FileUtils.copyInputStreamToFile(entry.getInputStream(), reviewCopyFile);
								instructions.addReviewMigration(relPath, reviewCopyRelPath);

							} else {
								manual = true;
							}
						} catch (Exception e) {
							log.log(Level.WARNING, "AutoIniMigration failed, falling back to manual! ", e);
							manual = true;
						}
					} else {
						log.info("Skipping auto-ini migration due to missing file in target. "
								+ "Must not re-use older ini-files directly. Entry path: " + relPath);
						manual = true;
					}

					if (manual) { // fallback for manual migration
						manualMigrator.run(entry, false, null);
					}
				}
			}
		}
	}
}
