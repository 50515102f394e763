package com.dynatrace.diagnostics.agent;

/**
 * Implemented by Logger; setTestLogger can install another implementation instead.
 */
public interface LoggerInterface {
	public boolean isLoggable(int log_level);
	public void log(int log_level, String message);
	/**
	 * combine the given loglevels with the current ones,
	 * or reset them to the defaults
	 */
	public void overrideLoglevels(boolean override, int console, int logfile);
	
	public int getCurrentConsoleLoglevel();
	public int getCurrentLogfileLoglevel();

}
