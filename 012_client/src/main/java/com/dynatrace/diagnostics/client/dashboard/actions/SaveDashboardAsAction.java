/*
 * Asks the user for a dashboard name and location and saves the dashboard there, reusing
 * SaveDashboardAction's license check, storage-state query and store call. When the target is the
 * dashboard itself, or an unsaved dashboard keeps its name, the dashboard is saved in place.
 * Otherwise a copy of its configuration with a new id is saved. On success, a new Dashboard built
 * from the saved configuration is activated, replacing any open dashboard with that name and
 * location, and the original is closed. The caller's listener is told the outcome after that
 * bookkeeping.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.client.dashboard.configuration.SaveDashboardDialog;
import com.dynatrace.diagnostics.client.preferences.ClientPreferenceStore;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigSaveListener;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Dashboard;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import org.eclipse.jface.window.Window;

/**
 * Action to save the active dashboard as a new named configuration.
 * Displays an additional dialog to enter configuration name.
 */
public class SaveDashboardAsAction extends SaveDashboardAction {
    
    /**
     * Created lazily by instance(); SaveDashboardAction also reaches save-as through it when a
     * dashboard has no location.
     */
    private static SaveDashboardAsAction instance;
    
    private SaveDashboardAsAction() {
        // The inherited constructor supplies the tooltip, id and disabled image; no command id is
        // set here.
        super("Save Dashboard &As...", ImageManager.instance().getImageDescriptor("saveas.gif"));
    }

    /**
     * @return {@link SaveDashboardAsAction} singleton.
     */
    public static SaveDashboardAsAction instance() {
        if( instance==null ) {
            instance = new SaveDashboardAsAction();
        }

        return instance;
    }

    @Override
    public void run() {
        DashboardInterface activeDashboard = getActiveDashboard();
        
        saveDashboardAs(activeDashboard);
    }
    
    /**
     * Save the given dashboard
     */
    public void saveDashboardAs(DashboardInterface dashboard) {
        // With no listener, the outcome is visible only through dialogs and the status line.
        saveDashboardAs(dashboard, null);
    }

    public void saveDashboardAs(final DashboardInterface dashboard, final DashboardConfigSaveListener listener) {
        DashboardConfig config = dashboard.getConfig();
        String originalName = dashboard.getName();
        DashboardLocation originalLocation = dashboard.getLocation();

        // display dialog for enter the configuration name
        SaveDashboardDialog dialog = new SaveDashboardDialog(Client.getShell());
        // The dialog starts from the configuration's name, the current location (null for an
        // unsaved dashboard) and the source reference.
        dialog.setDashboardParameters(config.getName(), originalLocation, config.getSourceReference());

        int returnValue = dialog.open();
        // Cancelling returns without calling the listener at all.
        if( returnValue == Window.OK ) {
            // save the Configuration
            String newName = dialog.getDashboardName();
            DashboardLocation newLocation = dialog.getDashboardLocationToSave();

            saveDashboardAs(dashboard, originalName, newName, originalLocation, newLocation, listener);
        }
    }
    
