package com.dynatrace.diagnostics.cmd.migration;

/**
 * Status messages during migration command.
 */
public enum MigrationStatus {

	MIGRATION_STARTED(false),
	MIGRATION_INFO(false),
	MIGRATION_ERROR(true),
	/** The migration finished without errors */
	MIGRATION_DONE_SUCCESSFULLY(false),
	/** Counts as an error, like MIGRATION_ERROR. */
	MIGRATION_FAILED(true),
	
	// -------- undo
	MIGRATION_REVERSION_STARTED(false),
	MIGRATION_REVERSION_INFO(false),
	MIGRATION_REVERSION_WARNING(false),
	MIGRATION_REVERSION_ERROR(true),
	MIGRATION_REVERSION_DONE_SUCCESSFULLY(false);
	
	/**
	 * This is true only for MIGRATION_ERROR, MIGRATION_FAILED and MIGRATION_REVERSION_ERROR.
	 * Warnings and info statuses never count as errors.
	 */
	private final boolean isError;
	
	private MigrationStatus(final boolean isError) {
		this.isError = isError;
	}
	
	public boolean isError() {
		return isError;
	}
	
}
