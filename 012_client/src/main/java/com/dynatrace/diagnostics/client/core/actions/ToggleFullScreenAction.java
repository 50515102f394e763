/*
 * Switches the client's main shell between full screen and normal mode, and leaves the actual
 * transition to the window advisor.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import org.eclipse.swt.widgets.Shell;

public class ToggleFullScreenAction extends GlobalWorkbenchAction {
	
	/** 
	 * The instance. 
	 */
	private static ToggleFullScreenAction instance = null;
	
	/**
	 * @return the instance
	 */
	public static ToggleFullScreenAction instance() {
		if (instance == null) {
			instance = new ToggleFullScreenAction();
		}
		return instance;
	}
	
	/**
	 * Constructor
	 */
	private ToggleFullScreenAction() {
		super("&Full Screen");
		setId(getClass().getName());
		setActionDefinitionId(ToggleFullScreenAction.class.getName());
		setToolTipText("Toggle full screen mode");
		setImageDescriptor(ImageManager.instance().getImageDescriptor("fullscreen.gif"));
		setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor("fullscreen_d.gif"));
	}
	
	@Override
	public void run() {
		final Shell shell = Client.getShell();
		// The choice depends on the shell's current full-screen flag, so repeated runs alternate:
		// a normal shell goes to enterFullScreen and a full-screen shell goes to exitFullScreen.
		if (!shell.getFullScreen()) {
			Client.getWindowAdvisor().enterFullScreen(shell);
		} else {
			Client.getWindowAdvisor().exitFullScreen(shell);
		}
	}

}
