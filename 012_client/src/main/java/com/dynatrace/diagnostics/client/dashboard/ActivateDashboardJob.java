/*
 * Opens the dashboard named by an ActivateDashboardRequest, or gives focus to it if it is already
 * open. runTask runs on the job's thread and finds the configuration in one of three ways: it
 * takes the one the request carries, takes the config of an open dashboard that matches the link's
 * name and location, or loads it through the communication manager for that location. It then
 * hands all UI work to the display thread, which may copy the config, apply new filter criteria or
 * a new data source, and then activates the dashboard. The fields are set in runTask and read
 * inside that runnable.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLink;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Dashboard;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ActivateDashboardRequest;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.sessions.DataSourceReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Job which is responsible for opening the dashboard requested by the
 * {@link ActivateDashboardRequest}.
 */
public class ActivateDashboardJob extends AbstractJob<Object> {

	private static final Logger logger = Logger.getLogger(ActivateDashboardJob.class.getName());

	private ActivateDashboardRequest request;
	private DashboardConfig dashboardConfiguration;
	private DashboardLocation location;
	private DashboardInterface alreadyOpenedDashboard;

	/**
	 * Constructor for {@link ActivateDashboardJob}
	 * 
	 * @param request
	 *            the request which should be executed by this job
	 */
	public ActivateDashboardJob(ActivateDashboardRequest request) {
		// The request's toString() becomes the job title.
		super(request.toString());
		this.request = request;
	}

	/**
	 * Loads the given {@link DashboardLink} if a valid location for the
	 * dashboard exists.
	 * 
	 * @param link
	 *            the link to open
	 * @return the dashboard configuration or null if loading the configuration
	 *         failed
	 */
	private DashboardConfig loadDashboardConfigFromLocation(DashboardLink link) {
		// This local hides the field of the same name; runTask stores the returned value in the
		// field.
		DashboardConfig dashboardConfiguration = null;

		// A link without a location yields null. This method then returns null without showing
		// a dialog, and the caller cancels silently.
		DashboardLocation location = link.getLocation();
		if (null != location) {

			// determine communication manager responsible for this location
			CommunicationRegistry registry = CommunicationRegistry.getInstance();
			// A null manager means no manager is registered for this location. Online locations
			// report a missing server configuration; every other type reports an unreachable
			// location.
			CommunicationManagerInterface communicationManager = registry.getCommunicationManager(location);
			if (null == communicationManager) {
				if (location.getType() == DashboardLocation.DashboardLocationType.online) {
					String message = TextUtils.merge(
						"Failed to open ''{0}''. No configuration found for the referenced dynaTrace Server ''{1}''.",
						new Object[] { link.getName(), location.getLocation() });
					showErrorDialog(message);
					logger.warning(message);
				} else {
					String message = TextUtils.merge("Failed to open ''{0}''. The location ''{1}'' is not reachable.", new Object[] {
						link.getName(), location.getLocation() });
					showErrorDialog(message);
					logger.warning(message);
				}
			} else {
				dashboardConfiguration = communicationManager.getDashboardConfiguration(link.getName(), location);
			}
		}

		return dashboardConfiguration;
	}

