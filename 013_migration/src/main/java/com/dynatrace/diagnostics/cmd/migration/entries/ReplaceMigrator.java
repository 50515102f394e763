/*
 * Writes one migration entry into the install target, replacing any file already at the computed
 * path. run first hands that path to the target's backup, then streams the entry through a content
 * converter into the target file and records an info line in the journal; a failure at either
 * stage is journaled as an error and rethrown.
 */
package com.dynatrace.diagnostics.cmd.migration.entries;

import com.dynatrace.diagnostics.cmd.migration.FileSystemChangeException;
import com.dynatrace.diagnostics.cmd.migration.MigrationStatus;
import com.dynatrace.diagnostics.cmd.migration.backup.BackupContext;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.converters.ContentConverter;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.io.PathUtil;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReplaceMigrator extends AbstractEntryMigrator {

	private static final Logger log = Logger.getLogger(ReplaceMigrator.class.getSimpleName());

	public ReplaceMigrator(MigrationDataSource source, InstallTarget target, UserInstructions instructions) {
		super(source, target, instructions);
	}

	@Override
	public void run(MigrationEntry entry, boolean makeDefault, ContentConverter cv) throws Exception {

		// The relative path depends on makeDefault and names both the backed-up file and the file
		// written below.
		String pathRelativeToDTHome = getTargetPath(entry, makeDefault);
		File targetFile = new File(getTarget().getDirectory(), pathRelativeToDTHome);
		try {
			// Runs before the output stream is opened, because opening it would truncate whatever
			// file is already there.
			getTarget().getBackup().backupMoveIfExists(pathRelativeToDTHome, BackupContext.DEFAULT);
		} catch (FileSystemChangeException fse) {
			getTarget().getJournal().writeStatus(MigrationStatus.MIGRATION_ERROR, fse.getMessage());
			throw fse;
		}
		// Callers may pass null, as AutoIniRule does; the value returned here is the converter
		// actually used.
		cv = getConverter(cv);
		InputStream sourceIs = null;
		FileOutputStream os = null;
		try {
			sourceIs = entry.getInputStream();
			// Creates missing parent directories so the stream can create the file in a new
			// subtree.
			targetFile.getParentFile().mkdirs();
			os = new FileOutputStream(targetFile.getAbsolutePath());
			cv.convert(sourceIs, os);
			String statusinfo = PathUtil.toPlatformSlash(pathRelativeToDTHome);
			// With makeDefault the message also names the entry's own relative path next to the
			// target path.
			if (makeDefault) {
				statusinfo += " was copied from '" + PathUtil.toPlatformSlash(entry.getRelativePath())
						+ "' and made default.";
			} else {
				statusinfo += " was copied.";
			}
			getTarget().getJournal().writeAndPrintStatus(MigrationStatus.MIGRATION_INFO, statusinfo);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Error migrating file to target: " + pathRelativeToDTHome, e);
			getTarget().getJournal().writeStatus(MigrationStatus.MIGRATION_ERROR, e.getMessage());
			throw e;
		} finally {
			if (sourceIs != null) {
				sourceIs.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}
}
