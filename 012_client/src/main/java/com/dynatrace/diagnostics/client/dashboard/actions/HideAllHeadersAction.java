/*
 * Singleton action that hides the header decorations of every folder on the active dashboard.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import org.eclipse.swt.SWT;

public class HideAllHeadersAction extends AbstractDashboardDecorationsToggleAction {

	private static HideAllHeadersAction instance = null;
	
	
	public static HideAllHeadersAction instance() {
		
		if(instance == null) {
			
			instance = new HideAllHeadersAction();
		}
		
		return instance;
	}
	
	protected HideAllHeadersAction() {
		
		super("&Hide Headers", SWT.NONE);

		setImageDescriptor(ImageManager.instance().getImageDescriptor("folderdecohide.png"));
		// The same image is used for the enabled and disabled states.
		setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor("folderdecohide.png"));
		
		setId(HideAllHeadersAction.class.getName());
		setActionDefinitionId(HideAllHeadersAction.class.getName());
	}
	
	@Override
	public void run() {
		
		// false hides the decorations; nothing happens while no dashboard is active.
		super.toggle(false);
	}
}
