package com.dynatrace.diagnostics.client.reporting;

import java.io.File;

/**
 * The client's report manager, one per client (not one per server): it belongs to the report
 * directory of the client configuration. When that directory changes, the client cleans the
 * manager up and creates a new one for the new directory.
 */
public class ReportManager {

	private File reportDirectory;

	/**
	 * @param reportDirectory the folder reports are written to
	 */
	public ReportManager(File reportDirectory) {
		this.reportDirectory = reportDirectory;
	}

	/** @return the folder reports are written to; null once the manager is cleaned up */
	public File getReportDirectory() {
		return reportDirectory;
	}

	/** Releases the manager; it no longer names a report directory. */
	public void cleanUp() {
		reportDirectory = null;
	}
}
