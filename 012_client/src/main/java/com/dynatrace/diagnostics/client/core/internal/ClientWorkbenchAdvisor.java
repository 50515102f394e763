package com.dynatrace.diagnostics.client.core.internal;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.ClientTestEnvironment;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.core.internal.quickmenu.QuickMenuManager;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.client.dashboard.actions.SaveDashboardAction;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfigManager;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigSaveListener;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.WorkbenchProvider;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/*
 * Workbench advisor of the client.
 */
public class ClientWorkbenchAdvisor extends WorkbenchAdvisor implements WorkbenchProvider {
	
	/**
	 * Shared by all advisor instances. Registration refuses duplicates, so each listener is told
	 * once per exception.
	 */
	private static Vector<ClientWorkbenchAdvisorExceptionListener> listeners = new Vector<ClientWorkbenchAdvisorExceptionListener>();

	private ClientWindowAdvisor windowAdvisor = null;
	private IWorkbench activeWorkbench = null;
	private boolean allDashboardsSaved = false;

	/**
	 * Each getImage call creates an image and records its reference. dispose releases every
	 * recorded reference, so creations and releases stay paired even when the same dashboard is
	 * drawn several times.
	 */
	private static class DashboardLabelProvider extends LabelProvider implements ITableLabelProvider {

		private final List<ImageReference> imageReferences = new ArrayList<ImageReference>();

		@Override
		public Image getImage(Object element) {
			if (element instanceof DashboardInterface) {
				ImageReference imageReference = ((DashboardInterface) element).getIcon();
				imageReferences.add(imageReference);
				return ImageManager.instance().createImage(imageReference);
			}
			else {
				return null;
			}
		}

		@Override
		public String getText(Object element) {
			if (element instanceof DashboardInterface) {
				return ((DashboardInterface) element).getName();
			}
			else {
				return null;
			}
		}

		/**
		 * The selection dialog shows a single column, so the column index is ignored.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return getImage(element);
		}

		public String getColumnText(Object element, int columnIndex) {
			return getText(element);
		}

		@Override
		public void dispose() {
			for (ImageReference imageReference : imageReferences) {
				ImageManager.instance().releaseImage(imageReference);
			}
			super.dispose();
		}
	};

	/**
	 * The initial window perspective is the DefaultPerspective.
	 */
	public String getInitialWindowPerspectiveId() {
		return DefaultPerspective.class.getName();
	}

	/**
	 * Is called for initializing basic settings in the workbench.
	 */
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// We call the setSaveAndRestore method with false, because we don't
		// want to
		// store the workbench information (perspectives etc.) at every shutdown
		// and restore it at next start.
		configurer.setSaveAndRestore(false);
		// Kept so that the save callbacks in preShutdown can close the workbench again once saving
		// has finished.
		activeWorkbench = configurer.getWorkbench();
		// Set back to false only in preShutdown, and only when shutdown goes ahead.
		ClientUtils.setRunning(true);
	}

