package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.StringDebugProperty;
import com.dynatrace.diagnostics.util.modern.logging.RootLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Log manager that is used globally on the server side. It is single point to configure log levels for plug-ins.
 * 
 */
public class LogManager extends java.util.logging.LogManager {

	static final public Level DEFAULT_LEVEL = Level.INFO;

	static final public String PROPERTY_LOG_PATH = "path";
	static final public String PROPERTY_LOG_LEVEL_FILE = "level";
	static final public String PROPERTY_LOG_LEVEL_CONSOLE = "console";
	static final public String PROPERTY_LOG_FILE_FILTER = "filter";
	static final public String PROPERTY_LOG_OUTPUT_HTML = "html";
	static final public String PROPERTY_LOG_APPEND = "append";
	static final public String PROPERTY_LOG_MAX_FILES = "maxfiles";
	static final public String PROPERTY_LOG_MAX_BYTES = "maxbytes";
	static final public String MEMENTO_TYPE_ID = "loggingconfig";

	/**
	 * Indication if primordial configuration was read
	 */
	private volatile Boolean readPrimordialConfiguration = false;

	/**
	 * Each thread may route records to its own root; threads that never called setRoot fall back
	 * to the standard Logger behavior.
	 */
	private final ThreadLocal<Logger> rootLogger = new ThreadLocal<Logger>();
	private final ThreadLocal<String> localExtensionId = new ThreadLocal<String>();
	/**
	 * Only the most recent logger created under an extension id is kept. Weak references keep this
	 * map from holding loggers alive.
	 */
	private final Map<String, WeakReference<Logger>> pluginLoggers = new HashMap<String, WeakReference<Logger>>();

	private void setRootLogger(Logger newRoot) {
		rootLogger.set(newRoot);
	}

	public static synchronized void setRoot(Logger newRoot) {
		java.util.logging.LogManager mgr = java.util.logging.LogManager.getLogManager();
		if (mgr instanceof LogManager) {
			((LogManager) mgr).setRootLogger(newRoot);
		}
	}

	public static synchronized void setPluginLogLevel(String extensionId, Level logLevel) {
		java.util.logging.LogManager mgr = java.util.logging.LogManager.getLogManager();
		if (mgr instanceof LogManager) {
			((LogManager) mgr).setLogLevel(extensionId, logLevel);
		}
	}

	private void setLogLevel(String extensionId, Level logLevel) {

		synchronized (pluginLoggers) {
			WeakReference<Logger> loggerWeakReference = pluginLoggers.get(extensionId);
			if (loggerWeakReference != null) {
				Logger logger = loggerWeakReference.get();
				if (logger != null) {

					logger.setLevel(logLevel);
				}
			}
		}
	}

	public static synchronized void setPluginKey(String extensionId) {
		java.util.logging.LogManager mgr = java.util.logging.LogManager.getLogManager();
		if (mgr instanceof LogManager) {
			((LogManager) mgr).setKey(extensionId);
		}
	}

	public static synchronized void clearPluginKey() {
		java.util.logging.LogManager mgr = java.util.logging.LogManager.getLogManager();
		if (mgr instanceof LogManager) {
			((LogManager) mgr).setKey(null);
		}
	}

	private void setKey(String extensionId) {
		this.localExtensionId.set(extensionId);
	}

	@Override
	public void reset() throws SecurityException {
		// Only allow resets before the primordial configuration was read;
		// later resets go through forceReset.
		if (!this.readPrimordialConfiguration) {
			// The JDK calls reset at the start of readConfiguration and from its shutdown hook.
			// Ignoring it once configured keeps handlers open until shutdown calls forceReset.
			super.reset();
		}
	}

	@Override
	public void readConfiguration() throws IOException, SecurityException {

		// the ordering here is important:
		// first read configuration, then set primordial flag
		try {
			this.readConfiguration0();
		} catch (JDOMException | AbstractVersionMismatchException e) {
			// Problem can occur in very early phases, we can't log
			System.err.println("unable to read logging configuration: " + e.getMessage());
		}

		// The flag is set only after reading, because super.readConfiguration itself calls reset,
		// which must still take effect.
		this.readPrimordialConfiguration = Boolean.TRUE;
	}

