package com.dynatrace.diagnostics.util.modern.logging;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.GenericDebugProperty;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;
import com.dynatrace.diagnostics.util.modern.LogManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Initializes the root loggers and takes care of the every logger-related components (file/console logging) within one class.
 * @see {@link LogManager}
 * @see {@link LoggerSetup}
 */
public class RootLogger {
	
	static public enum LoggerType {
		console, file
	}

	/** Name of the main root logger. */
	public static final String ROOTLOGGER = "com.dynatrace";
	
	/** Name of the second root logger. */
	public static final String COMPUWARE_ROOTLOGGER = "com.compuware";
	
	/** The loglevel for the console log. */
	public static final String CONSOLE_LOGLEVEL = "com.dynatrace.diagnostics.logging.handler.console.level";
	
	/** The loglevel for the file log */
	private static final String PROPERTY_LOGLEVEL_FILE = "com.dynatrace.diagnostics.logging.handler.file.level";

	private static final String ROOTLOGGERS[] = { ROOTLOGGER, COMPUWARE_ROOTLOGGER};  
	/** The loglevel for the handlers of the unnamed logger. */
	private static final String PROPERTY_LOGLEVEL_UNNAMED = "com.dynatrace.diagnostics.loglevel.unnamed";

	/** The loglevel for the GeoTools factory logger. */
	private static final String PROPERTY_LOGLEVEL_GEOTOOLS = "com.dynatrace.diagnostics.loglevel.geotools";

	/**
	 * A console handler writing to System.out, dynamically controlled by {@value RootLogger#CONSOLE_LOGLEVEL}.
	 */
	public static class SysoutHandler extends ConsoleHandler implements PropertyChangeListener {
		
		/**
		 * Shared by every SysoutHandler instance. Each constructor registers its own listener, so
		 * every instance follows later changes of the console level property.
		 */
		private static final GenericDebugProperty<Level> CONSOLE_LEVEL = DebugFlagUtils.getGenericDebugProperty(CONSOLE_LOGLEVEL, Level.INFO, LogUtil.LOG_LEVEL_PARSER);
		
		public SysoutHandler() {
			setLevel(CONSOLE_LEVEL.getValue());
			CONSOLE_LEVEL.addChangeListener(this);
		}
		
		@Override
		public void publish(LogRecord record) {
			if (isLoggable(record)) {
				String formattedString = getFormatter().format(record);
				
				synchronized (this) {
					System.out.print(formattedString);
				}
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			try {
				// An unparsable new value keeps the previous level.
				Level newLevel = Level.parse(evt.getNewValue().toString());
				setLevel(newLevel);
			} catch (IllegalArgumentException e) {
				/* silently ignore invalid value */
			}
		}

	}
	
	/**
	 * Using the given parameters initializes the java logging system. Additionally, removes all existing log-handlers and just uses one
	 * console-log handler (which writes to sysout) and one file-log handler (which writes to the given files).
	 * @param logDir
	 *            Directory of the logfile.
	 * @param fileName
	 *            Name of the logfile; no file handler is created if this is <code>null</code>.
	 * @param htmlFormat
	 *            Whether the logfile is written as HTML.
	 * @param maxBytes
	 *            The maximum size of each logfile.
	 * @param maxFiles
	 *            The maximum number of rotating files.
	 * @param isAppend
	 *            Whether log-files will be appended to an existing file.
	 * @param consoleLevel
	 *            The loglevel for the console logger.
	 * @param fileLevel
	 *            The loglevel for the file logger.
	 */
	public static EnumSet<LoggerType> init(File logDir, String fileName, boolean htmlFormat, int maxBytes, int maxFiles, boolean isAppend, Level consoleLevel, Level fileLevel) {
		return init(logDir, fileName, htmlFormat, maxBytes, maxFiles, isAppend, consoleLevel, fileLevel, LogFileHeaderProvider.DefaultLogFileHeaderProvider,	Collections.<CustomLogProperty> emptySet());
	}
	
