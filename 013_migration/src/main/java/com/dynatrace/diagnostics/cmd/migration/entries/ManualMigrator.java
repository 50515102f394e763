package com.dynatrace.diagnostics.cmd.migration.entries;

import com.dynatrace.diagnostics.cmd.migration.FileSystemChangeException;
import com.dynatrace.diagnostics.cmd.migration.MigrationStatus;
import com.dynatrace.diagnostics.cmd.migration.backup.BackupContext;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.converters.ContentConverter;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationDataSource;
import com.dynatrace.diagnostics.cmd.migration.ds.MigrationEntry;
import com.dynatrace.diagnostics.cmd.migration.user.UserInstructions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Copies a source entry next to its target as "<path>.toBeMigrated" and records it for manual
 * merging. This is skipped when the existing target already holds the same bytes as the source.
 */
public class ManualMigrator extends AbstractEntryMigrator {

	private static final Logger log = Logger.getLogger(ManualMigrator.class.getSimpleName());

	public ManualMigrator(MigrationDataSource source, InstallTarget target, UserInstructions instructions) {
		super(source, target, instructions);
	}

	@Override
	public void run(MigrationEntry entry, boolean makeDefault, ContentConverter cv) throws Exception {

		boolean neededMigration = true;

		String pathRelativeToDTHome = getTargetPath(entry, makeDefault);
		String targetToBeMigRelPath = pathRelativeToDTHome + ".toBeMigrated";
		File targetFile = new File(getTarget().getDirectory(), pathRelativeToDTHome);
		File targetToBeMigFile = new File(getTarget().getDirectory(), targetToBeMigRelPath);
		InputStream sourceIs = entry.getInputStream();
		FileOutputStream os = null;

		byte[] sourceContent, targetContent;
		try {
			// check if there is a file in the target that equals the source
			if (targetFile.exists()) {
				FileInputStream targetIs = new FileInputStream(targetFile);
				try {
					// Both files are read fully into memory to compare them byte by byte. Reading
					// drains the source stream.
					sourceContent = IOUtils.toByteArray(sourceIs);
					targetContent = IOUtils.toByteArray(targetIs);
					// When the contents differ, the drained source stream is replaced by an
					// in-memory copy so the conversion below still sees the full content.
					if (Arrays.equals(sourceContent, targetContent)) {
						log.info("Skipping manual migration as source equals target content: "
								+ entry.getRelativePath());
						neededMigration = false;
					} else {
						// reset input stream to source
						sourceIs = new ByteArrayInputStream(sourceContent);
					}
				} finally {
					targetIs.close();
				}
			} else {
				// Must always exist!
				log.warning("Target of manual migration must always exist, but is missing: " + entry.getRelativePath());
			}

			// This is also reached when the target is missing. That case is only logged, and the
			// copy is still written.
			if (neededMigration) {

				try {
					// An earlier ".toBeMigrated" file is moved to backup before it is overwritten.
					// A failure here is journaled and ends this entry.
					getTarget().getBackup().backupMoveIfExists(targetToBeMigRelPath, BackupContext.DEFAULT);
				} catch (FileSystemChangeException fse) {
					getTarget().getJournal().writeStatus(MigrationStatus.MIGRATION_ERROR, fse.getMessage());
					throw fse;
				}
				cv = getConverter(cv);
				targetToBeMigFile.getParentFile().mkdirs();

				os = new FileOutputStream(targetToBeMigFile.getAbsolutePath());
				cv.convert(sourceIs, os);

				getInstructions().addManualMigration(pathRelativeToDTHome);
				getTarget()
						.getJournal()
						.writeAndPrintStatus(MigrationStatus.MIGRATION_INFO,
								pathRelativeToDTHome + " was copied and has to be migrated manually.");
			}

		} catch (Exception e) {
			log.log(Level.SEVERE, "Error backing up / migrating file to target: " + pathRelativeToDTHome, e);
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
