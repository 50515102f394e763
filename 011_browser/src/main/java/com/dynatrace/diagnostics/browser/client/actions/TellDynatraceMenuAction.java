package com.dynatrace.diagnostics.browser.client.actions;

/**
 * Menu sent feedback to Dynatrace.
 */
public class TellDynatraceMenuAction extends ActionProxy {
	
	
	/**
	 * Constructs the action.
	 */
	public TellDynatraceMenuAction() {
		// The menu entry wraps the shared instance rather than creating its own.
		super(TellDynatraceAction.getInstance());
	}
	
	
}
