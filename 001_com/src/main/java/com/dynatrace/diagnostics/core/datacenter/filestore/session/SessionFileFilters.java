package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import java.io.File;
import java.io.FileFilter;

/**
 * Finds the files of a session directory by the endings of their names, as the session's
 * configuration snapshot writes them (profile name + ending).
 */
public final class SessionFileFilters {

	/** The system profile (not its untouched ".profile.orig.xml" copy). */
	public static final FileFilter PROFILE_FILE_FILTER = new SuffixFilter(".profile.xml");

	public static final FileFilter CMDB_FILE_FILTER = new SuffixFilter(".cmdb.xml");

	public static final FileFilter INFRASTRUCTURE_FILE_FILTER = new SuffixFilter("infrastructure.config.xml");

	public static final FileFilter AVAILABILITYCENTER_FILE_FILTER = new SuffixFilter(".availability.xml");

	public static final FileFilter STATUSCENTER_FILE_FILTER = new SuffixFilter(".statuscenter.xml");

	public static final FileFilter REALTIME_ANALYSIS_MAPPING_FILE_FILTER = new SuffixFilter(".realtimemapping.xml");

	/** The sub directories, e.g. the session directories of a session store. */
	public static final FileFilter DIRECTORY_FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	private SessionFileFilters() {
	}

	private static final class SuffixFilter implements FileFilter {

		private final String suffix;

		SuffixFilter(String suffix) {
			this.suffix = suffix;
		}

		@Override
		public boolean accept(File file) {
			return file.isFile() && file.getName().endsWith(suffix);
		}
	}
}
