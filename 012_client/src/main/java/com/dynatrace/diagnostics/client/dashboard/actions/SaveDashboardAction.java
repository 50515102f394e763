/*
 * Saves a dashboard's configuration through the communication manager that serves its location,
 * and asks the user before overwriting. A dashboard without a location is passed to
 * SaveDashboardAsAction. Otherwise the location is resolved to a manager, the license is checked
 * for non-local managers, and the storage state for the name and revision is queried
 * asynchronously. Depending on the returned state code, the configuration is stored directly,
 * stored after a Yes in a confirmation dialog, or abandoned with an error dialog. Refusals,
 * failures and the result of storing are reported to an optional DashboardConfigSaveListener as a
 * saved flag.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigSaveListener;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Action to save the active dashboard.
 */
public class SaveDashboardAction extends AbstractActiveDashboardAction {

    /**
     * Shared instance, created on the first call to instance() and returned by every later call.
     */
    private static SaveDashboardAction instance = null;

    public static SaveDashboardAction instance() {
        if( instance==null ) {
            instance = new SaveDashboardAction();
        }

        return instance;
    }
    
    /**
     * The public singleton uses the save icon and binds its command id to this class's name;
     * subclasses use the protected constructor and pass their own text and icon.
     */
    private SaveDashboardAction() {
        this("&Save Dashboard", ImageManager.instance().getImageDescriptor("save.gif"));
        setActionDefinitionId(SaveDashboardAction.class.getName());
    }

