package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportException;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Interface used to implement report rendering. 
 */
public interface ReportRenderer {

	/**
	 * method called when a report shall be rendered
	 *
	 * @param dashboard			dashboard to render
	 * @param dashboardConfig	config of the dashboard
	 * @param reportFormat		format of the report
	 * @param renderedReport	output file for the report to be saved
	 * @param type				type of the report
	 * @param reportIgnoreDashletIds dashlet IDs not part of the report
	 * @throws ReportException  the rendering of the report failed
	 */
	public void reportDashboard(DashboardInterface dashboard, DashboardConfig dashboardConfig,
			String reportFormat, File renderedReport, ReportType type, Collection<String> reportIgnoreDashletIds) throws ReportException;

	/**
	 * Sets the default constant images for a report.
	 * @param brandingLogo byte array of the logo image
	 * @param backgroundImage byte array of the background image
	 */
	void setDefaultImages(byte[] brandingLogo, byte[] backgroundImage) throws ReportException;

	/**
	 * sets the template to use for this rendering job
	 * @param templateName template name specified for the report
	 */
	void setTemplate(String templateName);
	
	/**
	 * sets optional advanced parameters for a given report format
	 * @param parameter properties to be applied while report rendering
	 */
	void setParameters(Map<String, String> parameter);
	
	/**
	 * releases resources of the renderer after rendering.
	 */
	void cleanup();
}
