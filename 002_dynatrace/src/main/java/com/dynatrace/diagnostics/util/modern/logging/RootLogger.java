package com.dynatrace.diagnostics.util.modern.logging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class RootLogger {

	public static final String LOG_FILE_EXTENSION = ".log";

	/** Root logger name */
	public static final String ROOTLOGGER = "com.dynatrace";
    public static final String LOGDIR = "log";

	/**
	 * One shared instance. A later setFilter() changes it for every handler that uses it.
	 */
	private static LoggerNameFilter loggerNameFilter = new LoggerNameFilter();

	/**
	 * com.dynatrace.diagnostics.loglevel.console: default INFO
	 * com.dynatrace.diagnostics.loglevel.file:    default INFO
	 */
	final static String PROPERTY_LOGLEVEL_CONSOLE = "com.dynatrace.diagnostics.loglevel.console";
	final static String PROPERTY_LOGLEVEL_FILE    = "com.dynatrace.diagnostics.loglevel.file";

	/** level for the handlers of the unnamed logger */
	private final static String PROPERTY_LOGLEVEL_UNNAMED   = "com.dynatrace.diagnostics.loglevel.unnamed";
	private final static String PROPERTY_LOGLEVEL_GEOTOOLS  = "com.dynatrace.diagnostics.loglevel.geotools";

	private static ArrayList<RootLoggerListener> listeners = new ArrayList<RootLoggerListener>();

	/**
	 * Volatile because it is read without a lock in addRootLoggerListener() and
	 * createBufferedLogger().
	 */
	private static volatile boolean isInitialized = false;

	/**
	 * LogManager holds loggers only weakly. Without these strong references, the levels set here
	 * could be lost when a logger is collected.
	 */
	private static Set<Logger> gcPreventedLoggers = new HashSet<Logger>();

    public static class SysoutHandler extends ConsoleHandler {

        @Override
        public void publish(LogRecord record) {
            // Writes to System.out, whereas a plain ConsoleHandler writes to System.err.
            // Formatting happens outside the lock; only the print is serialized.
            if (isLoggable(record)) {
                final String formattedString = getFormatter().format(record);
                synchronized(this) {
                    System.out.print(formattedString);
                }
            }
        }
    }

    static {
		// Default setup used until init() runs. Records at WARNING and below go to stdout, and
		// anything above WARNING goes to stderr.
		final Logger log = Logger.getLogger(ROOTLOGGER);
		Handler[] handlers = log.getHandlers();
		for (Handler handler : handlers) {
			log.removeHandler(handler);
			handler.close();
		}
		final Level consoleLevel = getLevelFromSystemProperty(Level.INFO, PROPERTY_LOGLEVEL_CONSOLE);
		log.setLevel(consoleLevel); // set to console level name
		Formatter formatter = new SingleLineFormatter(false);
		// Stops records from also reaching the handlers of the unnamed logger and appearing twice.
		log.setUseParentHandlers(false);
		Handler handler = new ConfigurableConsoleHandler(System.out, formatter);
		handler.setFilter(new Filter() {
			public boolean isLoggable(LogRecord record) {
				return record.getLevel().intValue() <= Level.WARNING.intValue();
			}
		});
		log.addHandler(handler);
		handler = new ConfigurableConsoleHandler(System.err, formatter);
		handler.setFilter(new Filter() {
			public boolean isLoggable(LogRecord record) {
				return record.getLevel().intValue() > Level.WARNING.intValue();
			}
		});
		log.addHandler(handler);
    }


    public enum LoggerType {
		console, file
	}

	public static EnumSet<LoggerType> init(File logDir, String oldFileName, boolean notUsedExtensionHtml,
			String filter, int maxSize, int maxFiles, boolean append, Level consoleLevel, Level fileLevel) {

		// Same as the full init(), with an empty file header and no per-resource levels.
		return init(logDir, oldFileName, notUsedExtensionHtml, filter, maxSize, maxFiles, append, consoleLevel, fileLevel, "", Collections.<CustomLogProperty>emptySet());
	}

	public static EnumSet<LoggerType> init(File logDir, String oldFileName
					, boolean notUsedExtensionHtml
					, String filter
					, int maxSize, int maxFiles
					, boolean append
					, Level consoleLevel
					, Level fileLevel
					, String fileHeader
					, Iterable<CustomLogProperty> resourceLoggingProps) {


		EnumSet<LoggerType> registeredLoggers = EnumSet.noneOf(LoggerType.class);

        // A set system property overrides the passed level; an unparsable one keeps it.
        consoleLevel = getLevelFromSystemProperty(consoleLevel, PROPERTY_LOGLEVEL_CONSOLE);
        fileLevel    = getLevelFromSystemProperty(fileLevel, PROPERTY_LOGLEVEL_FILE);

		final Logger log = Logger.getLogger(ROOTLOGGER);
		log.setUseParentHandlers(false);

		if (filter != null) {
			// The filter is appended to the root name, e.g. ".server" gives
			// "com.dynatrace.server".
			loggerNameFilter.setFilter(ROOTLOGGER + filter);
		}

		// remove all handlers than are registered at this time
		Handler[] handlers = log.getHandlers();
		// Closing also releases files held by a previous init() and drops the stderr/stdout split
		// from the static block.
		for (Handler handler : handlers) {
			log.removeHandler(handler);
			handler.close();
		}

        // create console handler
        if (consoleLevel != Level.OFF) {
            ConsoleHandler ch = new SysoutHandler();
            ch.setFormatter(new SingleLineFormatter());
            ch.setFilter(loggerNameFilter);
            ch.setLevel(consoleLevel);
            log.addHandler(ch);
            registeredLoggers.add(LoggerType.console);
        }

		// A file failure is logged and skipped, so init() still completes with only the console
		// handler.
		addLogFileHandler(registeredLoggers, logDir, oldFileName, notUsedExtensionHtml, filter, maxSize, maxFiles, append, fileLevel, fileHeader);

        //the root log level must not be higher than the lowest log level!
		log.setLevel(fileLevel.intValue() < consoleLevel.intValue() ? fileLevel : consoleLevel);

		// restrict the handlers of the unnamed logger
		Logger config = Logger.getLogger("");
		// By default these are capped at WARNING to quiet loggers outside ROOTLOGGER.
		handlers = config.getHandlers();
		if (handlers != null) {
			final Level level = getLevelFromSystemProperty(Level.WARNING, PROPERTY_LOGLEVEL_UNNAMED);
			for (Handler handler : handlers) {
				handler.setLevel(level);
			}
		}

		// reduce geotools factory logging
		Logger geotoolsLog=Logger.getLogger("org.geotools.factory");
		Level geotoolsLevel=getLevelFromSystemProperty(Level.SEVERE,PROPERTY_LOGLEVEL_GEOTOOLS);
		geotoolsLog.setLevel(geotoolsLevel);
        gcPreventedLoggers.add(geotoolsLog);

		// Each custom logger is kept referenced so its level survives.
		for( CustomLogProperty cp : resourceLoggingProps ) {
			Logger customLogger = Logger.getLogger(cp.getResourceName());
			customLogger.setLevel(cp.getLogLevel());
            gcPreventedLoggers.add(customLogger);
		}

		//notify any listeners that root logger is initialized
		fireRootLoggerInitializedEventAndClear();

		return registeredLoggers;
	}

	public static EnumSet<LoggerType> addLogFileHandler(EnumSet<LoggerType> registeredLoggers, File logDir, String oldFileName,
			boolean notUsedExtensionHtml, String filter, int maxSize, int maxFiles, boolean append, Level fileLevel, String header) {

		final Logger log = Logger.getLogger(ROOTLOGGER);

		// Repeated here because this method is also public on its own.
		fileLevel = getLevelFromSystemProperty(fileLevel,PROPERTY_LOGLEVEL_FILE);

		try {
			// create file handler
			if (oldFileName != null && fileLevel != Level.OFF) {
				// With no name filter, a fresh ClassExcludeFilter is used, so
				// addClassLogFileHandler() can later keep class records out of this file.
				FileHandler fh = createFileHandler(logDir, oldFileName, notUsedExtensionHtml, maxSize, maxFiles, append, fileLevel, header);
				if (filter != null) {
					fh.setFilter(loggerNameFilter);
				} else {
					fh.setFilter(new ClassExcludeFilter());
				}
				log.addHandler(fh);
				registeredLoggers.add(LoggerType.file);
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Unable to create a logfile within directory '" + logDir.getAbsolutePath() + "'.", e);
		}

		return registeredLoggers;
	}

	private static FileHandler createFileHandler(File logDir, String oldFileName, boolean notUsedExtensionHtml, int maxSize, int maxFiles, boolean append, Level fileLevel, String header)
		throws IOException {

		// create default log file handler
		final Formatter fileLogFormatter = notUsedExtensionHtml ? new HtmlFormatter() : new LogFormatter(header);
		// HTML output ends in ".log.html".
		final String logFileExt = notUsedExtensionHtml ? LOG_FILE_EXTENSION + ".html" : LOG_FILE_EXTENSION;
		if (!logDir.exists()) {
			// The result of mkdirs() is ignored. If the directory still is missing, FileHandler
			// throws an IOException.
			logDir.mkdirs();
		}
		// %u is a uniqueness number and %g the rotation generation, e.g. "server.0.0.log", then
		// "server.0.1.log".
		File f = new File(logDir, oldFileName + ".%u.%g" + logFileExt);
		// maxSize is the byte limit per file and maxFiles the number of rotated files. FileHandler
		// rejects a count below 1 or a negative limit.
		FileHandler fh = new FileHandler(f.getAbsolutePath(), maxSize, maxFiles, append);
		fh.setFormatter(fileLogFormatter);
		fh.setLevel(fileLevel);
		return fh;
	}


	/**
	 * Only affects file handlers already added with a ClassExcludeFilter. Handlers added
	 * afterwards do not get these classes.
	 */
	private static void addExcludedClassesToFileHandler(Class<?> classes[]) {
		Logger log = Logger.getLogger(ROOTLOGGER);
		for (Handler handler : log.getHandlers()) {
			if (handler instanceof FileHandler) {
				Filter filter = handler.getFilter();
				if (filter != null && filter instanceof ClassExcludeFilter) {
					ClassExcludeFilter classExceptionFilter = (ClassExcludeFilter) filter;
					for (Class<?> clazz : classes) {
						classExceptionFilter.addExcludedClass(clazz);
					}
				}
			}
		}
	}

	public static EnumSet<LoggerType> addClassLogFileHandler(EnumSet<LoggerType> registeredLoggers, File logDir, String oldFileName, boolean notUsedExtensionHtml,
			Class<?> classes[], int maxSize, int maxFiles, boolean append, Level fileLevel, String header) {

		final Logger log = Logger.getLogger(ROOTLOGGER);

		try {
			// create file handler
			if (oldFileName != null && fileLevel != Level.OFF && classes != null) {
				// The handler accepts everything, so the filter decides. The listed classes pass
				// at any level; other records must pass LogLevelFilter. Records below the logger's
				// effective level are still dropped before reaching any handler.
				FileHandler fh = createFileHandler(logDir, oldFileName, notUsedExtensionHtml, maxSize, maxFiles, append, Level.FINEST, header);
				// One slot per class plus one for the level filter.
				Filter filters[] = new Filter[classes.length + 1];
				int i = 0;
				for (Class<?> clazz : classes) {
					filters[i++] = new SingleClassFilter(clazz);
				}
				filters[i] = new LogLevelFilter(fileLevel);
				OrCompositionFilter filter = new OrCompositionFilter(filters);
				fh.setFilter(filter);
				addExcludedClassesToFileHandler(classes);
				log.addHandler(fh);
				registeredLoggers.add(LoggerType.file);
			}
		} catch (Exception e) {
			log.warning("Unable to create a logfile within directory '" + logDir.getAbsolutePath() + "'.");
		}

		return registeredLoggers;
	}

	/**
	 * Accepts level names or numbers, e.g. "FINE" or "500". Anything unparsable falls back to def.
	 */
	static Level getLevelFromSystemProperty(Level def,String property) {
        String levelName = System.getProperty(property);
        if (levelName == null) {
            return def;
        }
        try {
            return Level.parse(levelName);
        } catch(IllegalArgumentException ex) {
            return def;
        }
    }

	/**
	 * Adds a RootLoggerListener which is registered until rootlogger is initialized.
	 * After rootlogger is initialized, the listener is called and removed. After root
	 * logger is initialized, listeners are no longer added.
	 * @param l  the listener
	 * @return <code>true</code> if added
	 */
	public static boolean addRootLoggerListener(RootLoggerListener l) {
		// Returns false once initialized, so the listener will never be called.
		if (l == null) {
			return false;
		}
		synchronized(listeners) {
			if (isInitialized) {
				return false;
			}
			return listeners.add(l);
		}
	}

	/**
	 * Returns <code>true</code> if root logger has been initialized
	 * via init method.
	 * @return <code>true</code> if root logger has been initialized
	 */
	public static boolean isInitialized() {
		return isInitialized;
	}

	private static void fireRootLoggerInitializedEventAndClear() {
		// Set before the copy so later add attempts are refused. Listeners run outside the lock
		// and may log or register again.
		isInitialized = true;
		ArrayList<RootLoggerListener> copy;
		synchronized(listeners) {
			copy = new ArrayList<RootLoggerListener>(listeners);
			listeners.clear();
		}
		for (RootLoggerListener l : copy) {
			try {
				// One failing listener does not stop the rest.
				l.rootLoggerInitialized();
			} catch (Exception e) {
				Logger log = Logger.getLogger(ROOTLOGGER);
				log.log(Level.WARNING, "The RootLoggerListener " + l + " has thrown the following exception", e);
			}
		}
	}

	/**
	 * This util method returns a Logger that buffers the LogRecord objects until the
	 * RootLogger is initialized (i.e. RootLogger.init(...) was called which defines the logging
	 * behavior). It will then configure the buffered logger!
	 * If a bufferedLogger is requested after the RootLogger is already initialized, the
	 * standard logger is returned unchanged.
	 * @param name
	 * @return the buffered Logger
	 */
	public static Logger createBufferedLogger(String name) {
		// Buffers up to 16 records.
		return createBufferedLogger(name, 16);
	}


	/**
	 * {@link #createBufferedLogger(String)}
	 * @param name
	 * @param bufferSize
	 * @return the logger to use for logging
	 */
	public static Logger createBufferedLogger(String name, int bufferSize) {

		final Logger logger = Logger.getLogger(name);

		// if already initialized, simply return the standard logger
		if (isInitialized()) {
			return logger;
		}

		// prevent any log records to be sent to parent handlers
		logger.setUseParentHandlers(false); //re-enabled once the root logger is initialized

		// Until init(), records reach only the buffer.
		removeAllLogHandlers(logger);
		final LogBufferHandler bufferedHandler = new LogBufferHandler(bufferSize);
		logger.addHandler(bufferedHandler);

		final RootLoggerListener listener = new RootLoggerListener() {
			public void rootLoggerInitialized() {
				// The buffer is detached before flushing. The parent's handlers are those
				// installed by init() at that moment.
				logger.setUseParentHandlers(true);
				logger.removeHandler(bufferedHandler);
				Logger parent = logger.getParent();
				if (parent == null)
					return; //unlikely

				// get current handlers
				bufferedHandler.setTargets(parent.getHandlers());
				bufferedHandler.flush();
			}
		};
		if (!addRootLoggerListener(listener)) {
			listener.rootLoggerInitialized();
		}
		return logger;
	}

	private static void removeAllLogHandlers(Logger logger) {
		if (logger == null) {
			return;
		}
		synchronized (logger) {
			for (Handler handler : logger.getHandlers()) {
				logger.removeHandler(handler);
			}
		}
	}

	public static void applyLogLevelIfChanged(Level oldLogToFile, Level oldLogToConsole, Level fileLevel,
			Level consoleLevel) {

		// Neither old level may be null.
		if (oldLogToFile.equals(fileLevel) && oldLogToConsole.equals(consoleLevel)) {
			return;
		}
		applyLogLevel(fileLevel, consoleLevel);
	}

    public static void applyLogLevel(Level fileLevel, Level consoleLevel) {

        Logger log = Logger.getLogger(ROOTLOGGER);
	    applyLogLevel(log,fileLevel,consoleLevel);
	}

	static void applyLogLevel(Logger log,Level fileLevel,Level consoleLevel) {

		// set level for all handlers
		for (Handler handler : log.getHandlers()) {
			// SysoutHandler is a ConsoleHandler, so it gets the console level. Every other
			// handler, including file handlers, gets the file level.
			if (handler instanceof ConsoleHandler) {
				handler.setLevel(consoleLevel);
			} else {
				handler.setLevel(fileLevel);
			}
		}

		/*
		 * set the root logger level as well (it loggers to parents by default
		 * thus this uses the lowest level of all loggers)
		 */
		boolean useFileLevel = fileLevel.intValue() < consoleLevel.intValue();
		// The logger passes the lower of both levels so neither handler is starved. For example,
		// file FINE (500) and console INFO (800) give FINE.
		log.setLevel(useFileLevel ? fileLevel : consoleLevel);

		// report the change at the higher of both levels
		log.log(!useFileLevel ? fileLevel : consoleLevel,
				String.format("Applied new logging config: level=%s, console=%s", fileLevel, consoleLevel));
	}
}
