package com.dynatrace.diagnostics.cmd.migration.config;

/**
 * What happens to a file whose path matches a migration rule.
 */
public enum MigrationStrategy {
	/** Not collected and not migrated. */
	IGNORE,
	/** Collected from the source (e.g. into an archive), but not written into a target installation. */
	COLLECT,
	/** Written into the target, an existing target file is moved to backup first. */
	REPLACE,
	/** Written into the target only if the target has no such file yet. */
	ADD,
	/** Copied next to the target file as "&lt;file&gt;.toBeMigrated" for the user to merge. */
	MANUAL;
}
