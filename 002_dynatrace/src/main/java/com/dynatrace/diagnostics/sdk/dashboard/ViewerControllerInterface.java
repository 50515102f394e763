package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * What a dashlet's viewer may ask of the dashboard that shows it.
 */
public interface ViewerControllerInterface {

	/**
	 * Runs the runnable in the UI thread.
	 *
	 * @param async whether to return at once instead of waiting for the run to end
	 */
	void runInDisplayThread(Runnable runnable, boolean async);

	/** Whether the viewer's dashlet is in the active dashboard. */
	boolean isActivated();

	/** Tells the user of an error. */
	void showError(String message);
}
