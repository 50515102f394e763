/*
 * Reverts the most recent migration step in an install directory, using the backup tree that the
 * migration left behind. executeCommand first checks the arguments and stores the canonical target
 * home and the silent flag in fields. It then finds the last backup directory, asks for
 * confirmation unless silent, and walks the backup tree depth first. The suffix of each backup
 * file tells which change it records: added files are moved aside as reverted, replaced files get
 * their backup moved back, and other known suffixes are marked as needing no reversion. Progress
 * and errors go to a journal stored in the backup directory.
 */
package com.dynatrace.diagnostics.cmd.migration.entity;

import com.dynatrace.diagnostics.cmd.migration.CommandExecutionException;
import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.MigrationStatus;
import com.dynatrace.diagnostics.cmd.migration.MigrationTool;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.args.ArgumentParser;
import com.dynatrace.diagnostics.cmd.migration.args.ArgumentParsingException;
import com.dynatrace.diagnostics.cmd.migration.args.Parameter;
import com.dynatrace.diagnostics.cmd.migration.backup.BackupStatus;
import com.dynatrace.diagnostics.cmd.migration.backup.BackupUtil;
import com.dynatrace.diagnostics.cmd.migration.journal.Journal;
import com.dynatrace.diagnostics.cmd.migration.journal.JournalImpl;
import com.dynatrace.diagnostics.cmd.migration.util.Permissions;
import com.dynatrace.diagnostics.cmd.migration.util.PidFileHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class UndoMigrationEntity extends AbstractCmdEntity implements Constants {
	
	private static final Logger log = Logger.getLogger(UndoMigrationEntity.class.getSimpleName());
	
	/**
	 * Null until readAndValidateArguments runs, so executeCommand must validate before undoing.
	 */
	private File targetDTHome = null;
	private boolean isSilent = false;
	/**
	 * Suffixes matched against the end of an absolute path in isToBeDeleted. For example, an empty
	 * <home>/server/instances is kept because its path ends with
	 * DIRSEP+"server"+DIRSEP+"instances". Any directory whose path ends with one of these suffixes
	 * is kept, not only the one directly under the home.
	 */
	private static final List<String> DTHOME_DIRS_NOT_DELETE = Arrays.asList(new String[]{
				 DIRSEP+"server",
				 DIRSEP+"collector",
				 DIRSEP+"server"+DIRSEP+"instances",
				 DIRSEP+"collector"+DIRSEP+"instances"
			 });
	
	/**
	 * Only the undo flag selects this command; the other options are read and checked later in
	 * readAndValidateArguments.
	 */
	public static boolean doUnderstandCommand(ArgumentParser arguments) {
		return arguments.isFlagSet(Parameter.UNDOMIGRATION);
	}

	public UndoMigrationEntity(MigrationTool cmd) {
		super(cmd);
	}

	@Override
	protected void executeCommand() throws Exception {
        readAndValidateArguments();
        undoLastMigration(targetDTHome);
		
	}
	
	private void readAndValidateArguments() throws Exception {
		final ArgumentParser args = cmd.getArgumentParser();
		
		// Checked again here because executeCommand can be reached without the dispatch test
		// having been made on these same arguments.
		if (!UndoMigrationEntity.doUnderstandCommand(args)) {
			throw new ArgumentParsingException("Invalid syntax: " + cmd.getStringArguments());
		}

		isSilent = args.isFlagSet(Parameter.SILENT); 
		
		// An empty value for the first target-home option is treated as missing.
		final String targetDTHomePath = args.getOption(Parameter.TARGET_DTHOME, 0);
		if (targetDTHomePath.isEmpty()) {
			throw new ArgumentParsingException("Missing option: " + Parameter.TARGET_DTHOME.getCmdForm());
		}
		
		File argumentDir = new File(targetDTHomePath);
		if (!argumentDir.isDirectory()) {
			throw new CommandExecutionException("migration target directory does not exist or is not a directory: "+argumentDir);
		}
		if (!Permissions.ensureWritable(argumentDir)) {
			throw new CommandExecutionException("Cannot write to " + argumentDir + ". Please check the user permissions.");
		}
		// Canonical form gives one resolved path, which the backup lookup and the joins in
		// getTargetFile build on.
		targetDTHome = argumentDir.getAbsoluteFile().getCanonicalFile();
	}

	private void undoLastMigration(File dtHome) throws Exception {
		// A null result means there is no backup, and control falls through to the exception in
		// the else branch.
		File lastBackupDir = BackupUtil.findLastMigrationBackupDir(dtHome);
		
		if (lastBackupDir != null && lastBackupDir.exists()) {
			if (!lastBackupDir.exists()) {
				throw new CommandExecutionException(
						"Cannot find backup directory of last migration: " + dtHome);
			}
			UIImpl.get().printlnInfo("Backup directory of last migration step found: " + lastBackupDir.getAbsolutePath());
			boolean startReversion = false;
			if (isSilent) {
				UIImpl.get().printlnInfo("Started reverting this last migration step in Dynatrace install directory " + dtHome + Constants.NEW_LINE);
				startReversion = true;
			} else {
				startReversion = UIImpl.get().askYesNo("Do you want to revert this last migration step in Dynatrace install directory " + dtHome + " ?" );
			}
		
			if (startReversion) {
				PidFileHelper.logPidFiles(dtHome);
				// The journal lives in the backup directory under its default name;
				// undoMigrationRec skips that name, so the journal itself is never reverted.
				final Journal journal = new JournalImpl(JournalImpl.getDefaultName(lastBackupDir));
				journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_STARTED, "");
				
				// The backup directory is passed twice: as the directory to walk and as the fixed
				// root that getTargetFile strips from each path.
				undoMigrationRec(lastBackupDir, lastBackupDir, dtHome, journal);
				
				// Written only when the whole walk returns normally; any rethrown error leaves the
				// journal with a started status and no done status.
				journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_DONE_SUCCESSFULLY, "");
			}
		} else {
			throw new CommandExecutionException(
					"Cannot find a migration backup in " + dtHome + ", that can be reverted.");
		}
	}

	/**
	 * @param dir the directory to check
	 * @return 'true' if the given (empty) directory is not on the list of empty directories to be kept
	 */
	private static boolean isToBeDeleted(File dir) {
		if (dir == null)
			throw new IllegalArgumentException("dir cannot be null!");
		
		// A missing path or a plain file is never deleted, so the caller skips delete for install
		// paths that do not exist.
		if (!dir.exists() || !dir.isDirectory())
			return false;
		
		String[] dirList = dir.list();
		
		// File.list returns null on an I/O error even for an existing directory, so this is
		// reported as invalid instead of being treated as empty.
		if (dirList == null)
			throw new IllegalArgumentException("Invalid directory: " + dir);
		if (dirList.length > 0)
			return false;
		
		for (String subPath : DTHOME_DIRS_NOT_DELETE)
			if (dir.getAbsolutePath().endsWith(subPath))
				return false;

		return true;
	}
	
	/**
	 * Children are handled before the matching install directory is tested for emptiness, so a
	 * directory emptied by the reverts below it can be removed in the same pass. The first
	 * exception aborts the walk, and files already processed stay reverted.
	 */
	private void undoMigrationRec(File backupDir, File backupRootDir, File dtHome, Journal journal) throws Exception {
		final File[] listFiles = backupDir.listFiles();
		// listFiles returns null when the path is not a readable directory.
		if (listFiles == null) {
			throw new CommandExecutionException(
					"Failed to list backup directory files: " + backupDir);
		}
		
		for (File backupFile : listFiles) {
			
			if (backupFile.isDirectory()) {
				undoMigrationRec(backupFile, backupRootDir, dtHome, journal);
				
				final File migratedDir = getTargetFile(backupFile, backupRootDir, dtHome);

				//Cleanup empty directories
				if (isToBeDeleted(migratedDir)) {
					if (migratedDir.delete()) {
						journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_INFO, "Empty directory "  + migratedDir.getAbsolutePath() + " was deleted." );
					}
				}
				
			} else if (backupFile.isFile()) {
				File migratedFile = getTargetFile(backupFile, backupRootDir, dtHome);

				//The journal file and the backup link file are not reverted
				if (JournalImpl.isJournalDefaultFilename(backupFile) 
						|| migratedFile.getName().equals("MIGRATION_BACKUP.LINK")) {
					
					continue;
				}
				// The reverted name sits in the backup tree, next to the backup file. For example,
				// backup <root>/conf/x.xml.<ADDED> maps to <home>/conf/x.xml, and that migrated
				// file is moved to <root>/conf/x.xml.<ADDED>.<REVERTED>.
				final File revertedFile = new File(backupFile.getAbsolutePath()+"."+BackupStatus.REVERTED);

				//Undo adding a file: move the migrated file (or else the backup) aside as reverted
				if (backupFile.getName().endsWith(BackupStatus.ADDED.toString()) || backupFile.getName().endsWith(BackupStatus.ADDED_COPYOFDEFAULINSTANCE.toString())) {
					// If the added file is already gone from the install, only the backup marker
					// is renamed, and a failure there is journaled as a warning without stopping.
					if (migratedFile.exists()) {
						try {
							FileUtils.moveFile(migratedFile, revertedFile);
							journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_INFO, "Adding file " + migratedFile.getAbsolutePath() + " was reverted succesfully.");
						} catch (IOException e) {
							journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_ERROR, "Reversion of adding file " + migratedFile.getAbsolutePath() + " failed!");
							// Rethrown so that the walk stops before other files are touched.
							throw e;
						}
					} else {
						try {
							FileUtils.moveFile(backupFile, revertedFile);
							journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_INFO, "Adding file " + migratedFile.getAbsolutePath() + " was reverted succesfully.");
						} catch (IOException e) {
							journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_WARNING, "Mark file " + migratedFile.getAbsolutePath() + " as reverted failed!");
						}
					}
				}
				//Undo replacing a file: move backup to migrated file
				else if (backupFile.getName().endsWith(BackupStatus.REPLACED.toString())  || backupFile.getName().endsWith(BackupStatus.REPLACED_BY_COPYOFDEFAULINSTANCE.toString())) {
			
					// The migrated file is moved out of the way first, because FileUtils.moveFile
					// fails when the destination exists.
					if (migratedFile.exists()) {
						try {
							FileUtils.moveFile(migratedFile, revertedFile);
						} catch (IOException e) {
							journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_ERROR, "Reversion of replacing file " + migratedFile.getAbsolutePath() + " failed!");
							throw e;
						}
					} 

					try {
						// The backup copy becomes the install file again, which consumes the
						// backup entry.
						FileUtils.moveFile(backupFile, migratedFile);
						journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_INFO, "Replacing file " + migratedFile.getAbsolutePath() + " was reverted.");
					} catch (IOException e) {
						journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_ERROR, "Reversion of replacing file " + migratedFile.getAbsolutePath() + "  failed!");
						throw e;
					}
				} 
				//Undo leaving a file <file>: move backup to <file>.reversionneedless
				else {
					// LEFTORIGINAL and MIGRATIONFAILED entries change nothing in the install; the
					// backup is only renamed with this suffix, and a failed rename is logged and
					// ignored.
					File reversionNeedlessFile = new File(backupFile.getAbsolutePath() + "." + BackupStatus.REVERSIONNEEDLESS);
					
					if (backupFile.getName().endsWith(BackupStatus.LEFTORIGINAL.toString())) {
						try {
							FileUtils.moveFile(backupFile, reversionNeedlessFile);
						} catch (IOException e) {
							log.info("Failed to move file: " + backupFile);
						}
					} else if (backupFile.getName().endsWith(BackupStatus.MIGRATIONFAILED.toString())) {
						try {
							FileUtils.moveFile(backupFile, reversionNeedlessFile);
						} catch (IOException e) {
							log.info("Failed to move file: " + backupFile);
						}
					}
					else {
						String error = "Cannot revert migration of file " + backupFile.getAbsolutePath() + 
								". No suffix found which indicates, if this file was added, replaced or left original.";
						journal.writeAndPrintStatus(MigrationStatus.MIGRATION_REVERSION_ERROR, error);
						// An entry with no known status suffix stops the whole undo; the error is
						// journaled first.
						throw new Exception(error);
					}
				}
				
			}
			
		}		
	}

	/**
	 * Maps a backup path back to its install path. For example, with root /b and file
	 * /b/server/conf/x.xml.<REPLACED>, removing the root leaves /server/conf/x.xml.<REPLACED>,
	 * removing the status leaves /server/conf/x.xml, and that is then joined under dtHome.
	 */
	private File getTargetFile(File backupFile, File backupRootDir, File dtHome) {
		String relPath = backupFile.getAbsolutePath().replace(backupRootDir.getAbsolutePath(), "");
		// The compound COPYOFDEFAULINSTANCE statuses are stripped before the plain ADDED and
		// REPLACED ones. That way, if a plain status text is a prefix of a compound one, the
		// compound suffix is still removed whole. String.replace removes every occurrence in the
		// path, not only a trailing one.
		relPath = relPath.replace("." + BackupStatus.ADDED_COPYOFDEFAULINSTANCE.toString(), "");
		relPath = relPath.replace("." + BackupStatus.REPLACED_BY_COPYOFDEFAULINSTANCE.toString(), "");
		relPath = relPath.replace("." + BackupStatus.ADDED.toString(), "");
		relPath = relPath.replace("." + BackupStatus.REPLACED.toString(), "");
		relPath = relPath.replace("." + BackupStatus.LEFTORIGINAL.toString(), "");
		relPath = relPath.replace("." + BackupStatus.MIGRATIONFAILED.toString(), "");
		return new File(dtHome.getAbsolutePath(), relPath);
	}

}
