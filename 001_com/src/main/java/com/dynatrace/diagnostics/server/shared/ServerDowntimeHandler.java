/*
 * Records server up-time in a properties file and, on the next start, reports the gap since the
 * last recorded moment as a ServerDowntime. `start()` reads the previous file first, then
 * schedules a daemon timer that rewrites the file every 10 seconds with `regular=false`.
 * `stop(message, regular)` cancels the timer and writes a final record carrying the caller's
 * message and flag. The `started` flag ties these together: every write is skipped unless
 * `start()` has run and `stop()` has not. All calls share the single instance and its one tracker
 * file.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.TimeProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class ServerDowntimeHandler {

	private static final Logger logger = Logger.getLogger(ServerDowntimeHandler.class.getName());

	/**
	 * Holder idiom: the instance is built when `getInstance` first touches this class, and class
	 * initialization yields exactly one.
	 */
	private static class InstanceHolder {
		private static final ServerDowntimeHandler INSTANCE = new ServerDowntimeHandler();
	}

	public static ServerDowntimeHandler getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static final String instanceName = System.getProperty("com.dynatrace.diagnostics.instance", null);

	private static final String trackerFileName = "server.tracker";
	/**
	 * With the system property set to "a", the tracker file is "./instances/a/server.tracker";
	 * without it, "./server.tracker", both relative to the working directory.
	 */
	private static final String baseDirectory = (instanceName != null) ? "./instances/" + instanceName + "/" : "./";
	private static final String trackerFilePath = baseDirectory + trackerFileName;
	
	private final File trackerFile = new File(trackerFilePath);
	
	private static final int UPDATE_INTERVAL_MS = 10000;
	
	private static final String END_KEY = "end";
	private static final String START_KEY = "start"; 
	private static final String REGULAR_KEY = "regular";
	private static final String MESSAGE_KEY = "message";
	
	/**
	 * Daemon thread, so the timer does not keep the JVM alive; `start()` replaces it because a
	 * cancelled Timer cannot be scheduled again.
	 */
	private Timer timer = new Timer("Server Incident Timer", true);
	private long startTime; 
	private boolean started;
	
	private ServerDowntimeHandler() {}
	
	private TimerTask updateTask = newUpdateTask();
	
	private TimerTask newUpdateTask() {
		return new TimerTask() {
			@Override
			public void run() {
				writeTrackerFile(null, false);
			}
		};
	}
	
	private void writeTrackerFile(String message, boolean regular) {
		// Gates both the periodic task and `stop()`, so a task that fires after `stop()` writes
		// nothing.
		if (!started) return;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(trackerFile);
			Properties properties = new Properties();
			properties.put(START_KEY, String.valueOf(startTime));
			properties.put(END_KEY, String.valueOf(TimeProvider.currentTimeMillis()));
			properties.put(REGULAR_KEY, String.valueOf(regular));
			if (message != null) {
				properties.put(MESSAGE_KEY, message);
			}
			properties.store(fos, "Server incident tracker file");
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "An error occurred while updating server up-time tracker file", e);
			}
			// Any write failure ends periodic updates until the next `start()`; the file keeps
			// whatever was last written successfully.
			stopTimers();
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
	
	public ServerDowntime start() {
		if (started) return null;
		started = true;
		// Read before the timer is scheduled, so the previous run's end time is captured before
		// the first periodic write overwrites it 10 seconds later.
		ServerDowntime downtime = checkLastDowntime();
		timer.cancel();
		timer = new Timer("Server Incident Timer", true);
		updateTask = newUpdateTask();
		timer.schedule(updateTask, UPDATE_INTERVAL_MS, UPDATE_INTERVAL_MS);
		startTime = System.currentTimeMillis();
		return downtime;
	}
	
	public ServerDowntime checkLastDowntime() {
		if (trackerFile.exists()) {
			Properties properties = new Properties();
			FileInputStream fis = null;
			long currentTime = System.currentTimeMillis();
			// The file's modification time is the fallback end time, kept when "end" is missing,
			// not positive, not earlier than now, or unparsable.
			long endTime = trackerFile.lastModified();
			boolean regular = true;
			String message = null;
			try {
				fis = new FileInputStream(trackerFile);
				properties.load(fis);
				long trackerEndTime = Long.parseLong(properties.getProperty(END_KEY, "-1"));
				if (trackerEndTime > 0 && trackerEndTime < currentTime) {
					endTime = trackerEndTime;
				}
				message = properties.getProperty(MESSAGE_KEY);
				regular = Boolean.valueOf(properties.getProperty(REGULAR_KEY, "true"));
			} catch (FileNotFoundException e) {
				// File exists, this should not happen
			} catch (Exception e) {
				logger.log(Level.WARNING, "An error occurred reading server up-time tracker file", e);
			} finally {
				IOUtils.closeQuietly(fis);
			}
			
			if (endTime > 0 && endTime < currentTime) {
				// The stored flag is negated: a file last written by the periodic task
				// (`regular=false`) yields true here, while a final record written with `stop(...,
				// true)` yields false.
				return new ServerDowntime(endTime, currentTime, !regular, message);
			}
		}
		return null;
	}

	public void stop(String message, boolean regular) {
		if (!started) return;
		// Timers are cancelled first, so no further scheduled write follows and replaces the final
		// record; `started` stays true until after the write so `writeTrackerFile` does not skip
		// it.
		stopTimers();
		writeTrackerFile(message, regular);
		started = false;
	}

	private void stopTimers() {
		updateTask.cancel();
		timer.cancel();
	}
	
}
