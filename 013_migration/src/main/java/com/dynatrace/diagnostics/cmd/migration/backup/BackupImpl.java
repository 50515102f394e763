/*
 * Records the state of a file in the install target before the migration changes it. An existing
 * file is moved or copied into the target's backup directory under its relative path plus the
 * context's replaced status as suffix. A missing file instead gets an empty marker file there with
 * the added status as suffix. protocolFileAdd only writes a marker, suffixed LEFTORIGINAL or
 * ADDED. Both paths clear any earlier file at the backup name first, and internalBackup reports
 * each outcome to the target's journal.
 */
package com.dynatrace.diagnostics.cmd.migration.backup;

import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.FileSystemChangeException;
import com.dynatrace.diagnostics.cmd.migration.MigrationStatus;
import com.dynatrace.diagnostics.cmd.migration.contentsinks.InstallTarget;
import com.dynatrace.diagnostics.cmd.migration.journal.Journal;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class BackupImpl implements Backup {
	private final InstallTarget target;
	private final Journal journal;

	public BackupImpl(InstallTarget target) {
		if (target == null) throw new IllegalArgumentException("target");
		this.target = target;
		// The journal is fetched once here; only internalBackup writes to it.
		journal = target.getJournal();
	}

	@Override
	public void backupMoveIfExists(final String relname, BackupContext context) throws FileSystemChangeException {
		internalBackup(relname, context, true);
	}

	@Override
	public void backupCopyIfExists(final String relname, BackupContext context) throws FileSystemChangeException {
		internalBackup(relname, context, false);
	}

	/**
	 * Contains the actual implementation for the backup routines
	 * @param relname
	 * @param context
	 * @param move {@code true} to move the file, {@code false} to copy it
	 * @throws FileSystemChangeException
	 */
	private void internalBackup(final String relname, BackupContext context, boolean move)
			throws FileSystemChangeException {
		if (relname == null || relname.isEmpty()) throw new IllegalArgumentException("fileRelString");
		if (context == null) throw new IllegalArgumentException("context");
		File fileToBackup = new File(target.getDirectory(), relname);
		try {
			if (fileToBackup.exists()) {
				// Example: relname "conf/a.xml" with DEFAULT gives backupDir/conf/a.xml.REPLACED,
				// and with COPYOFDEFAULINSTANCE gives conf/a.xml.REPLACED_BY_COPYOFDEFAULINSTANCE,
				// so the two handlings of one file don't collide.
				File backup = new File(target.getBackupDir(), relname + "." + context.getReplaced());
				// Must run before the move: commons-io moveFile refuses an existing destination,
				// so an older backup of the same file is deleted and superseded here.
				prepareBackupLocation(backup);
				try {
					if (move) {
						FileUtils.moveFile(fileToBackup, backup);
					} else {
						FileUtils.copyFile(fileToBackup, backup);
					}
				} catch (IOException e) {
					throw new FileSystemChangeException(
							"Failed to backup (move) file: " + Constants.NEW_LINE + " Source: " + fileToBackup + Constants.NEW_LINE + " Target: " + backup, e);
				}
				// Logged only after the move or copy succeeded; a failure above throws before this
				// line.
				journal.writeStatus(MigrationStatus.MIGRATION_INFO, relname + " existed and was backed up.");
			} else {
				File addedProtocolFile = new File(target.getBackupDir(), relname + "." + context.getAdded());
				prepareBackupLocation(addedProtocolFile);
				// A false result is treated as failure rather than silently reusing a file.
				if (!addedProtocolFile.createNewFile()) {
					throw new FileSystemChangeException(
							"Failed to write in target backup directory. File: " + addedProtocolFile);
				}
				journal.writeStatus(MigrationStatus.MIGRATION_INFO,
						relname + " did not exist, created an 'ADDED' protocol file.");
			}
		} catch (IOException e) {
			// Catches IOExceptions from createNewFile; move and copy failures were already wrapped
			// by the inner catch.
			throw new FileSystemChangeException(
					"Failed to backup or protocol changes for file: " + fileToBackup.getAbsolutePath(), e);
		}
	}

	/**
	 * Frees the backup name by deleting an old file, or creates the missing parent directories so
	 * the later move, copy or create can succeed.
	 */
	private void prepareBackupLocation(File backup) throws FileSystemChangeException {
		if (backup.exists()) {
			if (!backup.delete()) {
				throw new FileSystemChangeException("Failed to delete old backup: " + backup);
			}
		} else {
			backup.getParentFile().mkdirs();
		}
	}

	@Override
	public File protocolFileAdd(final String relname) throws FileSystemChangeException {
		if (relname == null || relname.isEmpty()) throw new IllegalArgumentException("fileRelString");
		File addTarget = new File(target.getDirectory(), relname);
		try {
			File targetFile;
			// Uses the fixed ADDED and LEFTORIGINAL statuses, never a BackupContext.
			if (addTarget.exists()) {
				targetFile = new File(target.getBackupDir(), relname + "." + BackupStatus.LEFTORIGINAL);
			} else {
				targetFile = new File(target.getBackupDir(), relname + "." + BackupStatus.ADDED);
			}
			prepareBackupLocation(targetFile);
			if (!targetFile.createNewFile()) {
				throw new FileSystemChangeException(
						"Failed to write in target backup directory: " + Constants.NEW_LINE + " File: " + targetFile);
			}
			return targetFile;
		} catch (IOException e) {
			throw new FileSystemChangeException("Failed to protocol changes for file: " + addTarget.getAbsolutePath(), e);
		}

	}
}
