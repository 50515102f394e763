/*
 * Declares a logging contract mirroring java.util.logging.Logger's level methods, handler
 * registration and isLoggable check, plus three debugLog variants taking a plain message, merge
 * arguments or format arguments.
 */
package com.dynatrace.diagnostics.sdk.logging;

import java.util.logging.Handler;
import java.util.logging.Level;

public interface DebugFlagAwareLogger {
	
	public void debugLog(Level level, String log);
	
	public void debugLogMerge(Level level, String log, Object... objects);
	
	public void debugLogFormat(Level level, String log, Object... objects);
	
	public void addHandler(Handler handler);

	public abstract boolean isLoggable(Level level);
	
    public void log(Level level, String msg);

	public void log(Level level, String msg, Throwable throwable);

	public void finest(String msg);

	public void finer(String msg);

	public void fine(String msg);
	
	public void config(String msg);
	
	public void info(String msg);
	
    public void warning(String msg);
    
    public void severe(String msg);

}
