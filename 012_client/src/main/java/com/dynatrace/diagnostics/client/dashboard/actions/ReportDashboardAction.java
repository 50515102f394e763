/*
 * Generates a report for a dashboard. It checks that the license allows dashboard reports, lets
 * the user configure the report in a dialog, and then runs a ReportDashboardJob in the background.
 * The job's callbacks write the outcome to the client status line and, on success, open the
 * generated file through a shared ReportWebBrowser. The shared lazily created instance reports
 * whichever dashboard is active when it runs. An instance built with a dashboard reports that one.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.reporting.DashboardReportConfigurationDialog;
import com.dynatrace.diagnostics.client.reporting.ReportDashboardJob;
import com.dynatrace.diagnostics.client.reporting.ReportWebBrowser;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class ReportDashboardAction extends AbstractActiveDashboardAction {

	private static final ReportWebBrowser REPORT_WEB_BROWSER = new ReportWebBrowser(""); //$NON-NLS-1$

	private static ReportDashboardAction instance;

	/**
	 * Null for the shared instance, which makes run fall back to the active dashboard.
	 */
	DashboardInterface dashboard = null;

	private ReportDashboardAction() {
		super("R&eport...", IAction.AS_UNSPECIFIED); //$NON-NLS-1$
		setImage("print.gif"); //$NON-NLS-1$
	}
	
	public ReportDashboardAction(DashboardInterface dashboard) {
		this();
		this.dashboard = dashboard;
	}

	public static ReportDashboardAction instance() {
		if (instance == null) {
			instance = new ReportDashboardAction();
		}
		return instance;
	}

	@Override
	public void run() {
		DashboardInterface dashboard = this.dashboard;
		if(dashboard==null) {
			dashboard = getActiveDashboard();
		}
		
		try {
			// The dialog and the job both work on the object returned by copy(), not on the config
			// the dashboard itself returns.
			DashboardConfig dashboardConfig = dashboard.getConfig().copy();
			
			// check if reporting dashboard is supported by the license, inform user if not
			AbstractSourceReference sourceReference = dashboardConfig.getSourceReference();
			CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance()
					.getCommunicationManager(sourceReference);

			// The license check is skipped when there is no communication manager or no license
			// result. Only an explicit unsupported answer stops the action, after the
			// enable-feature dialog has been shown.
			if (communicationManager != null) {
				LicenseResult licenseResult = communicationManager.getLicenseStatus();
				if (licenseResult != null) {
					if (!licenseResult.isReportingDashboardsSupported()) {
						String message = "Sorry, your license '" + licenseResult.getEditionName() + "'" //$NON-NLS-1$
								+ " does not allow to " + "report dashboards." //$NON-NLS-1$
								+ " ";
						EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(),
								"FeatureReportDashboard", "FEATURE_REPORTING_DASHBOARDS", message, //$NON-NLS-1$
								licenseResult);
						return;
					}
				}
			}

			DashboardReportConfigurationDialog dialog = new DashboardReportConfigurationDialog(
					Client.getShell(), dashboardConfig);
			if (dialog.open() == Window.OK) {

				// The job gets the original dashboard together with the configured copy.
				ReportDashboardJob job = new ReportDashboardJob(dashboard, dashboardConfig);
				job.setJobFeedbackListener(new JobFeedbackAdapter<File>() {
					@Override
					public void jobFinishedWithErrors(Object owner, Throwable throwable) {
						String message = "Report failed" + " " + throwable.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
						setClientStatusLineText(message);
					}

					@Override
					public void jobFinished(Object owner, File result) {
						String message = "Report successfully generated in:" + "  " //$NON-NLS-1$
								+ result.getAbsolutePath();
						setClientStatusLineText(message);
						REPORT_WEB_BROWSER.openFile(result);
					}
				});
				job.schedule();
			}
		} catch (ObjectCopyException ocex) {
			Client.setStatusLineMessage("Report failed"); //$NON-NLS-1$
			Client.logWarning("Failed to create report", ocex); //$NON-NLS-1$
		}
	}

	/**
	 * syncExec runs the update on the display's UI thread and blocks the caller until it has run,
	 * so the job callbacks can call this from a non-UI thread.
	 */
	private void setClientStatusLineText(final String message) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				Client.setStatusLineMessage(message);
			}
		});
	}
}
