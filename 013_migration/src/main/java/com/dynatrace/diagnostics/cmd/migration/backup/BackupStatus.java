package com.dynatrace.diagnostics.cmd.migration.backup;

/**
 * Constant names become file name suffixes through toString. Renaming a constant changes which
 * backup files are written and recognised.
 */
public enum BackupStatus {
	/** This file did not exist before and is now formed by the migration routines. */
	ADDED,
	/** This file existed before and was left as it is. */
	LEFTORIGINAL,
	/** This file existed before and was backed up and is transformed. Will be superseded when this file is transformed again.*/
	REPLACED,
	/** This file was added because the original file was copied. */
	ADDED_COPYOFDEFAULINSTANCE,
	/**
	 * Replaced-file status for the copy-of-default context; kept apart from REPLACED so both
	 * backups of one file can coexist.
	 */
	REPLACED_BY_COPYOFDEFAULINSTANCE,
	/** Marks a failed migration. */
	MIGRATIONFAILED,
	/** Set when a backup is reverted*/
	REVERTED,
	/** Set when a backup is reverted and no updates are necessary */
	REVERSIONNEEDLESS;
}