	/**
	 * A convenience method for {@link #init(File, String, boolean, int, int, boolean, Level, Level, LogFileHeaderProvider, Iterable)} which extracts named arguments from the given {@link LoggerConfiguration}.
	 * @param cfg
	 * @param consoleLevel
	 * @param resourceLoggingProps
	 * @return the registered logger types
	 */
	public static EnumSet<LoggerType> init(LoggerConfiguration cfg, Level consoleLevel, Iterable<CustomLogProperty> resourceLoggingProps) {
		return init(cfg.logDir, cfg.fileName, cfg.htmlFormat, cfg.maxBytes, cfg.maxFiles, cfg.isAppend, consoleLevel, cfg.fileLevel, cfg.header, resourceLoggingProps);
	}

	/**
	 * Using the given parameters initializes the java logging system. Additionally, removes all existing log-handlers and just uses one
	 * console-log handler (which writes to sysout) and one file-log handler (which writes to the given files).
	 */
	public static EnumSet<LoggerType> init(@Nullable File logDir, String fileName, boolean htmlFormat, int maxBytes, int maxFiles, boolean isAppend, Level consoleLevel, Level fileLevel, LogFileHeaderProvider fileHeader, Iterable<CustomLogProperty> resourceLoggingProps) {
		EnumSet<LoggerType> registeredLoggers = EnumSet.noneOf(LoggerType.class);

		LogManager.shutdown();

		// allow to change loglevel by system property
		fileLevel = SystemPropertyUtil.getGenericSystemProperty(PROPERTY_LOGLEVEL_FILE, fileLevel, LogUtil.LOG_LEVEL_PARSER);
		

		for(String rootlogger : ROOTLOGGERS){
			Logger log = Logger.getLogger(rootlogger);
		
			// The logger level filters records before any handler sees them, so it is the more
			// verbose of the two levels and each handler filters on its own.
			log.setLevel(fileLevel.intValue() < consoleLevel.intValue() ? fileLevel : consoleLevel);
			// Keeps records from also going to the unnamed logger's handlers, so console lines are
			// not printed twice.
			log.setUseParentHandlers(false);

			// getHandlers returns an array, so removing handlers while iterating it is allowed.
			// Old handlers are closed so their files and streams are released.
			for (Handler handler : log.getHandlers()) {
				log.removeHandler(handler);
				handler.close();
			}
	
			ConsoleHandler consoleHandler = new SysoutHandler();
			if (consoleLevel.intValue() > consoleHandler.getLevel().intValue())
				consoleHandler.setLevel(consoleLevel);
			consoleHandler.setFormatter(new SingleLineFormatter());
			log.addHandler(consoleHandler);
			registeredLoggers.add(LoggerType.console);
			
			// java.util.logging holds loggers weakly. A strong reference keeps the level and
			// handlers from being lost to garbage collection.
			gcPreventedLoggers.add(log);
		}
		// Runs after the console handlers are attached, so a failure to create the file is
		// reported on the console.
		addLogFileHandler(registeredLoggers, 
				new LoggerConfiguration(logDir, fileName, htmlFormat, maxBytes, maxFiles, isAppend, fileLevel, fileHeader));

		// set the level of the unnamed logger's handlers
		Logger unnamedLogger = Logger.getLogger("");
		Handler[] handlers = unnamedLogger.getHandlers();
		if (handlers != null) {
			// Defaults to WARNING unless overridden by the system property.
			Level unnamedLevel = SystemPropertyUtil.getGenericSystemProperty(PROPERTY_LOGLEVEL_UNNAMED, Level.WARNING, LogUtil.LOG_LEVEL_PARSER);
			for (Handler handler : handlers) {
				handler.setLevel(unnamedLevel);			
			}
		}
		
		Logger geotoolsLogger = Logger.getLogger("org.geotools.factory");
		Level geoToolsLevel = SystemPropertyUtil.getGenericSystemProperty(PROPERTY_LOGLEVEL_GEOTOOLS, Level.SEVERE, LogUtil.LOG_LEVEL_PARSER);
		geotoolsLogger.setLevel(geoToolsLevel);
		gcPreventedLoggers.add(geotoolsLogger);

		for (CustomLogProperty property : resourceLoggingProps) {
			Logger customLogger = Logger.getLogger(property.getResourceName());
			customLogger.setLevel(property.getLogLevel());
			gcPreventedLoggers.add(customLogger);
		}
		
		// Runs last, so buffered loggers flush into file handlers that already exist. A repeated
		// init fires again with an already cleared list.
		fireRootLoggerInitializedEventAndClear();
		return registeredLoggers;
	}