	protected void readConfiguration0() throws SecurityException, IOException, JDOMException, AbstractVersionMismatchException {
		super.readConfiguration();
	}

	private void forceReset() {
		super.reset();
	}

	/**
	 * explicitly asks the logging system to reset - used to release log files on shutdown.
	 */
	public static void shutdown() {
		java.util.logging.LogManager mgr = java.util.logging.LogManager.getLogManager();
		if (mgr instanceof LogManager) {
			((LogManager) mgr).forceReset();
		}
	}

	@Override
	public Logger getLogger(String name) {

		String loggerName = name;
		Level defaultLevel = null; // null means no level was given as "name:LEVEL"
		// For example, "com.dynatrace.x:FINE" gives logger "com.dynatrace.x" at FINE, and "x:800"
		// gives INFO. A suffix that isn't a level stays part of the name.
		if (name.contains(":")) {
			int colonIndex = name.lastIndexOf(':');
			String levelString = name.substring(colonIndex + 1);
			try {
				defaultLevel = Level.parse(levelString);
				loggerName = name.substring(0, colonIndex);
			} catch (IllegalArgumentException ignore) {
				// assume that it was just part of the logger name
			}
		}

		Logger logger = super.getLogger(loggerName);
		synchronized (this) {
			if (logger == null) {
				logger = new ContextLogger(loggerName, null, rootLogger.get(), defaultLevel);
				// addLogger does nothing if another thread registered the name first, so the
				// logger is fetched again to return the registered one.
				this.addLogger(logger);
				String extensionId = localExtensionId.get();
				if (extensionId != null)
					synchronized (pluginLoggers) {
						pluginLoggers.put(extensionId, new WeakReference<Logger>(logger));
					}
				logger = super.getLogger(loggerName);
			}
			if (defaultLevel != null) {
				if (logger.getLevel() == null || !defaultLevel.equals(logger.getLevel())) {
					try {
						// A requested level overrides a level already set on an existing logger.
						logger.setLevel(defaultLevel);
					} catch (SecurityException | IllegalArgumentException ignore) {
						// changing the level isn't vital here, so it can be ignored.
					}
				}
			}
			return logger;
		}
	}

	protected void readLoggerConfiguration(File file, String xpath, String component) throws JDOMException, IOException,
			AbstractVersionMismatchException {

		try (InputStream in = new FileInputStream(file);) {

			Element root = JDomHelper.loadDocument(in, "dynatrace", Version.version_4_2_0_GA, null);

			XPathFactory xpfac = XPathFactory.instance();
			// The path must use lowercase names, since the loaded tree is lowercased.
			XPathExpression<Object> expr = xpfac.compile(xpath + "/" + MEMENTO_TYPE_ID);
			List<Object> found = expr.evaluate(root);

			// only the first logging configuration is used
			Iterator<Object> iterator = found.iterator();
			if (iterator.hasNext()) {
				Element config = (Element) iterator.next();
				Attribute path = config.getAttribute(PROPERTY_LOG_PATH);
				Attribute loglevelFile = config.getAttribute(PROPERTY_LOG_LEVEL_FILE);
				Attribute maxfiles = config.getAttribute(PROPERTY_LOG_MAX_FILES);
				Attribute maxBytes = config.getAttribute(PROPERTY_LOG_MAX_BYTES);
				Attribute loglevelConsole = config.getAttribute(PROPERTY_LOG_LEVEL_CONSOLE);
				Attribute append = config.getAttribute(PROPERTY_LOG_APPEND);
				Attribute html = config.getAttribute(PROPERTY_LOG_OUTPUT_HTML);

				// Only the console and file levels have a fallback; the other attributes are read
				// without one.
				Level currentConsole = loglevelConsole == null ? LogManager.DEFAULT_LEVEL : Level.parse(loglevelConsole.getValue());
				Level currentFile = loglevelFile == null ? LogManager.DEFAULT_LEVEL : Level.parse(loglevelFile.getValue());
				RootLogger.init(new File(path.getValue()), component, html.getBooleanValue(), maxBytes.getIntValue(), maxfiles.getIntValue(),
						append.getBooleanValue(), currentConsole, currentFile);
			}
		}
	}

