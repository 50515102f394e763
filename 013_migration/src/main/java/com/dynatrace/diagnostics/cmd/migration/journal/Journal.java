package com.dynatrace.diagnostics.cmd.migration.journal;

import com.dynatrace.diagnostics.cmd.migration.MigrationStatus;

import java.io.File;
import java.util.Date;

/**
 * Append-only record of migration status. Each entry is one timestamped line, and only the last
 * non-blank line decides what getLastStatusUpdate returns.
 */
public interface Journal {

	/**
	 * Writes given message to output and persists it to disk as text file.
	 * 
	 * @param migStatus
	 * @param message
	 * @return journal File on disk
	 * @throws CommandExecutionException
	 */
	public File writeAndPrintStatus(final MigrationStatus migStatus, final String message);

	/**
	 * Writes given message to disk as text file.
	 * 
	 * @param migStatus
	 * @param message
	 * @return journal File on disk
	 * @throws CommandExecutionException
	 */
	public File writeStatus(final MigrationStatus migStatus, final String message);

	/**
	 * Returns date of last status update (which has timestamp). If none is
	 * found {@code null} is returned.
	 * 
	 * NOTE: a date is only returned if the last status is 'FAILED' or
	 * 'SUCCESSFUL'
	 * 
	 * @return the date of last migration status update 
	 * @throws CommandExecutionException
	 */
	public Date getLastStatusUpdate();
}
