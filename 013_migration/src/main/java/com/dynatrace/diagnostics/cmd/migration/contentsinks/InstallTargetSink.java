/*
 * Represents an existing installation directory as the place migrated files go. Both it and the
 * backup directory are checked up front, and the journal file is derived from the backup
 * directory. Server and collector checks look at the directory on every call, while the install
 * version is read on first request and cached, a null result included. The log directory is
 * created on demand each time it is asked for.
 */
package com.dynatrace.diagnostics.cmd.migration.contentsinks;

import com.dynatrace.diagnostics.cmd.migration.backup.Backup;
import com.dynatrace.diagnostics.cmd.migration.backup.BackupImpl;
import com.dynatrace.diagnostics.cmd.migration.journal.Journal;
import com.dynatrace.diagnostics.cmd.migration.journal.JournalImpl;
import com.dynatrace.diagnostics.cmd.migration.util.DTFileHelper;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersionHelper;

import java.io.File;

/**
 * Installation directory as migration target. The journal is the default journal file of the
 * backup directory, where the undo command looks for it.
 */
public class InstallTargetSink implements InstallTarget {

	private final File directory;
	private final File backupDir;
	private final Journal journal;
	private final Backup backup;
	/**
	 * Holds the cached result of the first getInstallVersion call. installVersionRead is a
	 * separate flag because null is a valid result, which would otherwise be read again on every
	 * call.
	 */
	private DTVersion installVersion;
	private boolean installVersionRead = false;

	/**
	 * @param directory existing installation directory
	 * @param backupDir existing backup directory of this migration step
	 */
	public InstallTargetSink(File directory, File backupDir) {
		if (directory == null || !directory.isDirectory()) {
			throw new IllegalArgumentException("Target directory must exist: " + directory);
		}
		if (backupDir == null || !backupDir.isDirectory()) {
			throw new IllegalArgumentException("Backup directory must exist: " + backupDir);
		}
		this.directory = directory;
		this.backupDir = backupDir;
		this.journal = new JournalImpl(JournalImpl.getDefaultName(backupDir));
		// BackupImpl receives this after directory, backupDir and journal are set, but the backup
		// field itself is still null during that call.
		this.backup = new BackupImpl(this);
	}

	@Override
	public File getDirectory() {
		return directory;
	}

	@Override
	public File getBackupDir() {
		return backupDir;
	}

	@Override
	public Backup getBackup() {
		return backup;
	}

	@Override
	public Journal getJournal() {
		return journal;
	}

	@Override
	public boolean isServer() {
		return DTFileHelper.isServerHome(directory);
	}

	@Override
	public boolean isCollector() {
		return DTFileHelper.isCollectorHome(directory);
	}

	@Override
	public DTVersion getInstallVersion() {
		if (!installVersionRead) {
			installVersion = DTVersionHelper.getInstallVersion(directory);
			installVersionRead = true;
		}
		return installVersion;
	}

	@Override
	public File getMigrationLogDir() {
		final File logDir = new File(directory, DTFileHelper.getRelMigrationLogDir());
		logDir.mkdirs();
		// mkdirs returns false both when it fails and when the directory already exists, so the
		// outcome is judged by isDirectory instead.
		if (!logDir.isDirectory()) {
			return null;
		}
		return logDir;
	}

	@Override
	public String toString() {
		return "Installation Directory: " + directory + ", backup: " + backupDir;
	}
}
