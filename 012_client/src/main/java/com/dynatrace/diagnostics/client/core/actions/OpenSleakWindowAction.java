package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.dialog.SleakWindow;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

/**
 * Opens the SLeak window.
 * 
 */
public class OpenSleakWindowAction extends AbstractAction {
	
	/** Singleton instance.*/
	private static OpenSleakWindowAction instance = null;
	/** The window to open. */
	private SleakWindow window = null;
	
	
	/**
	 * Returns the instance
	 * @return the instance
	 */
	public static OpenSleakWindowAction instance() {
		// Lazily created singleton. The constructor is private, so this is the only way to obtain
		// the action.
		if (instance == null) {
			instance = new OpenSleakWindowAction();
		}
		return instance;
	}

	
	/**
	 * Constructor
	 */
	private OpenSleakWindowAction() {
		super("Show Resource Tracker");
		setId(getClass().getName());
		setToolTipText("Opens the SLeak resource tracker tool");
	}
	
	
	@Override
	public void run() {
		// The window is created once and reused, so later runs reopen the same SleakWindow instead
		// of building a new one.
		if (window == null)
			window = new SleakWindow();
		window.open();
	}


}
