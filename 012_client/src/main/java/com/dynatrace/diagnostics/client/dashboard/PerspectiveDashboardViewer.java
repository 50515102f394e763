/*
 * Reacts to dashboard activation and replacement by showing the dashboard in the workbench
 * perspective identified by DefaultPerspective.ID. Activation first registers workbench views for
 * any portlet type the view registry lacks, grouped by contributor. Only after every registration
 * reports back does a display-thread runnable switch to that perspective and reset it. During the
 * reset, window redraw and the portlet relation synchronizer are switched off. A perspective
 * listener turns the synchronizer back on when the reset completes, records the dashboard as
 * visualized and removes itself.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.internal.DefaultPerspective;
import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentationManager;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.PortletView;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

public class PerspectiveDashboardViewer extends DashboardStateAdapter {

	private static Logger logger = Logger.getLogger(PerspectiveDashboardViewer.class.getName());

	/**
	 * Written by the perspective listener once a reset completes and read through
	 * getVisualizedDashboard; volatile makes that write visible to callers on other threads. It
	 * lags behind PortletView's active dashboard while a reset is in progress.
	 */
	private volatile DashboardInterface visualizedDashboard;
	/**
	 * Created lazily and reused by every activation.
	 */
	private PerspectiveAdapter perspectiveListener;

	/**
	 * Registers the views required by the activated Dashboard, switches to the Dashboard Perspective and resets it
	 * for the activated Dashboard.
	 * <p/>
	 *
	 * {@inheritDoc}
	 */
	@Override
	public void activated(final DashboardInterface newActiveDashboard, DashboardInterface oldActiveDashboard) {
		registerRequiredViews(newActiveDashboard, new Runnable() {
			@Override
			public void run() {
				Client.runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						// An empty name is used in log messages when a null dashboard is
						// activated; the null itself is still handed to DefaultPerspective and
						// PortletView.
						String dashboardName = "";
						if (newActiveDashboard != null) {
							dashboardName = newActiveDashboard.getName();
						}
						DefaultPerspective.setActiveDashboard(newActiveDashboard);
						IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

						if (activeWorkbenchWindow != null && !activeWorkbenchWindow.getShell().isDisposed()) {
							showDashboardPerspective(activeWorkbenchWindow);
							if (PlatformUI.isWorkbenchRunning()) {
								Control[] children = null;
								try {
									/*
									 * Redraw is disabled for all controls while the perspective is reset
									 */
									Shell windowShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
									// Redraw is switched off on every direct child of the active
									// window shell and switched back on in the finally block, even
									// when the reset throws.
									children = windowShell.getChildren();
									for (Control control : children) {
										control.setRedraw(false);
									}

									if (logger.isLoggable(Level.FINEST)) {
										logger.finest(
												TextUtils.merge("Updating perspective for dashboard: ''{0}''", dashboardName));
									}
									// The active dashboard and the listener are set up before
									// resetPerspective so the listener can react to the reset's
									// resetComplete change; the relation synchronizer stays
									// inactive until then.
									PortletView.setActiveDashboard(newActiveDashboard);
									Client.getActiveWorkbenchWindow().addPerspectiveListener(getPerspectiveListener());
									PortletFolderPresentationManager.getInstance().getRelationSynchronizer().setActive(false);

									Client.getActiveWorkbenchWindow().getActivePage().resetPerspective();

								} catch (Throwable e) {
									// Any Throwable is logged here and not rethrown.
									logger.log(Level.SEVERE,
											TextUtils.merge("Failed to update Perspective for Dashboard: ''{0}''", dashboardName), e);
								} finally {
									if (children != null) {
										for (Control control : children) {
											control.setRedraw(true);
										}
									}
								}
							}
						} else {
							if (logger.isLoggable(Level.WARNING)) {
								logger.log(Level.WARNING, TextUtils.merge("Failed to update Perspective for Dashboard: ''{0}''", dashboardName));
							}
						}
					}
				}, true);
			}

		});
	}

	private PerspectiveAdapter getPerspectiveListener() {
		if (perspectiveListener == null) {
			perspectiveListener = new PerspectiveAdapter() {

				@Override
				// here we remove the perspectiveListener and set the
				// visualizedDashboard
				public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
					// Only the resetComplete change ends the reset. It records the dashboard that
					// PortletView now holds as visualized, reactivates relation synchronization
					// and unregisters this listener; other perspective changes leave the listener
					// in place.
					if ("resetComplete".equals(changeId)) {
						visualizedDashboard = PortletView.getActiveDashboard();
						PortletFolderPresentationManager.getInstance().getRelationSynchronizer().setActive(true);
						Client.getActiveWorkbenchWindow().removePerspectiveListener(this);
					}
				}
			};
		}
		return perspectiveListener;
	}

	/**
	 * activates the new {@link DashboardInterface} in case the replaced one is the active one
	 */
	@Override
	public void replaced(DashboardInterface newDashboard, DashboardInterface oldDashboard) {
		// Activation is re-run with the new dashboard only when the replaced dashboard is the
		// currently active one, matched by id; replacing any other dashboard does nothing.
		if (!ClientUtils.isRunning()) {
			return;
		}
		DashboardInterface activeDashboard = PortletView.getActiveDashboard();
		if (activeDashboard == null || !activeDashboard.getId().equals(oldDashboard.getId())) {
			return;
		}
		activated(newDashboard, oldDashboard);
	}

	private void showDashboardPerspective(IWorkbenchWindow workbenchWindow) {
		IWorkbenchPage activePage = workbenchWindow.getActivePage();
		if (activePage != null) {
			IPerspectiveDescriptor activePerspective = activePage.getPerspective();
			// The page is left alone when it already shows the dashboard perspective; otherwise
			// the descriptor is looked up in the registry and set on the active page.
			if (!activePerspective.getId().equals(DefaultPerspective.ID)) {
				IPerspectiveRegistry registry = getPerspectiveRegistry();
				activePerspective = registry.findPerspectiveWithId(DefaultPerspective.ID);
				activePage.setPerspective(activePerspective);
			}
		}
	}

	private IViewRegistry getViewRegistry() {
		return PlatformUI.getWorkbench().getViewRegistry();
	}

	private IPerspectiveRegistry getPerspectiveRegistry() {
		return PlatformUI.getWorkbench().getPerspectiveRegistry();
	}

	private void registerRequiredViews(DashboardInterface dashboard, final Runnable callback) {
		try {
			boolean registered = false;
			// Portlet types with no registered view are collected per contributor, and
			// registerViews is called once for each contributor.
			final Map<String, Set<ViewDescriptor>> viewsToRegisterByContributor = new HashMap<String, Set<ViewDescriptor>>();
			if (dashboard != null) {
				for (PortletInterface portlet : dashboard.getPortlets()) {
					PortletTypeInterface type = portlet.getConfig().getType();
					IViewDescriptor viewDescriptor = getViewRegistry().find(type.getId());
					if (viewDescriptor == null) {
						registered = true;
						String id = type.getId();
						String name = type.getName();
						ImageReference icon = type.getIcon();
						String iconPath = null;
						// A default image yields a null icon path.
						if (!icon.equals(ImageReference.DEFAULT_IMAGE)) {
							iconPath = icon.getPath();
						}
						String category = "com.dynatrace.diagnostics";
						// Every registered view uses PortletView as its implementation class, in
						// one shared category.
						String className = PortletView.class.getName();
						String contributor = type.getContributor();
						Set<ViewDescriptor> viewsToRegister = viewsToRegisterByContributor.get(contributor);
						if (viewsToRegister == null) {
							viewsToRegister = new HashSet<ViewDescriptor>();
							viewsToRegisterByContributor.put(contributor, viewsToRegister);
						}
						viewsToRegister.add(new ViewDescriptor(id, name, iconPath, category, className, contributor));
					}
				}
			}
			// Counts completion callbacks and runs the caller's callback only when the count
			// reaches the number of contributors. Example: missing types from two contributors run
			// the callback on the second completion.
			Runnable allContributionsCallback = new Runnable() {
				private int nrOfFinishedRegistrations = 0;

				@Override
				public void run() {
					nrOfFinishedRegistrations++;
					if (nrOfFinishedRegistrations == viewsToRegisterByContributor.size()) {
						callback.run();
					}
				}
			};
			for (Map.Entry<String, Set<ViewDescriptor>> entry : viewsToRegisterByContributor.entrySet()) {
				ContributionManager.registerViews(entry.getValue(), allContributionsCallback, entry.getKey());
			}
			// registered is true exactly when the map is non-empty, so with nothing to register
			// the callback runs at once instead of through the counter.
			if (!registered) {
				callback.run();
			}
		} catch (Exception e) {
			// If an exception is thrown before the callback is invoked, the callback never runs
			// from here, so no perspective switch happens.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the dashboard last shown after a completed reset, or null before the first one.
	 */
	public DashboardInterface getVisualizedDashboard() {
		return visualizedDashboard;
	}
}
