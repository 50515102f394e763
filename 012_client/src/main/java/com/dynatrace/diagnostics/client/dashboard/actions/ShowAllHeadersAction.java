/*
 * Action labelled Show Headers that, when run, calls the inherited decorations toggle with true;
 * one shared instance is created on the first call.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

public class ShowAllHeadersAction extends AbstractDashboardDecorationsToggleAction {
    
    private static ShowAllHeadersAction instance = null;

    public static ShowAllHeadersAction instance() {
        if( instance==null ) {
            instance = new ShowAllHeadersAction();
        }

        return instance;
    }

    /**
     * The constructor is protected so that subclasses can reuse it, and the enabled and disabled
     * states use the same image.
     */
    protected ShowAllHeadersAction() {
        super("&Show Headers", 0);
        setImageDescriptor(ImageManager.instance().getImageDescriptor("folderdeco.png"));
        setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor("folderdeco.png"));
        setId(ShowAllHeadersAction.class.getName());
        setActionDefinitionId(ShowAllHeadersAction.class.getName());
    }
    
    @Override
    public void run() {
        super.toggle(true);
    }
}
