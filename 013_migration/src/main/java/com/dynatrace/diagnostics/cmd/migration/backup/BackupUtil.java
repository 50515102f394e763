package com.dynatrace.diagnostics.cmd.migration.backup;

import com.dynatrace.diagnostics.cmd.migration.CommandExecutionException;
import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.journal.Journal;
import com.dynatrace.diagnostics.cmd.migration.journal.JournalImpl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.logging.Logger;

public class BackupUtil {

	/**
	 * Written by writeBackupLink and followed by getBackupDir to redirect a backup subdirectory
	 * elsewhere.
	 */
	public static final String BACKUPLINK_FILENAME = "MIGRATION_BACKUP.LINK";

	private static final Logger log = Logger.getLogger(BackupUtil.class.getSimpleName());
	/**
	 * Upper bound for createUniqueSubDir, which only tries the names "0" to "199".
	 */
	private static final int MAX_TRIES = 200;
	private static final String MIGRATION_TARGET_BACKUP_DIR = "migration" + Constants.DIRSEP + "backup";

	/**
	 * Creates in the given directory {@code backupDirToPlaceFile} a "linker" file that contains
	 * the path of a custom backup location.
	 * Deletes an existing "linker" file.
	 * @param backupDirToPlaceFile The directory of a given backup instance
	 * @param backupDirtoLink The directory whose path is written into the link file
	 */
	public static File writeBackupLink(File backupDirToPlaceFile, File backupDirtoLink) throws CommandExecutionException {
		// Any old link is deleted so the new file holds a single path.
		File backupLink = new File(backupDirToPlaceFile, BackupUtil.BACKUPLINK_FILENAME);
		if (backupLink.exists()) {
			if (!backupLink.delete()) {
				throw new CommandExecutionException(
						"Failed to delete old backup link: create file: " + backupLink.getAbsolutePath());
			}
		}
		try {
			backupLink.createNewFile();
		} catch (IOException ioe) {
			throw new CommandExecutionException("Cannot create file: " + backupLink.getAbsolutePath(), ioe);
		}
		try {
			BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(backupLink, true), "UTF-8"));
			bw.append(backupDirtoLink.getAbsolutePath());
			bw.newLine();
			bw.close();
			return backupLink;
		} catch (IOException ioe) {
			throw new CommandExecutionException("Cannot write custom backup directory to file"
					+ backupLink.getAbsolutePath() + ".", ioe);
		}
	}

	/**
	 * Returns the backup directory, after following a link file, whose journal has the newest last
	 * status update. Returns null if the root backup directory is missing or no journal has a
	 * date. On equal dates the first directory listed wins, and listing order is not defined.
	 */
	public static File findLastMigrationBackupDir(File dthome) {
		File migrationBackupsDir = getRootBackupDir(dthome);
		File lastMigrationBackupDir = null;
		if (migrationBackupsDir.exists()) {
			Date lastMigrationDate = null;
			File[] backupDirList = migrationBackupsDir.listFiles();
			// listFiles returns null when the directory cannot be read.
			if (backupDirList == null) {
				throw new CommandExecutionException("Failed to list backup directories in: " + migrationBackupsDir);
			}
			for (File migrationBackupDir : backupDirList) {
				if (migrationBackupDir.isDirectory()) {
					// Throws if a link points to a missing directory, which aborts the whole
					// search.
					File realBackupDir = getBackupDir(migrationBackupDir);
					File journalFile = JournalImpl.getDefaultName(realBackupDir);
					if (journalFile.exists()) {
						Journal journal = new JournalImpl(journalFile);
						Date lastUpdateDate = journal.getLastStatusUpdate();
						if (lastUpdateDate != null) {
							if (lastMigrationDate == null || lastUpdateDate.after(lastMigrationDate)) {
								lastMigrationDate = lastUpdateDate;
								lastMigrationBackupDir = realBackupDir;
							}
						}
					}
				}
			}
		}

		return lastMigrationBackupDir;
	}

	/**
	 * Looks for a custom backup directory referenced by a link file in the given directory.<br>
	 * If no link is found, the given {@link File} is returned.
	 * @param backupSubDir The backup subdir that may contain a link file {@value BackupUtil#BACKUPLINK_FILENAME}.
	 * @return The actual location of the backupdir.
	 * @throws CommandExecutionException If the link file cannot be read, or the linked directory does not exist or is not a directory
	 */
	public static File getBackupDir(File backupSubDir) throws CommandExecutionException {
		File backupLink = new File(backupSubDir, BACKUPLINK_FILENAME);
		// A directory with the link's name is not treated as a link.
		if (backupLink.exists() && !backupLink.isDirectory()) {
			InputStreamReader fr = null;
			BufferedReader br = null;
			String lastLine = "";
			try {
				fr = new InputStreamReader(new FileInputStream(backupLink), "UTF-8");
				br = new BufferedReader(fr);
				String tmp = "";
				while ((tmp = br.readLine()) != null) {
					// Only the last non-blank line counts, trimmed, so trailing blank lines or
					// surrounding spaces do not break the link.
					lastLine = (tmp.trim().length() > 0) ? tmp.trim() : lastLine;
				}
			} catch (FileNotFoundException fnf) {
				throw new CommandExecutionException(
						"Cannot read file containing custom backup directory: " + backupLink.getAbsolutePath(), fnf);
			} catch (IOException ioe) {
				throw new CommandExecutionException(
						"Cannot read file containing migration status: " + backupLink.getAbsolutePath(), ioe);
			} finally {
				try {
					if (br != null) {
						br.close();
					}
					if (fr != null) {
						fr.close();
					}
				} catch (IOException ioe) {
					log.severe(ioe.toString());
				}
			}

			File backupLinkCustom = new File(lastLine);
			if (!backupLinkCustom.exists()) {
				throw new CommandExecutionException(
						"Custom backup directory " + backupLinkCustom.getAbsolutePath() + ", does not exist!");
			}

			if (!backupLinkCustom.isDirectory()) {
				throw new CommandExecutionException(
						"Custom backup directory " + backupLinkCustom.getAbsolutePath() + " is not a directory!");
			}

			return backupLinkCustom;
		}
		return backupSubDir;
	}

	/**
	 * Creates a unique child directory in the given directory, named
	 * with an integer.
	 * @param parent must be a directory, exist and have write permissions
	 * @return the directory that was created
	 */
	public static File createUniqueSubDir(File parent) {
		if (parent == null) {
			throw new IllegalArgumentException("parent must not be null!");
		}
		if (!parent.exists()) {
			throw new IllegalArgumentException("Directory does not exist: " + parent);
		}
		if (!parent.isDirectory()) {
			throw new IllegalArgumentException("Is not a directory: " + parent);
		}
		if (!parent.canWrite()) {
			throw new IllegalArgumentException("Cannot write to parent: " + parent);
		}
		File subDir = null;
		// Takes the lowest free number. For example, with "0" and "1" present, "2" is created.
		for (int i = 0; i < MAX_TRIES; i++) {
			File newDir = new File(parent, Integer.toString(i));
			if (newDir.exists()) {
				continue;
			} else {
				// If mkdir fails, the method throws at once instead of trying the next number.
				if (newDir.mkdir()) {
					subDir = newDir;
					break;
				} else {
					throw new IllegalStateException("Failed to create subdirectory: " + newDir);
				}
			}
		}
		// Reached only when all MAX_TRIES names already exist.
		if (subDir == null) {
			throw new IllegalStateException("Failed to create subdirectory, try to delete folders from: " + parent);
		}
		return subDir;
	}


	/**
	 * Always resolves to "<dthome>/migration/backup", whether or not that directory exists.
	 */
	public static File getRootBackupDir(File dthome) {
		if (dthome == null) throw new IllegalArgumentException("dthome cannot be null!");
		return new File(dthome, MIGRATION_TARGET_BACKUP_DIR);
	}


}