	/**
	 * Custom logger uses loglevels provided by DebugFlagUtils (for com.dynatrace and com.compuware packages).
	 * Delegates log and publish logrecord to root logger.
	 *
	 */
	private class ContextLogger extends Logger implements PropertyChangeListener {

		private final StringDebugProperty levelConfig;

		/**
		 * Constructor uses defaultLevel only for core loggers, if it is provided (<code>defaultLevel != null</code>).
		 * 
		 * @param name - name of logger which determines if this is core logger or plug-in
		 * @param resourceBundleName
		 * @param parent
		 * @param defaultLevel
		 */
		ContextLogger(String name, String resourceBundleName, Logger parent, Level defaultLevel) {

			super(name, resourceBundleName);

			if (parent != null) {
				this.setParent(parent);
				this.setLevel(parent.getLevel());
			}

			// Only loggers under these two prefixes are tied to debug properties, so plug-ins
			// can't change their level through them.
			if (!name.startsWith("com.dynatrace") && !name.startsWith("com.compuware")) { // Plug-in logger
				this.levelConfig = null; // plug-ins don't have control over loglevel variable
			} else { // Core logger

				Level currentLevel = this.getLevel() != null ? this.getLevel() : Level.INFO;
				// The property default is the requested level, else the inherited level, else
				// INFO; for example, no parent and no request gives "INFO".
				final String propertyName = defaultLevel == null ? currentLevel.getName() : defaultLevel.getName();

				this.levelConfig = DebugFlagUtils.getStringProperty(name + ".level", propertyName);
				// The property's current value wins over the default; an unparsable value keeps
				// the level set so far.
				this.setLevel(getLogLevel(levelConfig.getValue(), super.getLevel())); // override with current configuration
				levelConfig.addChangeListener(this);
			}
		}

		@Override
		public void log(final LogRecord record) {

			// an interrupted thread may fail to publish the record
			if (Thread.currentThread().isInterrupted()) {

				//  Run the logger delivery in another thread, that can't be interrupted. 

				Thread thread = new Thread() {

					@Override
					public void run() {
						// The new thread isn't interrupted. It sees its own thread-local root,
						// normally unset, so it takes the super.log path.
						ContextLogger.this.log(record);
					}
				};

				thread.setDaemon(true);
				thread.start();

			} else {

				Logger logger = rootLogger.get();

				// fall back to the default root logger at the moment of logger creation
				if (logger == null) {
					super.log(record);
					return;
				}

				// super.log applies its own level check; this path needs an explicit one.
				if (!this.isLoggable(record.getLevel())) {
					return;
				}

				// Publishes along the root's parent chain, as Logger does, but this logger's own
				// handlers are not used here.
				while (logger != null) {

					Handler targets[] = logger.getHandlers();

					if (targets != null) {
						for (Handler target : targets) {
							target.publish(record);
						}
					}

					if (!logger.getUseParentHandlers()) {
						break;
					}

					logger = logger.getParent();
				}
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			this.setLevel(getLogLevel(evt.getNewValue().toString(), super.getLevel()));
		}

		private Level getLogLevel(String value, Level defaultLevel) {
			try {
				return Level.parse(value);
			} catch (Exception e) {
				// The warning goes through this same logger.
				log(Level.WARNING, "unable to parse loglevel from: " + value + ", defaulting to " + defaultLevel);
				return defaultLevel;
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("ContextLogger{");
			sb.append("name = ");
			sb.append(super.getName());
			sb.append(", handlers= ");
			sb.append(getHandlers().length);
			sb.append("} ");
			return sb.toString();
		}
	}
}