    /**
     * The id comes from the runtime class, so a subclass instance gets its own id; the disabled
     * image stays the same whatever enabled image is passed.
     */
    protected SaveDashboardAction(String text, ImageDescriptor imageDescr) {
        super(text, 0);
        setId(getClass().getName());
        setToolTipText("Save Active Dashboard");
        setImageDescriptor(imageDescr);
        setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor("refresh_d.gif"));
    }

    /**
     * Saves the Active Dashboard
     */
    @Override
    public void run() {
        // Saves whatever the dashboard manager reports as active at the moment the action runs.
        DashboardInterface activeDashboard = Client.getDashboardManager().getActiveDashboard();

        this.saveDashboard(activeDashboard);
    }

    public void saveDashboard(final DashboardInterface dashboard) {
        // Only a successful save clears the deep dirty flag and calls updateLatestStoredState; a
        // failed or refused save leaves the dashboard's flags untouched.
        DashboardConfigSaveListener saveListener = new DashboardConfigSaveListener() {

            @Override
            public void notifiyDashboardSaved(boolean saved, DashboardConfig savedConfig, String name,
                    DashboardLocation location) {
                if( saved ) {
                    dashboard.getConfig().setDeepDirty(false);
                    dashboard.updateLatestStoredState();
                }
            }

        };

        this.saveDashboard(dashboard, saveListener);
    }

    /**
     * Callers may pass a null listener, since every notification below is guarded.
     */
    public void saveDashboard(DashboardInterface dashboard, DashboardConfigSaveListener saveListener) {
        DashboardLocation location = dashboard.getLocation();

        // A dashboard that was never saved has no location, so its name and target must first come
        // from the save-as dialog; the listener is passed along to that path.
        if( location==null ) {
            //if dashboard has no location, do a "save dashboard as"
            SaveDashboardAsAction.instance().saveDashboardAs(dashboard, saveListener);
        } else {
            // save the Configuration
            DashboardConfig config = dashboard.getConfig();
            String name = dashboard.getName();

            CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance()
                    .getCommunicationManager(location);

            // With no manager registered for the location nothing can be stored, so the listener
            // hears saved=false and the user sees no dialog.
            if( communicationManager == null ) {
                if( saveListener != null ) {
                    saveListener.notifiyDashboardSaved(false, config, name, location);
                }

                return;
            }

            saveDashboard(communicationManager, config, name, location, saveListener);
        }
    }

    /**
     * Save and save-as both end here once a manager is known. The work runs in two asynchronous
     * steps, a storage-state query and then, if allowed, the store call, and each answer is
     * handled in handleReturnValueInUI.
     */
    protected final void saveDashboard(final CommunicationManagerInterface communicationManager,
                                       final DashboardConfig dashboardConfig,
                                       final String name, final DashboardLocation location,
                                       final DashboardConfigSaveListener saveListener) {
        //check if user has the required license
        LicenseResult licenseResult = communicationManager.getLicenseStatus();
        // A null license result skips the check entirely and the save proceeds.
        if( licenseResult != null ) {
            boolean isDashboardSharingSupported = licenseResult.isDashboardSharingSupported();

            // A local manager may save without the dashboard-sharing license; only a non-local one
            // is blocked, with a dialog offering to enable the feature and a saved=false
            // notification.
            if( !isDashboardSharingSupported && !communicationManager.isLocal() ) {
                String message = "Sorry, your license '" + licenseResult.getEditionName() + "'"
                        + " does not allow to " + "share dashboards via server." + " ";

                EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), "FeatureDashboardSharing",
                        "FEATURE_DASHBOARD_SHARING", message, licenseResult, true);

                if( saveListener != null ) {
                    saveListener.notifiyDashboardSaved(false, dashboardConfig, name, location);
                }

                return;
            }
        }

        // The query sends the name, the current revision and the location, and answers with an
        // Integer state code; a failed query arrives in handleErrorInUI instead.
        communicationManager.getDashboardConfigurationStorageState( new UiSynchedCallListener<Integer>() {

            // Shows the write error for this name and formatted location and reports saved=false;
            // it is used both for an undetermined state and for a failed query.
            private void handleUnableToWriteFile() {
                String msg = TextUtils.merge("Cannot write Dashboard file ''{0}'' on {1}.", new Object[] { name,
                        communicationManager.formatDashboardLocation(location) });
                MessageDialog dialog = new MessageDialog(Client.getShell(), "Save Dashboard", null, msg,
                        MessageDialog.ERROR, new String[] { "Ok" } , 0 );
                dialog.open();

                if( saveListener != null ) {
                    saveListener.notifiyDashboardSaved(false, dashboardConfig, name, location);
                }
            }

            @Override
            protected void handleReturnValueInUI(Integer returnValue) {
                // -1 means the storage state could not be determined
                if( (returnValue == null) || returnValue.intValue() == -1 ) {
                    // A null reply is treated the same way as -1.
                    handleUnableToWriteFile();
                    return;
                }

                int state = returnValue.intValue();

                // Codes 0, 1 and 2 lead to forceSavingDashboard, the last two only after the user
                // picks Yes (button index 0, also the default); any other value leaves the switch
                // without storing or notifying the listener.
                switch( state ) {
                // dashboard can be written
                case 0:
                    SaveDashboardAction.this.forceSavingDashboard(communicationManager, dashboardConfig,
                                                                  name, location, saveListener);
                    break;

                // dashboard already exists
                case 1: {
                    String msg = TextUtils.merge("Dashboard ''{0}'' already exists on {1}.\nDo you want to replace it?",
                                                 new Object[] { name, communicationManager.formatDashboardLocation(location) });
                    MessageDialog dialog = new MessageDialog(Client.getShell(), "Save Dashboard", null, msg,
                                    MessageDialog.WARNING, new String[] { "Yes", "No" } , 0 );
                    // open() returns the index of the pressed button, so 0 is Yes and any other
                    // value, including closing the dialog, counts as No.
                    boolean confirmed = ((dialog.open() == 0));

                    if( !confirmed ) {
                        if( saveListener != null ) {
                            saveListener.notifiyDashboardSaved(false, dashboardConfig, name, location);
                        }

                        return;
                    }

                    SaveDashboardAction.this.forceSavingDashboard(communicationManager, dashboardConfig,
                                                                  name, location, saveListener);
                }

                    break;

                // dashboard exists or was modified by another user
                case 2: {
                    String msg = TextUtils
                            .merge(
                                    "Dashboard ''{0}'' already exists on {1} or was modified by another user.\nDo you want to proceed saving your current version?",
                                    new Object[] { name, communicationManager.formatDashboardLocation(location) });
                    MessageDialog dialog = new MessageDialog(Client.getShell(), "Save Dashboard", null, msg,
                                    MessageDialog.WARNING, new String[] { "Yes", "No" } , 0 );
                    // This is the same confirmation as for state 1, with a message that also
                    // covers a change made by another user.
                    boolean confirmed = ((dialog.open() == 0));

                    if( !confirmed ) {
                        if( saveListener != null ) {
                            saveListener.notifiyDashboardSaved(false, dashboardConfig, name, location);
                        }

                        return;
                    }

                    SaveDashboardAction.this.forceSavingDashboard(communicationManager, dashboardConfig,
                                                                  name, location, saveListener);
                }

                    break;

                        }
            }

            @Override
            protected void handleErrorInUI(Throwable throwable) {
                handleUnableToWriteFile();
            }

            @Override
            public boolean showInDialog() {
                return false;
            }

        }, name, dashboardConfig.getRevision(), location);
    }

    /**
     * Stores without further questions; it is reached only after state 0 or a confirmed overwrite.
     */
    private void forceSavingDashboard(final CommunicationManagerInterface communicationManager,
                                      final DashboardConfig dashboardConfig, final String newName,
                                      final DashboardLocation location,
                                      final DashboardConfigSaveListener saveListener) {
        // A fresh revision is set before storing, so the stored configuration no longer carries
        // the revision that was sent with the storage-state query.
        dashboardConfig.regenerateRevision();

        communicationManager.storeDashboardConfiguration( new UiSynchedCallListener<Boolean>() {

            @Override
            protected void handleReturnValueInUI(Boolean value) {
                boolean stored = value.booleanValue();

                if( stored ) {
                    // The configuration takes the new name only after the store succeeds, so a
                    // failed save keeps the old name.
                    dashboardConfig.setName(newName);
                    Client.setStatusLineMessage(TextUtils.merge("Dashboard ''{0}'' successfully saved on {1}",
                                                                new Object[] { newName, communicationManager.formatDashboardLocation(location) }));
                } else {
                    // A failed store is explained as a missing connection when the manager reports
                    // it is not connected, and otherwise as a general failure with a request to
                    // retry.
                    if( !communicationManager.isConnected() ) {
                        String message = TextUtils.merge("{0} is not connected. Please connect and try again.",
                                                         new Object[] { communicationManager.formatDashboardLocation(location) });
                        MessageDialog.openInformation(Client.getShell(), "Save Active Dashboard", message);
                    } else {
                        String message = TextUtils.merge("Failed to save Dashboard ''{0}'' on {1}. Please try again.",
                                                         new Object[] { newName, communicationManager.formatDashboardLocation(location) });
                        MessageDialog.openError(Client.getShell(), "Save Active Dashboard", message);
                    }
                }

                // Success and failure both reach the listener, with the stored flag passed as
                // saved.
                if( saveListener != null ) {
                    saveListener.notifiyDashboardSaved(stored, dashboardConfig, newName, location);
                }
            }

            @Override
            public boolean showInDialog() {
                return true;
            }

        }, dashboardConfig, newName, location);
    }

}
