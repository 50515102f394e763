package com.dynatrace.diagnostics.sdk.dashboard.reporting;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;

/**
 * The result of an XML report of a dashboard: the file the report was written to (a temporary
 * file the caller cleans up with the name given here), the name of the dashboard and the headers
 * (e.g. of an HTTP answer) that go with it.
 */
public class XMLReportResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Report parameter (Boolean): whether the layout of the dashboard goes into the report. */
	public static final String PARAMETER_INCLUDE_LAYOUT = "includeLayout"; //$NON-NLS-1$

	private transient DashboardInterface dashboard;
	private String dashboardName;
	private File directory;
	private String fileName;
	private final Map<String, Object> headers;

	public XMLReportResult() {
		this(null, null);
	}

	public XMLReportResult(DashboardInterface dashboard, Map<String, Object> headers) {
		this.dashboard = dashboard;
		this.headers = headers != null ? headers : new LinkedHashMap<String, Object>();
		if (dashboard != null && dashboard.getConfig() != null) {
			this.dashboardName = dashboard.getConfig().getName();
		}
	}

	public XMLReportResult(String dashboardName, File directory, String fileName) {
		this(null, null);
		this.dashboardName = dashboardName;
		this.directory = directory;
		this.fileName = fileName;
	}

	/** The dashboard reported on, only where the report was made (not sent along). */
	public DashboardInterface getDashboard() {
		return dashboard;
	}

	public String getDashboardName() {
		return dashboardName;
	}

	public void setDashboardName(String dashboardName) {
		this.dashboardName = dashboardName;
	}

	/** The directory the report file is in. */
	public File getDirectory() {
		return directory;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	/** The name of the report file, also the name to clean it up with. */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The report file, or null if none was written. */
	public File getFile() {
		return fileName == null ? null : directory == null ? new File(fileName) : new File(directory, fileName);
	}

	/** The headers that go with the report (modifiable). */
	public Map<String, Object> getHeaders() {
		return headers;
	}

	@Override
	public String toString() {
		return "XMLReportResult[" + dashboardName + ", " + getFile() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
