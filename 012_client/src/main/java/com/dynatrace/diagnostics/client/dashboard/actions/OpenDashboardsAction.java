/*
 * Lets the user open stored dashboards, either through a selection dialog or straight from a
 * dashboard XML file on disk. Both paths work the same way. They resolve a DashboardLocation and
 * look up the CommunicationManagerInterface registered for it. They then ask it asynchronously for
 * the DashboardConfig. The UiSynchedCallListener callbacks either create the dashboard through the
 * client's dashboard manager or show an error dialog. Two lazily created shared instances exist,
 * one with a menu label and one without. Nothing waits for the replies, so dashboards appear as
 * each reply arrives.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.dashboard.configuration.OpenDashboardsDialog;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.MaximalVersionMismatchException;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;

public class OpenDashboardsAction extends AbstractAction {

    /**
     * Holds the lazily created instance with the mnemonic label. instanceNoText holds a separate
     * label-less object that has the same tooltip and image.
     */
    private static OpenDashboardsAction instance;
    private static OpenDashboardsAction instanceNoText;

    private OpenDashboardsAction(String text) {
        super(text);
        setToolTipText("Open Dashboard");
        setImageDescriptor(ImageManager.instance().getImageDescriptor("managedb.gif"));
    }

    public static OpenDashboardsAction instance() {
        if (instance == null) {
			instance = new OpenDashboardsAction("&Open Dashboard...");
		}
        return instance;
    }

    /**
     * @return the OpenDashboardsAction Object without any text
     */
    public static OpenDashboardsAction instanceNoText() {
        if (instanceNoText == null) {
			instanceNoText = new OpenDashboardsAction(null);
		}
        return instanceNoText;
    }

    /**
     * Opens the selection dialog preselected on the active dashboard's location, then requests one
     * configuration for each chosen entry. Entries whose location has no communication manager are
     * skipped without a message. Cancelling opens nothing, and so does confirming with a null or
     * empty selection.
     */
    @Override
    public void run() {
        // open dialog to select dashboards to open
        OpenDashboardsDialog dialog = new OpenDashboardsDialog(Client.getShell());
        // set the current dashboard to be the pre-selected dashboard
        DashboardInterface activeDashboard = Client.getDashboardManager().getActiveDashboard();
        if (activeDashboard != null) {
			dialog.setDashboardLocation(activeDashboard.getLocation());
		}

        int returnValue = dialog.open();

        if (returnValue == Dialog.OK) {
            // fetch stored dashboard configurations from selected locations
            final List<DashboardStorageEntry> dashboardLocationsToOpen = dialog.getDashboardLocationsToOpen();
            if (dashboardLocationsToOpen == null || dashboardLocationsToOpen.isEmpty()) {
				return;
			}

            // The last entry in the list decides activation. It is compared by reference in the
            // callback, so only that exact object is activated and every other entry is opened
            // without activation. Replies arrive independently, so the activated dashboard is the
            // last one selected, not necessarily the last one to load.
            final DashboardStorageEntry lastEntry = dashboardLocationsToOpen.get(dashboardLocationsToOpen.size() - 1);

            for (final DashboardStorageEntry dashboardStorageEntry : dashboardLocationsToOpen) {
                // Captured as finals so the anonymous listener can still use them when the reply
                // arrives after the loop has moved on.
                final String dashboardName = dashboardStorageEntry.getName();
                final DashboardLocation dashboardLocation = dashboardStorageEntry.getDashboardLocation();

                CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(dashboardLocation);
                if (communicationManager != null) {
					communicationManager.getDashboardConfiguration(new UiSynchedCallListener<DashboardConfig>() {
                        @Override
                        protected void handleReturnValueInUI(DashboardConfig returnValue) {
                            // A null configuration counts as a failure and gets the same titled
                            // error dialog naming the dashboard.
                            if (returnValue == null) {
                                MessageDialog.openError(Client.getShell(), "Open Dashboard", TextUtils.merge("Failed to open Dashboard ''{0}''.", new Object[] { dashboardName })); //$NON-NLS-1$ //$NON-NLS-2$
                            } else {
                                ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
                                if (dashboardStorageEntry == lastEntry) {
                                    // make last selected dashboard the active/current dashboard
                                    dashboardManager.createAndActivateDashboard(returnValue, dashboardLocation);
                                } else {
                                    dashboardManager.createAndOpenDashboard(returnValue, dashboardLocation);
                                }
                            }
                        }

                        @Override
                        protected void handleErrorInUI(Throwable throwable) {
                            String errorMessage = throwable.getLocalizedMessage();

                            // For a version mismatch, the raw exception text is replaced by a
                            // message saying the dashboard was created with a newer version of the
                            // client.
                            if (throwable instanceof MaximalVersionMismatchException) {
                                errorMessage = TextUtils.merge("The Dashboard has been created with a newer version of {0}.", new Object[] { Version.getClientName() }); //$NON-NLS-1$
                            }

                            MessageDialog.openError(Client.getShell(), "Open Dashboard", TextUtils.merge("Failed to open Dashboard ''{0}''.", new Object[] { dashboardName }) + "\n" //$NON-NLS-1$ //$NON-NLS-2$
									+ errorMessage);
                        }

						@Override
						public boolean showInDialog() {
							return false;
						}
                    }, dashboardName, dashboardLocation);
				}

            }
        }
    }

	/**
	 * Wraps the path in a File and defers to openDashboardFromFile, so the same checks and return
	 * value apply.
	 */
	public boolean openDashboardFromPath(String dashboardFilePath, boolean activate) {
		File dashboardFile = new File(dashboardFilePath);
		return openDashboardFromFile(dashboardFile, activate);
	}

	/**
	 * Returns true as soon as the configuration request has been sent; the dashboard is created
	 * later in the callback, so true does not mean it opened. Returns false for a null or missing
	 * file, a path not ending in .dashboard.xml, or a location without a communication manager.
	 * For example, an existing /tmp/a.dashboard.xml passes all checks, while /tmp/a.xml returns
	 * false.
	 */
	public boolean openDashboardFromFile(File dashboardFile, final boolean activate) {
		if (dashboardFile == null) {
			return false;
		}

		if (!dashboardFile.exists()) {
			return false;
		}

		final String dashboardFilePath = dashboardFile.getAbsolutePath();
		if (!dashboardFilePath.endsWith(".dashboard.xml")) {
			return false;
		}

		final String dashboardName = Client.getDashboardConfigManager().getDashboardName(dashboardFile);

		final DashboardLocation dashboardLocation = DashboardLocation.createFromFile(dashboardFile);

		CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(
				dashboardLocation);

		if (communicationManager != null) {
			communicationManager.getDashboardConfiguration(new UiSynchedCallListener<DashboardConfig>() {
				@Override
				protected void handleReturnValueInUI(DashboardConfig returnValue) {
					// Only a null reply is handled here; this listener does not override
					// handleErrorInUI, so failures take the listener's inherited handling.
					if (returnValue == null) {
						MessageDialog.openError(Client.getShell(), "Open Dashboard", TextUtils.merge("Failed to open Dashboard ''{0}''.", new Object[] { dashboardName })); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
					ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
					DashboardInterface dashboard = dashboardManager.createAndOpenDashboard(returnValue, dashboardLocation);
					// Without activation, the dashboard becomes the default dashboard, which is
					// shown now: the reply may come after the start has activated its default.
					if (activate) {
						dashboardManager.activateDashboard(dashboard);
					} else {
						dashboardManager.setDefaultDashboard(dashboard);
						dashboardManager.activateDefaultDashboard();
					}
				}

				@Override
				public boolean showInDialog() {
					return false;
				}
			}, dashboardName, dashboardLocation);

			return true;
		}

		return false;
	}
}
