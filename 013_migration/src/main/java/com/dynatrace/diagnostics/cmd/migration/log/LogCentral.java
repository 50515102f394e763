package com.dynatrace.diagnostics.cmd.migration.log;

import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.UIImpl;
import com.dynatrace.diagnostics.cmd.migration.resources.ResourceManager;
import com.dynatrace.diagnostics.cmd.migration.util.Permissions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.apache.commons.io.FileUtils;

/**
 * Singleton
 * 
 */
public class LogCentral {
	/** Use JUL Logger inside LogCentral, since log manager is not configured */
	private final static Logger log = Logger.getLogger(LogCentral.class.getSimpleName());
	/**
	 * Created lazily and guarded by the synchronized get().
	 */
	private static LogCentral instance;
	/** Property for filename component of log file, as declared in logging.properties */
	private final static String LOG_FILENAME_PROPERTY = "java.util.logging.FileHandler.pattern";

	private static final String CONFIG_FILENAME = "logging.properties";
	/**
	 * Resolved once at class load; later changes to user.dir do not move it.
	 */
	private static final File workingDirectory = new File(System.getProperty("user.dir"));
	
	/** Rfc822 format, example: -0700 */
	private static final SimpleDateFormat timezoneFormatter = new SimpleDateFormat("Z");

	/** the log file, set when configured */
	private volatile File logfile = null;
	/** flag true if the logfile was created */
	private volatile boolean logCreated = false;

	private LogCentral() {
	}

	public synchronized static LogCentral get() {
		if (instance == null) {
			instance = new LogCentral();
		}
		return instance;
	}

	public synchronized void config(final LogConfig config) throws Exception {
		if (config == null) {
			throw new IllegalArgumentException("LogConfig cannot be null");
		}
		//  CAREFUL: do not use Logger here before log manager is reconfigured below, otherwise the format types be not applied correctly

		final InputStream logProps = ResourceManager.get(CONFIG_FILENAME);
		try {
			// readConfiguration resets the LogManager and drops handlers already on the root
			// logger, so handlers must be added after this call.
			LogManager.getLogManager().readConfiguration(logProps);
		} finally {
			logProps.close();
		}

		// The same property is read by the no-argument FileHandler below, so logfile and the
		// handler refer to the same configured name.
		final String filenameProp = LogManager.getLogManager().getProperty(LOG_FILENAME_PROPERTY);
		if (filenameProp == null) {
			throw new Exception("Logfile name configuration not found, aborting. Check if properties file '" + CONFIG_FILENAME + "' is loaded.");
		}
		this.logfile = new File(filenameProp);

		final Logger root = Logger.getLogger("");

		if (config.isLogToConsole()) {
			// flushed after each record, so console lines show as they are logged
			root.addHandler(new StreamHandler(System.out, new SimpleFormatter()) {
				@Override
				public synchronized void publish(LogRecord record) {
					super.publish(record);
					flush();
				}
			});
		}

		// When the directory is not writable, logfile stays set but logCreated stays false, so
		// getLogfileCopy returns null.
		if (!Permissions.ensureWritable(workingDirectory)) {
			UIImpl.get().printlnWarning("Warning: Cannot write logfile into current working directory: " + workingDirectory + " (permissions?). Will not create a logfile");
		} else {
			if (this.logfile.exists()) {
				// The previous run's log is removed so the file holds only this run; if deletion
				// fails, configuration aborts.
				if (!this.logfile.delete()) {
					throw new Exception("Failed to delete previous logfile, please delete manually and re-run: " + this.logfile);
				}
			}
			logCreated  = true;
			// The no-argument FileHandler configures itself from the properties loaded above.
			root.addHandler(new FileHandler());
		}

		// Overrides any root level set by the properties file, because it runs after
		// readConfiguration.
		root.setLevel(config.getLevel());
		// The first logging happens only after the reset and handler setup, so these lines reach
		// the configured handlers.
		log.info("Timezone (RFC 822): " + timezoneFormatter.format(new Date()));
		log.info("Java version: " + Constants.JVM_VER +".  Only when running with Java version > 6 single-line log format can be used.");
		
	}

	/**
	 * True if we really created a logfile - think about open permissions on
	 * cluster directory
	 */
	public boolean isLogCreated() {
		// Volatile, so callers outside the synchronized methods see the value config wrote.
		return this.logCreated;
	}

	/**
	 * File of the log, {@code null} if not configured
	 * 
	 * @return
	 */
	public File getLogPath() {
		return this.logfile;
	}

	/**
	 * Creates a copy of current log file and returns it. The file is stored in {@code java.io.tmpdir}.
	 * 
	 * @return copy File of current log file, or {@code null} if logging was not
	 * properly configured using config()
	 * @throws IOException
	 *                on failure
	 */
	public synchronized File getLogfileCopy() throws IOException {
		// Both checks are needed, because logfile is set even when no log file was created.
		if (this.logfile != null && logCreated) {
			// The copy is not deleted automatically; the caller owns it.
			final File copy = File.createTempFile("dtmigration", ".log");
			FileUtils.copyFile(this.logfile, copy);
			return copy;
		} else {
			return null;
		}
	}

}