    /**
     * originalName and originalLocation describe the dashboard before the save and decide between
     * saving in place and saving a copy.
     */
    public void saveDashboardAs(final DashboardInterface dashboard,
                                final String originalName, final String newName,
                                final DashboardLocation originalLocation, final DashboardLocation newLocation,
                                final DashboardConfigSaveListener listener) {

        // For a dashboard that was never saved, its source and session become the defaults for new
        // dashboards, written to the preference store under four keys only when both references
        // are set.
        if( originalLocation == null ) {
            // store the new default value for source/session of new Dashboard here
            DashboardConfig config = dashboard.getConfig();
            AbstractSourceReference sourceReference = config.getSourceReference();
            SessionReference sessionReference = config.getSessionReference();

            if( (sourceReference != null) && (sessionReference != null) ) {
                ClientPreferenceStore preferenceStore = Client.getPreferenceStore();
                preferenceStore.setValue("newDashboardSourceType", sourceReference.getType().name());
                preferenceStore.setValue("newDashboardSourceId", sourceReference.getId());
                preferenceStore.setValue("newDashboardSessionType", sessionReference.getType().name());
                preferenceStore.setValue("newDashboardSessionId", sessionReference.getUniqueSessionId());
            }
        }

        //try to find a opened dashboard with the same name and location
        final DashboardInterface dashboardFromSameNameAndLocation = Client.getDashboardManager().getOpenedDashboard(newName, newLocation);
        // This is an identity comparison: it is true only when the dashboard open under the target
        // name and location is this very object.
        boolean isSameDashboard = (dashboardFromSameNameAndLocation == dashboard);

        // Example: an unsaved dashboard named 'Sales' saved as 'Sales' takes the chosen location
        // and is saved in place, while one saved as 'Sales2', or a saved dashboard given a new
        // name, goes to the copy branch.
        if( isSameDashboard || (originalLocation == null && originalName.equals(newName)) ) {
            if( originalLocation == null ) {
                // Setting the location first makes the inherited saveDashboard take its server
                // path instead of returning to save-as.
                dashboard.setLocation(newLocation);
            }

            saveDashboard(dashboard, listener);
        } else {
            try {
                // The original dashboard's configuration stays untouched while the copy is saved
                // under the new name and location, and the new id sets the copy apart from the
                // original.
                DashboardConfig copy = dashboard.getConfig().copy();
                //make a copy and generate new ID
                copy.regenerateId();

                //create a new dashboard and replace any similar named dashboard opened in the dashboard manager
                DashboardConfigSaveListener saveListener = new DashboardConfigSaveListener() {

                    @Override
                    public void notifiyDashboardSaved(boolean saved, DashboardConfig savedConfig,
                            String name, DashboardLocation location) {
                        // Only a successful save swaps the dashboards; on failure the original
                        // stays open and only the caller's listener is called.
                        if( saved ) {
                            ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
                            
                            //create a dashboard on top of saved configuration
                            Dashboard newDashboard = new Dashboard(savedConfig);
                            newDashboard.setLocation(location);
                            newDashboard.updateLatestStoredState();
                            // An open dashboard with the target name and location is replaced by
                            // the new one before the new one is activated; otherwise the new one
                            // is simply activated.
                            if( dashboardFromSameNameAndLocation != null ) {
                                //replace the opened dashboard and activate the new one
                                dashboardManager.replaceDashboard(dashboardFromSameNameAndLocation, newDashboard);
                                dashboardManager.activateDashboard(newDashboard, true);
                            } else {
                                dashboardManager.activateDashboard(newDashboard);
                            }
                            //close the original dashboard without asking to save it
                            dashboard.getConfig().setDirty(false);
                            dashboardManager.closeDashboard(dashboard);
                        }
                        
                        // The caller hears the result only after the dashboard swap.
                        if( listener != null ) {
                            listener.notifiyDashboardSaved(saved, savedConfig, name, location);
                        }
                    }
                };

                // Sends the copy through the private overload, which resolves the manager for the
                // new location.
                this.saveDashboardAs(copy, newName, newLocation, saveListener);
            } catch (ObjectCopyException e) {
                // A failed copy is logged and reported to the listener as a failure.
                Client.logWarning(
                        TextUtils.merge("Failed to save Dashboard with name ''{0}''", new Object[] { newName }),
                        e);
                // The failure notice carries the original configuration because no copy exists.
                if( listener != null ) {
                    listener.notifiyDashboardSaved(false, dashboard.getConfig(), newName, newLocation);
                }
            }
        }
    }

    /**
     * Works on a bare configuration with an explicit name and location, so no Dashboard object is
     * needed; a missing manager yields saved=false.
     */
    private void saveDashboardAs(DashboardConfig dashboardConfig, String name,
                                 DashboardLocation location, DashboardConfigSaveListener saveListener) {
        CommunicationManagerInterface communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(location);
        if( communicationManager == null ) {
            if( saveListener != null ) {
                saveListener.notifiyDashboardSaved(false, dashboardConfig, name, location);
            }
            return;
        }

        // Calls the protected final method of SaveDashboardAction, so the license check, the
        // overwrite prompts and the storing work the same as for a plain save.
        super.saveDashboard(communicationManager, dashboardConfig, name, location, saveListener);
    }

}
