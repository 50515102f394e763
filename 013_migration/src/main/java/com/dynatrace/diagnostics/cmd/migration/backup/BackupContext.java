package com.dynatrace.diagnostics.cmd.migration.backup;

public enum BackupContext {
	/**
	 * Default context: files are marked as {@code ADDED} or {@code REPLACED}.
	 */
	DEFAULT(BackupStatus.ADDED, BackupStatus.REPLACED),
	/**
	 * Used when a file of the default configuration is also copied. The statuses are marked with a {@code _COPYOFDEFAULINSTANCE} suffix.
	 * This keeps the backup files of the default handling and the copy handling of the same file apart.
	 */
	COPYOFDEFAULINSTANCE(BackupStatus.ADDED_COPYOFDEFAULINSTANCE, BackupStatus.REPLACED_BY_COPYOFDEFAULINSTANCE);

	private final BackupStatus added;
	private final BackupStatus replaced;

	/**
	 * Both statuses are appended to backup file names, so neither may be null.
	 */
	private BackupContext(BackupStatus added, BackupStatus replaced) {
		if (added == null) throw new IllegalArgumentException("added");
		if (replaced == null) throw new IllegalArgumentException("replaced");
		this.added = added;
		this.replaced = replaced;
	}

	public BackupStatus getAdded() {
		return added;
	}

	public BackupStatus getReplaced() {
		return replaced;
	}
}