	private void showErrorDialog(final String message) {
		// runTask is not on the UI thread, so the error dialog is opened through the display
		// thread.
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				DialogCenter.openError(message);
			}

		}, true);
	}

	@Override
	protected IStatus runTask(IProgressMonitor monitor) {
		try {
			final ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();

			DashboardLink link = request.getLink();
			DashboardConfig requestDashboardConfig = request.getDashboardConfig();
			// With neither a config nor a link there is nothing to open, so the job cancels after
			// a warning.
			if (requestDashboardConfig == null && link == null) {
				logger.warning("Failed to execute " + this.request.getClass() + ". Both, dashboard link and dashboard configuration are null.");
				return Status.CANCEL_STATUS;
			}

			// A config carried by the request wins over the link and is treated as not yet open.
			// The location field stays unset, so later the name is validated instead of a location
			// being assigned.
			if (requestDashboardConfig != null) {
				this.alreadyOpenedDashboard = null;
				this.dashboardConfiguration = requestDashboardConfig;
			} else {
				this.location = link.getLocation();
				// Looks up an open dashboard by the link's name and location, so the same link
				// does not open a second instance.
				this.alreadyOpenedDashboard = dashboardManager.getOpenedDashboard(link.getName(), this.location);
				if (alreadyOpenedDashboard == null) {
					dashboardConfiguration = loadDashboardConfigFromLocation(link);
					if (dashboardConfiguration == null) {
						return Status.CANCEL_STATUS;
					}
				} else {
					// Reuses the config of the open dashboard; the changes below then apply to
					// that live config.
					dashboardConfiguration = alreadyOpenedDashboard.getConfig();
				}
			}

			// Everything that changes dashboards runs on the display thread.
			Client.runInDisplayThread(new Runnable() {
				@Override
				public void run() {
					// Does nothing if the client is no longer running by the time the runnable
					// executes.
					if (ClientUtils.isRunning()) {
						boolean createCopy = ActivateDashboardJob.this.request.isCreateCopy();
						if (createCopy) {
							try {
								// Replaces the field with a copy that has a fresh id and a
								// prefixed name, e.g. "Sales" becomes "Copy of Sales". The filter
								// and data source changes below then affect only the copy.
								dashboardConfiguration = dashboardConfiguration.copy();
								dashboardConfiguration.regenerateId();
								dashboardConfiguration.setName("Copy of " + dashboardConfiguration.getName());
								dashboardManager.validateDashboardName(dashboardConfiguration);
							} catch (ObjectCopyException e) {
								String message = TextUtils.merge(
									"Failed to open ''{0}''. No configuration found for the referenced dynaTrace Server ''{1}''.",
									new Object[] { dashboardConfiguration.getName() });
								DialogCenter.openError(message);
								logger.log(Level.WARNING, message, e);
								return;
							}
						}

						AbstractFilterCriterion[] newFilterCriteria = request.getNewFilterCriteria();
						// A null array leaves the filter config as it is.
						if (null != newFilterCriteria) {
							dashboardConfiguration.getFilterConfig().applyCriteria(newFilterCriteria);
						}

						DataSourceReference newDataSource = request.getNewDataSource();
						if (null != newDataSource) {
							// Stops using the dashboard location as the source reference before
							// the request's explicit source and session are set.
							dashboardConfiguration.setUseDashboardLocationAsSourceReference(false);
							dashboardConfiguration.setDataSource(newDataSource.getSourceReference(), newDataSource.getSessionReference());
						}

						if (createCopy) {
							// A copy gets no location, so it is not bound to where the original is
							// stored.
							Dashboard newDashboard = new Dashboard(dashboardConfiguration);
							dashboardManager.activateDashboard(newDashboard);
						} else {

							// If the dashboard is already opened give it focus and
							// refresh its data
							if (alreadyOpenedDashboard != null) {
								dashboardManager.activateDashboard(alreadyOpenedDashboard);
								dashboardManager.refreshActiveDashboardData(new RefreshEvent(RefreshEvent.RefreshEventTrigger.User));
							} else {
								Dashboard newDashboard = new Dashboard(dashboardConfiguration);
								// The location is non-null only when the config came from a link.
								// A config passed in directly gets its name validated instead.
								if (null != location) {
									newDashboard.setLocation(location);
								} else {
									dashboardManager.validateDashboardName(dashboardConfiguration);
								}
								dashboardManager.activateDashboard(newDashboard);
							}

						}
					}
				}
			}, true);
			// OK is returned even if the runnable returned early because copying failed.
			return Status.OK_STATUS;
		} finally {
			// Runs on every exit, including the early cancel returns.
			monitor.done();
		}
	}
}
