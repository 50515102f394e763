package com.dynatrace.diagnostics.cmd.migration.config;

import java.io.File;
import java.io.FilenameFilter;

public class CollectionFileFilter implements FilenameFilter {

	private MigrationConfig migrationConfig;

	/**
	 * 
	 * @param a_migrationConfig
	 *            may not be null
	 * @throws IllegalArgumentException
	 */
	public CollectionFileFilter(MigrationConfig a_migrationConfig) {
		if (a_migrationConfig == null) {
			throw new IllegalArgumentException("migrationConfig cannot be null!");
		}
		this.migrationConfig = a_migrationConfig;

	}

	@Override
	public boolean accept(File a_dir, String a_filename) {
		// A null directory or name rejects the file instead of throwing.
		if (a_dir == null || a_filename == null) {
			return false;
		}
		// An absolute path is built here. Its separators must become slashes, because checkPath
		// throws on any backslash.
		String path = new File(a_dir, a_filename).getAbsolutePath();
		path = path.replace("\\", "/"); // henceforth always use forward slashes
		return migrationConfig.shallCollect(path);
	}

	@Override
	public String toString() {
		return migrationConfig.toString();
	}

}
