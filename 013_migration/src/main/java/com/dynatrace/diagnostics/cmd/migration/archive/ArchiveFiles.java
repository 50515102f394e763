package com.dynatrace.diagnostics.cmd.migration.archive;

/**
 * Defines file names used inside the migration archive.
 */
public abstract class ArchiveFiles {
	/**
	 * Keep the trailing slash: entry paths are built by plain concatenation, giving
	 * "log/dtmigration_source.log".
	 */
	private static final String LOG_DIRNAME = "log/";

	/** Filename of the archive info, stored as a properties file in the archive. */
	public static final String ARCHIVE_INFO_FILENAME = "archiveinfo.properties";
	/** Filename of the source log. */
	public static final String LOG_SOURCE_FILENAME = "dtmigration_source.log";
	/** Path of the source log inside the archive. */
	public static final String LOG_SOURCE_TO_ARCHVE_PATH = LOG_DIRNAME + LOG_SOURCE_FILENAME;

	/**
	 * @return relative path of the source log inside the archive.
	 */
	public static String getSourceLogEntryName() {
		return ArchiveFiles.LOG_SOURCE_TO_ARCHVE_PATH;
	}
}
