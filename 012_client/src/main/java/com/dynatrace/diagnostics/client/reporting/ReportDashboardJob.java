package com.dynatrace.diagnostics.client.reporting;

import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.server.shared.reporting.ServerReportManager;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportException;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes the report of a dashboard in the background, to the output file of the dashboard's
 * report configuration (set in the {@link DashboardReportConfigurationDialog}). The feedback
 * listener gets the written file, or the error.
 */
public class ReportDashboardJob extends AbstractJob<File> {

	private final DashboardInterface dashboard;
	private final DashboardConfig dashboardConfig;

	public ReportDashboardJob(DashboardInterface dashboard, DashboardConfig dashboardConfig) {
		super("Reporting", dashboard);
		this.dashboard = dashboard;
		this.dashboardConfig = dashboardConfig;
		setUser(true);
	}

	@Override
	protected IStatus runTask(IProgressMonitor monitor) {
		monitor.beginTask("Generating Report ...", IProgressMonitor.UNKNOWN);
		try {
			File reportFile = dashboardConfig.getReportConfig().getOutputFile();
			// no timeframe: the dashboard reports the timeframe it is configured with
			new ServerReportManager().reportDashboard(dashboard, dashboardConfig, null, reportFile);
			results = reportFile;
			return Status.OK_STATUS;
		} catch (ReportException e) {
			return new Status(IStatus.CANCEL, Status.CANCEL_STATUS.getPlugin(), 0, e.getMessage() == null ? "" : e.getMessage(), e); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
	}
}
