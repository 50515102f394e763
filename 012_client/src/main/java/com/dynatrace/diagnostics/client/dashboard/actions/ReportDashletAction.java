/*
 * Reports only the dashlet the action is attached to. It follows the same path as dashboard
 * reporting: license check, configuration dialog, background job and status-line feedback. First,
 * though, it edits a copy of the dashboard configuration so that only this dashlet's report config
 * is enabled. The dialog starts from that selection, and the job receives the original dashboard
 * with the edited copy. Any exception thrown in run ends with a "Report failed" status and a
 * logged warning.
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
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.io.File;
import java.util.Collection;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class ReportDashletAction extends AbstractDashletAction {

	private static final String TITLE = "R&eport..."; //$NON-NLS-1$
	private static final ReportWebBrowser REPORT_WEB_BROWSER = new ReportWebBrowser(""); //$NON-NLS-1$

	public ReportDashletAction() {
		setText(TITLE);
		setToolTipText(TITLE);
		setImage("print.gif"); 
		setId(getClass().getName());
		setActionDefinitionId(getClass().getName());
	}

	@Override
	public void run() {
		try {
			// getViewer casts unchecked to the types asked for here. A missing viewer causes a
			// NullPointerException, which the catch below turns into a "Report failed" status.
			AbstractPortletViewer<PortletConfig<?>, DataProviderInterface> viewer = getViewer();
			PortletInterface portlet = viewer.getPortlet();
			DashboardInterface dashboard = portlet.getDashboard();
			// The enable flags below are changed on the object returned by copy(), which the
			// dialog and job then use.
			DashboardConfig dashboardConfig = dashboard.getConfig().copy();
			
			// check if reporting dashboard is supported by the license, inform user if not
			AbstractSourceReference sourceReference = dashboardConfig.getSourceReference();
			CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance()
					.getCommunicationManager(sourceReference);

			// Without a communication manager or a license result, the check is skipped and
			// reporting continues.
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

			Collection<PortletConfig<?>> portletConfigs = dashboardConfig.getPortletConfigs();
			// Turns every dashlet's report off first, then turns on only the one whose id matches
			// this portlet. For example, with three dashlets where this is the second, only the
			// second stays enabled. If no config matches the id, the call on the null result
			// throws and the catch reports the failure.
			for (PortletConfig<?> portletConfig : portletConfigs) {
				portletConfig.getReportConfig().setEnabled(false);
			}
			PortletConfig<?> portletConfig = dashboardConfig.getPortletConfigById(portlet.getId());
			portletConfig.getReportConfig().setEnabled(true);

			DashboardReportConfigurationDialog dialog = new DashboardReportConfigurationDialog(Client.getShell(), dashboardConfig);
			if (dialog.open() == Window.OK) {
				ReportDashboardJob job = new ReportDashboardJob(dashboard, dashboardConfig);
				job.setJobFeedbackListener(new JobFeedbackAdapter<File>() {
					@Override
					public void jobFinishedWithErrors(Object owner, Throwable throwable) {
						String message = "Report failed" + " " + throwable.getMessage();
						setClientStatusLineText(message);
					}

					@Override
					public void jobFinished(Object owner, File result) {
						String message = "Report successfully generated in" + " " + result.getAbsolutePath();
						setClientStatusLineText(message);
						REPORT_WEB_BROWSER.openFile(result);
					}
				});
				job.schedule();
			}
		} catch (Exception e) {
			Client.setStatusLineMessage("Report failed");
			Client.logWarning("Failed to create report", e);
		}
	}

	/**
	 * Uses syncExec on the default display so job callbacks update the status line on the UI
	 * thread, blocking until the update is done.
	 */
	private void setClientStatusLineText(final String message) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				Client.setStatusLineMessage(message);
			}
		});
	}

	public void dispose() {
	}
}
