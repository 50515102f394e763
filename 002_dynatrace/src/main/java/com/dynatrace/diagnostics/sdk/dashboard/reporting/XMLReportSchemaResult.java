package com.dynatrace.diagnostics.sdk.dashboard.reporting;

import java.io.File;
import java.io.Serializable;

/**
 * The result of making the XML schema of the reports of a dashboard: the file the schema was
 * written to (a temporary file the caller cleans up with the name given here).
 */
public class XMLReportSchemaResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Report parameter (Boolean): whether the layout of the dashboard goes into the schema. */
	public static final String PARAMETER_INCLUDE_LAYOUT = XMLReportResult.PARAMETER_INCLUDE_LAYOUT;

	private String dashboardName;
	private File directory;
	private String fileName;

	public XMLReportSchemaResult() {
	}

	public XMLReportSchemaResult(String dashboardName, File directory, String fileName) {
		this.dashboardName = dashboardName;
		this.directory = directory;
		this.fileName = fileName;
	}

	public String getDashboardName() {
		return dashboardName;
	}

	public void setDashboardName(String dashboardName) {
		this.dashboardName = dashboardName;
	}

	public File getDirectory() {
		return directory;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The schema file, or null if none was written. */
	public File getFile() {
		return fileName == null ? null : directory == null ? new File(fileName) : new File(directory, fileName);
	}
}
