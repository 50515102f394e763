package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * Interface to provide progress information.
 * 
 *
 */
public interface ProgressInfoInterface extends Cancelable {

	/**
	 * Relative progress value between 0 and 100. Do not block here: Call in querying methods of leaf nodes only!
	 * 
	 * @param progress
	 */
	void setProgress(int progress);

	/**
	 * Informs about the progress and, additionally, sets the information about what is currently being done.
	 * This is only valid for the current "timeframe", this means: Parts of this progress.
	 * 
	 * @param progress
	 *            The current relative progress
	 * @param message
	 *            The message that shall be displayed for this progress
	 * @param timeframeStart start of timeframe
	 * @param timeframeEnd end of timeframe
	 */
	void setProgress(int progress, String message, double timeframeStart, double timeframeEnd);

	/**
	 * @see #setProgress(int, String, double, double)
	 *
	 * @param progress
	 * @param message
	 */
	void setProgress(int progress, String message);

	/**
	 * Pure message info with no visible progress.
	 * 
	 * @param message
	 */
	void setProgressMessage(String message);

	/**
	 * Starts the progress reporting.
	 * 
	 * @param max
	 *            The maximum number for which can be reported
	 */
	void startProgress(int max);

	/**
	 * Notifies the progress listeners that we're done
	 */
	void done();

	/**
	 * This method notifies the listeners that an error occured. This method does NOT throw an exception.
	 * 
	 * @param message
	 *            The message to pass
	 */
	void error(String message);

	/**
	 * @return true if an error was set.
	 */
	boolean isErroneous();

}
