package com.dynatrace.diagnostics.cmd.migration.contentsinks;

import com.dynatrace.diagnostics.cmd.migration.backup.Backup;
import com.dynatrace.diagnostics.cmd.migration.journal.Journal;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;

import java.io.File;

/**
 * An installation directory that migrated files are written into, with the backup directory and
 * journal of this migration step.
 */
public interface InstallTarget {

	/**
	 * @return the installation directory
	 */
	File getDirectory();

	/**
	 * @return the backup directory of this migration step
	 */
	File getBackupDir();

	/**
	 * @return backup of the files this migration step changes
	 */
	Backup getBackup();

	/**
	 * @return the journal of this migration step, kept in the backup directory
	 */
	Journal getJournal();

	/**
	 * @return true if the directory holds a server
	 */
	boolean isServer();

	/**
	 * @return true if the directory holds a collector
	 */
	boolean isCollector();

	/**
	 * @return the install version of the directory, or null if it cannot be derived
	 */
	DTVersion getInstallVersion();

	/**
	 * @return the directory for migration logs inside the installation, created if needed, or
	 *         null if it cannot be created
	 */
	File getMigrationLogDir();
}
