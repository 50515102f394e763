package com.dynatrace.diagnostics.cmd.migration.config;

import java.io.File;
import java.io.FilenameFilter;

public class CollectionFileFilter implements FilenameFilter {

	private MigrationConfig migrationConfig;
	private final File homeDir;

	/**
	 * 
	 * @param a_migrationConfig
	 *            may not be null
	 * @param a_homeDir
	 *            the installation directory the rules' paths are relative to
	 * @throws IllegalArgumentException
	 */
	public CollectionFileFilter(MigrationConfig a_migrationConfig, File a_homeDir) {
		if (a_migrationConfig == null) {
			throw new IllegalArgumentException("migrationConfig cannot be null!");
		}
		this.migrationConfig = a_migrationConfig;
		this.homeDir = a_homeDir;
	}

	@Override
	public boolean accept(File a_dir, String a_filename) {
		// A null directory or name rejects the file instead of throwing.
		if (a_dir == null || a_filename == null) {
			return false;
		}
		// The path relative to the installation directory is built here, as the rules expect. Its
		// separators must become slashes, because checkPath throws on any backslash.
		String path = homeDir.getAbsoluteFile().toPath().relativize(new File(a_dir, a_filename).getAbsoluteFile().toPath()).toString();
		path = path.replace("\\", "/"); // henceforth always use forward slashes
		return migrationConfig.shallCollect(path);
	}

	@Override
	public String toString() {
		return migrationConfig.toString();
	}

}
