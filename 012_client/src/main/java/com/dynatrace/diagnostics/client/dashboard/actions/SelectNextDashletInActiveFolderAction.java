/*
 * Action that moves the selection to the next dashlet in the active portlet folder presentation
 * and does nothing when no presentation is active; one shared instance is created on first use.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentation;
import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentationManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public final class SelectNextDashletInActiveFolderAction extends AbstractAction {

    private static SelectNextDashletInActiveFolderAction instance;
    
    /**
     * The id and the command id are both set to the class name.
     */
    private SelectNextDashletInActiveFolderAction() {
        setId(this.getClass().getName());
        setActionDefinitionId(this.getClass().getName());
    }

    @Override
    public void run() {
        PortletFolderPresentation activePresentation = PortletFolderPresentationManager.getInstance().getActivePresentation();

        if( activePresentation != null ) {
            activePresentation.selectNextPart();
        }
    }

    public static SelectNextDashletInActiveFolderAction instance() {
        if( instance == null ) {
            instance = new SelectNextDashletInActiveFolderAction();
        }

        return instance;
    }

}