	/**
	 * Creates a file handler and adds it to existing loggers. Does not remove existing handlers.
	 */
	public static EnumSet<LoggerType> addLogFileHandler(EnumSet<LoggerType> registeredLoggers, LoggerConfiguration config) {
		try {
			// A null fileName adds nothing and leaves `file` out of the returned set.
			if (config.fileName != null) {
				Handler fileHandler = LoggerSetup.createFileHandler(config);
				// Added only after creation succeeds, so a failed creation leaves `file` absent.
				// One handler instance is shared by both root loggers.
				registeredLoggers.add(LoggerType.file);

				for(String rootlogger : ROOTLOGGERS){
					Logger log = Logger.getLogger(rootlogger);
					log.addHandler(fileHandler);
				}
			}
		} catch (Exception e) {
			// With a null logDir, a failure is swallowed without any log entry.
			if (config.logDir != null) {
				Logger.getLogger(ROOTLOGGER).log(Level.WARNING, "Unable to create a logfile within directory '" + config.logDir.getAbsolutePath() + "'.", e);
			}
		}
		return registeredLoggers;
	}
	
	/**
	 * Adds a RootLoggerListener. The listener will be removed immediately after it has been notified once. Any RootLoggerListeners added after RootLoggerListener notification will not be notified. Instead, the RootLoggerListener will not be added to the list of listeners and <code>false</code> will be returned.
	 * @param listener The RootLoggerListener to add.
	 * @return Whether the given RootLoggerListener was added. Will be <code>false</code> if <code>listener == null</code> or if {@link RootLoggerListener#rootLoggerInitialized} has already been called (<code>{@link #isInitialized()} == true</code>).
	 */
	private static boolean addRootLoggerListener(RootLoggerListener listener){
		// Once initialized, this returns false and keeps nothing, so the caller runs the listener itself.
		if(listener != null)
			synchronized(listeners){
				if(!isInitialized)
					return listeners.add(listener);
			}
		return false;
	}
	
	/**
	 * Convenience method to avoid adding a listener to a logging system that's already been initialized.
	 * @return Whether this class has been initialized. When <code>true</code>, {@link #addRootLoggerListener(RootLoggerListener)} will return <code>false</code>.
	 */
	public static boolean isInitialized(){
		return isInitialized;
	}
	
	/** List of registered RootLoggerListeners that will be notified immediately after this class is initialized. */
	private	static final ArrayList<RootLoggerListener> listeners = new ArrayList<RootLoggerListener>();
	
	/** 
	 * When <code>true</code>, the listeners have been notified and one can assume that the listener list is cleared. 
	 * @see #addRootLoggerListener(RootLoggerListener) */
	private static volatile boolean isInitialized = false;

	/**
	 * Marks this class as initialized, removes all RootLoggerListeners from {@link #listeners} and notifies each of them via {@link RootLoggerListener#rootLoggerInitialized}.
	 */
	private static void fireRootLoggerInitializedEventAndClear(){
		final ArrayList<RootLoggerListener> listenersShallowCopy;
		// Set before the copy, so later additions are refused rather than put into a list that has
		// already been notified.
		isInitialized = true;

		synchronized(listeners){
			// Listeners are called on a copy, outside the lock, so a callback never runs while
			// `listeners` is locked.
			listenersShallowCopy = new ArrayList<RootLoggerListener>(listeners);
			listeners.clear(); // delete references - handle garbage collection
		}
		
		for(RootLoggerListener l : listenersShallowCopy){
			// A failing listener is logged and does not stop the remaining ones.
			try{
				l.rootLoggerInitialized();
			}catch(Exception e){
				Logger log = Logger.getLogger(ROOTLOGGER);
				log.log(Level.WARNING, "The RootLoggerListener "+ l +" has thrown the following exception", e);
			}
		}
		
	}
	
	/** List of loggers that need protection from garbage collection */
	static final Set<Logger> gcPreventedLoggers = new HashSet<Logger>();


	
	/**
	 * Creates a logger which buffers its messages until the root logger is initialized; the buffered messages are then passed on to the
	 * file handlers of the parent logger. <br>
	 * @param name
	 *            Name by which to retrieve the logger.
	 * @return Buffered logger.
	 */
	public static Logger createBufferedLogger(String name) {
		return createBufferedLogger(name, 16);
	}

