package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * What a dashlet's viewer may ask of the dashboard that shows it, besides talking to the user.
 */
public interface ViewerControllerInterface extends com.dynatrace.diagnostics.sdk.dashboard.internal.HumanInterface {

	/**
	 * Runs the runnable in the UI thread.
	 *
	 * @param async whether to return at once instead of waiting for the run to end
	 */
	void runInDisplayThread(Runnable runnable, boolean async);

	/** Whether the viewer's dashlet is in the active dashboard. */
	boolean isActivated();

	/** Tells the user of an error. */
	@Override
	void showError(String message);

	/** The listener is told when the viewer's dashlet becomes active or inactive. */
	void addStateListener(ViewerStateListener listener);

	void removeStateListener(ViewerStateListener listener);
}
