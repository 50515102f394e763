package com.dynatrace.diagnostics.cmd.migration.backup;

import com.dynatrace.diagnostics.cmd.migration.FileSystemChangeException;

import java.io.File;

public interface Backup {

	/**
	 * Moves the existing file with the name {@code relname} inside the target installation
	 * into the backup folder. If the original file does not exist,
	 * a so called protocol file will be created in the backup folder instead.
	 * Names will follow the schema:
	 * <ul>
	 * <li>Backup of real data: {@code relname.<replaced status of the context>} </li>
	 * <li>Protocols saying that a file was added: {@code relname.<added status of the context>}</li>
	 * </ul>
	 * @param relname A relative path
	 * @param context 
	 * @throws FileSystemChangeException
	 */
	public abstract void backupMoveIfExists(final String relname, BackupContext context)
			throws FileSystemChangeException;

	/**
	 * Same as {@link #backupMoveIfExists(String, BackupContext)} but copy the file instead of moving it.
	 * @param relname A relative path
	 * @param context 
	 * @throws FileSystemChangeException
	 */
	public abstract void backupCopyIfExists(final String relname, BackupContext context)
			throws FileSystemChangeException;

	public abstract File protocolFileAdd(final String relname)
			throws FileSystemChangeException;

}