	/**
	 * Creates a logger which buffers its messages until the root logger is initialized; the buffered messages are then passed on to the
	 * file handlers of the parent logger. <br>
	 * @param name
	 *            Name by which to retrieve the logger.
	 * @param capacity
	 *            Capacity of the message buffer.
	 * @return Buffered logger.
	 */
	public static Logger createBufferedLogger(String name, int capacity) {
		final Logger logger = Logger.getLogger(name);
		// After initialization, the plain logger is returned with no buffering or handler changes.
		if(isInitialized()){
			return logger;
		} 
		// Records still reach parent handlers while they are buffered. The buffer is only replayed
		// into file handlers.
		logger.setUseParentHandlers(true);
		// Existing handlers are removed but not closed.
		removeAllLogHandlers(logger);	
		final LogBufferHandler bufferedHandler = new LogBufferHandler(capacity);
		logger.addHandler(bufferedHandler);

		RootLoggerListener listener = new RootLoggerListener() {
			@Override
			public void rootLoggerInitialized() {
				logger.setUseParentHandlers(true);
				// The buffer is detached before flushing, so new records go only through the
				// parent's handlers.
				logger.removeHandler(bufferedHandler);
				// getParent is the nearest existing ancestor. For "com.dynatrace.foo" with no
				// intermediate loggers, this is "com.dynatrace". If that ancestor has no
				// FileHandler, the buffer gets no targets.
				Logger parent = logger.getParent();
				if (parent == null)
					return;
				bufferedHandler.setTargets(getFileHandlers(parent));					
				bufferedHandler.flush();
			}
			
			private Handler[] getFileHandlers(Logger parent) {
				Handler[] handlers = parent.getHandlers();
				List<Handler> fileHandlers = new ArrayList<Handler>();
				for (Handler handler : handlers) {
					// Includes FileHandler subclasses and skips console handlers.
					if (handler instanceof FileHandler) {
						fileHandlers.add(handler);
					}
				}
				return fileHandlers.toArray(new Handler[fileHandlers.size()]);
			}
		};
		if (!addRootLoggerListener(listener))
			listener.rootLoggerInitialized();
		
		return logger;
	}
	
	private static void removeAllLogHandlers(Logger logger) {
		if (logger == null) return;
		synchronized(logger) {
			for (Handler handler : logger.getHandlers()) {
				logger.removeHandler(handler);
			}
		}
	}
	

	/**
	 * Closes all handlers of the root loggers.
	 */
	public static void close() {
		for(String rootlogger : ROOTLOGGERS){
			Logger log = Logger.getLogger(rootlogger);
			Handler[] handlers = log.getHandlers();
			for (Handler handler : handlers) {
				handler.close();
			}
		}
	}

	/**
	 * Set file and console log level. The parameter of log level convert to log level for console and file handlers
	 */
	static void applyLogLevel(Logger rootLogger, final Level fileLevel, final Level consoleLevel) {
		Handler[] handlers = rootLogger.getHandlers();
		for (Handler handler : handlers) {
			if (handler instanceof ConsoleHandler) {
				handler.setLevel(consoleLevel);
			} else {
				// Every handler that is not a ConsoleHandler receives the file level.
				handler.setLevel(fileLevel);
			}
		}
		// The logger level becomes the more verbose of the two, so each handler can filter on its
		// own. For example, file FINE (500) and console INFO (800) gives a logger level of FINE.
		boolean fileLevelLesser = fileLevel.intValue() < consoleLevel.intValue();
		rootLogger.setLevel(fileLevelLesser ? fileLevel : consoleLevel);
		// Logged at the less verbose of the two levels, so the message passes both handlers. When
		// the levels are equal, fileLevel is used.
		rootLogger.log(!fileLevelLesser ? fileLevel : consoleLevel, String.format("Applied new logging config: level=%s, console=%s", fileLevel, consoleLevel));
	}
	
	/**
	 * Only the main root logger is searched. Returns null when it has no ConsoleHandler, for
	 * example before init.
	 */
	public static Handler getConsoleHandler(){
		Logger log = Logger.getLogger(RootLogger.ROOTLOGGER);
		for(Handler handler : log.getHandlers())
			if (handler instanceof ConsoleHandler)
				return handler;
		return null;
	}

}
