/*
 * Derives shallCollect from getStrategy: a non-empty, slash-separated path is collected unless its
 * strategy, looked up with no target version, is IGNORE.
 */
package com.dynatrace.diagnostics.cmd.migration.config;

public abstract class AbstractMigrationConfig implements MigrationConfig {

	@Override
	public boolean shallCollect(String a_path) {
		checkPath(a_path);

		MigrationStrategy strategy = getStrategy(a_path, null);
		return strategy != MigrationStrategy.IGNORE;

	}

	protected void checkPath(String a_path) {
		if (a_path == null || a_path.isEmpty() || a_path.contains("\\")) {
			throw new IllegalArgumentException(
					"path cannot be null or empty or contain backslashes! path="
							+ a_path);
		}
	}

}
