/*
 * Adds a migration entry to the install target only if no file exists there yet. run resolves the
 * target path and records the addition with the target's backup. It then either journals the file
 * as left original, or streams the entry through the converter into a new file. Errors are
 * journaled as MIGRATION_ERROR and rethrown.
 */
package com.dynatrace.diagnostics.cmd.migration.entries;

import com.dynatrace.diagnostics.cmd.migration.FileSystemChangeException;
import com.dynatrace.diagnostics.cmd.migration.MigrationStatus;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.converters.ContentConverter;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddMigrator extends AbstractEntryMigrator {

	private static final Logger log = Logger.getLogger(AddMigrator.class.getSimpleName());

	public AddMigrator(MigrationDataSource source, InstallTarget target, UserInstructions instructions) {
		super(source, target, instructions);
	}

	@Override
	public void run(MigrationEntry entry, boolean makeDefault, ContentConverter cv) throws Exception {
		
		String pathRelativeToDTHome = getTargetPath(entry, makeDefault);
		File targetFile = new File(getTarget().getDirectory(), pathRelativeToDTHome);
		// Existence is read before the addition is recorded, and this value alone picks the branch
		// below.
		boolean targetExists = targetFile.exists();
		
		// ...find out if there was any target content and protocol addition
		try {
			// If recording fails, nothing is written to the target; the error goes to the journal
			// and is rethrown.
			getTarget().getBackup().protocolFileAdd(pathRelativeToDTHome);
		} catch (FileSystemChangeException fse) {
			getTarget().getJournal().writeStatus(MigrationStatus.MIGRATION_ERROR, fse.getMessage());
			throw (fse);
		}

		if (targetExists) {
			getTarget().getJournal().writeAndPrintStatus(MigrationStatus.MIGRATION_INFO,
					pathRelativeToDTHome + " was left original." );
		} else {
			// A null converter becomes the null converter here, so convert is always callable.
			cv = getConverter(cv);
			InputStream sourceIs = null;
			FileOutputStream os = null;
			try {
				sourceIs = entry.getInputStream();
				// Parent directories are created because the entry's path may lead into
				// directories the install does not yet have.
				targetFile.getParentFile().mkdirs();
				os = new FileOutputStream(targetFile.getAbsolutePath());
				cv.convert(sourceIs, os);
				getTarget().getJournal().writeAndPrintStatus(MigrationStatus.MIGRATION_INFO, pathRelativeToDTHome + " was added.");

			} catch (Exception e) {
				log.log(Level.SEVERE, "Error migrating file to target: " + pathRelativeToDTHome, e);
				getTarget().getJournal().writeStatus(MigrationStatus.MIGRATION_ERROR, e.getMessage());
				throw e;
			} finally {
				// Both streams are closed in finally, even when the conversion throws.
				if (sourceIs != null)
					sourceIs.close();
				if (os != null)
					os.close();
			}
		}
	}
}
