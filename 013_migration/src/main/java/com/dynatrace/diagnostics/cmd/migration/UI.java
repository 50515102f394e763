package com.dynatrace.diagnostics.cmd.migration;

/**
 * UI for command line interface
 *
 */
public interface UI {
	/**
	 * Prints an error message and a newline.
	 * @param message error message
	 */
	void printlnErrorMessage(String message);
	
	/**
	 * Prints a Throwable, with its text message and the stack trace.
	 * @param throwable
	 */
	void printlnThrowable(Throwable throwable);

	/**
	 * Prints a success message and a newline.
	 * @param message success message
	 */
	void printlnSuccessMessage(String message);
	
	/**
	 * informational message
	 * @param message Message
	 */
	void printlnInfo(String message);
	
	/**
	 * Prints a warning message and a newline.
	 * @param message warning message
	 */
	void printlnWarning(String message);
	
	/**
	 * Prints information, no newline char added.
	 * Logs on info level.
	 * @param message
	 */
	void printInfo(String message);

	/**
	 * Prints information, no newline char added.
	 * Does not log.
	 * @param message
	 */
	public void printInfoNoLog(final String message);
	
	/**
	 * Replaces the text printed since the last newline with message, and does not log it. Text
	 * printed after this stays on the same line, so the next overwrite clears that text as well.
	 */
	public void overwriteInfoNoLog(String message);
	
	/**
	 * Reads a line from stdin, terminated with lf or cr lf.
	 * Logs the read line on info level.
	 * @param message Information message to be output before reading a line, if length > 1
	 * @return String
	 */
	String readLine(String message);
	
	/**
	 * 
	 * @param message
	 * @return true if the user replied with 'yes', false if the user replied with 'no'.
	 */
	boolean askYesNo(String message);
}