	/**
	 * This method is called just before the workbench shuts down.
	 */
	public boolean preShutdown() {
		// Returning false vetoes this shutdown. When the user chooses to save, the save runs with
		// a callback and shutdown is vetoed. The callback then sets allDashboardsSaved and calls
		// close() again, so the second pass skips every prompt.
		boolean exit = true;

		// Also true on the second pass, after the save callbacks have run.
		if (ClientTestEnvironment.SUPPRESS_EXIT_CONFIRM_DLG || allDashboardsSaved) {
			exit = true;
		}
		else {
			List<DashboardInterface> dashboardsToSave = new ArrayList<DashboardInterface>();
			ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
			for (DashboardInterface dashboard : dashboardManager.getOpenedDashboards()) {
				if (dashboard.getConfig().isDirty()) {
					dashboardsToSave.add(dashboard);
				}
			}
			if (dashboardsToSave.size() == 1) {
				final DashboardInterface dashboard = dashboardsToSave.get(0);
				int result = DialogCenter.openConfirmCancelDialog("Save Dashboard", TextUtils.merge("''{0}'' has been modified. Save changes?", new Object[] { dashboard.getName() }));
				// The callback closes the workbench only when the dashboard was saved.
				if (result == SWT.YES) {
					SaveDashboardAction.instance().saveDashboard(dashboard, new DashboardConfigSaveListener() {

						public void notifiyDashboardSaved(boolean saved, DashboardConfig savedConfig, String name, DashboardLocation location) {
							if (saved) {
								allDashboardsSaved = true;
								activeWorkbench.close();
							}
						}
					});
					exit = false;
				}
				else if (result == SWT.NO) {
					exit = true;
				}
				else {
					// Cancel or closing the dialog keeps the client open.
					exit = false;
				}
			}
			else if (dashboardsToSave.size() > 1) {
				Shell shell = Client.getShell();
				ListSelectionDialog dialog = new ListSelectionDialog(shell, dashboardsToSave, new ArrayContentProvider(), new DashboardLabelProvider(), "Select the Dashboards to save:");
				dialog.setInitialSelections(dashboardsToSave.toArray());
				dialog.setTitle("Save Dashboards");
				int result = dialog.open();
				switch (result) {
				case Window.OK: {
					// Counts successful saves. The workbench closes once as many dashboards have
					// been saved as were selected, e.g. with 3 selected it closes after the third.
					final IntegerWrapper callbackCounter = new IntegerWrapper(0);
					final Object[] objects = dialog.getResult();
					// If OK is pressed with nothing selected, no save starts and exit stays true,
					// so the client closes without saving.
					for (Object object : objects) {
						if (object instanceof DashboardInterface) {
							SaveDashboardAction.instance().saveDashboard((DashboardInterface) object, new DashboardConfigSaveListener() {

								public void notifiyDashboardSaved(boolean saved, DashboardConfig savedConfig, String name, DashboardLocation location) {
									if (saved) {
										callbackCounter.inc();
									}
									if (callbackCounter.getValue() >= objects.length) {
										allDashboardsSaved = true;
										activeWorkbench.close();
									}
								}
							});
							exit = false;
						}
					}
					break;
				}

				default: {
					// Cancel keeps the client open.
					exit = false;
					break;
				}
				}
			}
		}

		// Quick menu state, open dashboards and configuration are stored only when shutdown really
		// proceeds, never on a vetoed pass.
		if (exit) {
			// store settings and client properties if quick menu is really
			// closed.
			QuickMenuManager quickMenuManager = Client.getWindowAdvisor().getQuickMenuManager();
			Client.setQuickMenuBarShellWidth(quickMenuManager.getShellWidth());
			Client.setQuickMenuBarShellVisible(quickMenuManager.isShellVisible());
			Client.setQuickMenuBarShellPinned(quickMenuManager.isPinned());

			// store the last opened dashboards so they will be restored at the
			// next
			// startup
			Client.getDashboardManager().storeLastOpenedDashboards();
			ClientConfigManager.getInstance().storeCurrentConfiguration(false);

			ClientUtils.setRunning(false);
		}

		return exit;
	}

	@Override
	public void postShutdown() {
		// Runs after the workbench has closed.
		CommunicationRegistry.getInstance().close();
	}

	/**
	 * Is invoked whenever an exception occurs during the event loop processing.
	 * Any SWTException must be handled by this method.
	 */
	@Override
	public void eventLoopException(final Throwable exception) {
		// Listeners are told first. The debug dialog and the warning log follow.
		notifyListeners(exception);
		if (Client.isDebugMode()) {
			Client.runInDisplayThread(new Runnable() {

				public void run() {
					DialogCenter.openException("[DEBUG] An internal system error occurred.", exception);
				}
			}, false);
		}
		Client.logWarning("An internal system error occurred.", exception);
	}

	private synchronized void notifyListeners(Throwable exception) {
		@SuppressWarnings("unchecked")
		Vector<ClientWorkbenchAdvisorExceptionListener> clone = (Vector<ClientWorkbenchAdvisorExceptionListener>) listeners.clone();
		for (ClientWorkbenchAdvisorExceptionListener listener : clone) {
			listener.exceptionWasThrown(exception);
		}
	}

	/**
	 * Creates a <code>WorkbenchWindowAdvisor</code> for the given
	 * <code>IWorkbenchWindowConfigurer</code>.
	 */
	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		// Remembers the last advisor created. getWindowAdvisor returns null before the first call.
		return (windowAdvisor = new ClientWindowAdvisor(configurer));
	}

	/**
	 * Returns the current <code>ClientWindowAdvisor</code>.
	 * 
	 * @return current <code>ClientWindowAdvisor</code>
	 */
	public ClientWindowAdvisor getWindowAdvisor() {
		return windowAdvisor;
	}

	/**
	 * Returns the current <code>IWorkbench</code>.
	 */
	public IWorkbench getActiveWorkbench() {
		return activeWorkbench;
	}

	/**
	 * Add a <code>ClientWorkbenchAdvisorExceptionListener</code> to this
	 * implementation. This listener receives an
	 * <code>exceptionWasThrown</code> at every exception which occurs in the
	 * eventLoop.
	 * 
	 * @param listener
	 */
	public static void addClientWorkbenchAdvisorExceptionListener(ClientWorkbenchAdvisorExceptionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
