/*
 * Replaces the JDK logging manager so that loggers created on a thread are tied to that thread's
 * context: setRoot and setPluginKey store a root logger and a plugin key in thread-locals, and
 * getLogger uses them when it creates a new logger, parenting it to the root, copying its level
 * and registering it under the key so setPluginLogLevel can change it later. The static methods
 * act only when this class is the installed global LogManager. reset() is ignored once
 * readConfiguration has run, and shutdown() forces it.
 */
package com.dynatrace.diagnostics.util.modern;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogManager extends java.util.logging.LogManager {
	private volatile Boolean readPrimordialConfiguration = false;
	private final ThreadLocal<Logger> rootLogger = new ThreadLocal<>();
	private final ThreadLocal<String> localExtensionId = new ThreadLocal<>();
	/**
	 * One weak entry per plugin key: a later logger created under the same key replaces the
	 * earlier one, and a collected logger makes setPluginLogLevel do nothing. Guarded by its own
	 * monitor.
	 */
	private final Map<String, WeakReference<Logger>> pluginLoggers = new HashMap<String, WeakReference<Logger>>();


	private void setRootLogger(Logger log) {
		rootLogger.set(log);
	}

	public static synchronized void setRoot(Logger logger) {
		java.util.logging.LogManager logManager = java.util.logging.LogManager.getLogManager();
		if (logManager instanceof LogManager) {
			((LogManager) logManager).setRootLogger(logger);
		}
	}

	public static synchronized void setPluginLogLevel(String extensionId, Level level) {
		java.util.logging.LogManager logManager = java.util.logging.LogManager.getLogManager();
		if (logManager instanceof LogManager) {
			((LogManager) logManager).setLogLevel(extensionId, level);
		}
	}

	private void setLogLevel(String extensionId, Level level) {
		synchronized (pluginLoggers) {
			WeakReference<Logger> loggerWeakReference = pluginLoggers.get(extensionId);
			if (loggerWeakReference != null) {
				Logger logger = loggerWeakReference.get();
				if (logger != null) {
					logger.setLevel(level);
				}
			}
		}
	}

	public static synchronized void setPluginKey(String pluginKey) {
		java.util.logging.LogManager logManager = java.util.logging.LogManager.getLogManager();
		if (logManager instanceof LogManager) {
			((LogManager) logManager).setKey(pluginKey);
		}
	}

	public static synchronized void clearPluginKey() {
		java.util.logging.LogManager logManager = java.util.logging.LogManager.getLogManager();
		if (logManager instanceof LogManager) {
			((LogManager) logManager).setKey(null);
		}
	}

	private void setKey(String key) {
		localExtensionId.set(key);
	}


	@Override
	public void reset() throws SecurityException {
		if (!readPrimordialConfiguration) {
			super.reset();
		}

	}

	@Override
	public void readConfiguration() throws IOException, SecurityException {
		super.readConfiguration();
		// once the configuration has been read, reset() is ignored; use shutdown() to force it
		readPrimordialConfiguration = true;
	}

	private void forceReset () {
		super.reset();
	}

	public static void shutdown() {
		java.util.logging.LogManager logManager = java.util.logging.LogManager.getLogManager();
		if (logManager instanceof LogManager) {
			((LogManager) logManager).forceReset();
		}
	}


	@Override
	public Logger getLogger(String name) {
		Logger result = super.getLogger(name);
		synchronized (this) {
			if (result == null) {
				// super.getLogger returns null for unregistered names, so only the first request
				// for a name creates a ContextLogger, using the root and key of the calling thread
				// at that moment.
				result = new ContextLogger(name, null);
				if (rootLogger.get() != null) {
					result.setParent(rootLogger.get());
					result.setLevel(rootLogger.get().getLevel());
				}
				addLogger(result);
				String pluginKey = localExtensionId.get();
				if (pluginKey != null) {
					synchronized (pluginLoggers) {
						pluginLoggers.put(pluginKey, new WeakReference<Logger>(result));
					}
				}

				// Re-read after addLogger so the caller gets whichever logger is actually
				// registered under this name.
				result = super.getLogger(name);
			}
			return result;
		}
	}
	
	private class ContextLogger extends Logger {

		protected ContextLogger(String name, String resourceBundleName) {
			super(name, resourceBundleName);
		}


		@Override
		public void log(final LogRecord record) {
			// The daemon thread is not interrupted and its thread-locals are empty, so the
			// repeated call takes the plain Logger path there.
			if (Thread.currentThread().isInterrupted()) {
				// log from a separate daemon thread when the current thread is interrupted
				Thread t = new Thread() {
					@Override
					public void run() {
						ContextLogger.this.log(record);
					}
				};
				t.setDaemon(true);
				t.start();
				return;

			}

			Logger context = rootLogger.get();
			if (context == null) {
				super.log(record);
				return;
			}
			
			// Only the level is checked here, against this logger's own level, which getLogger
			// copied from the root.
			if (!isLoggable(record.getLevel())) {
				return;
			}
			
			// Publishes to handlers starting at the thread's root logger and walking up its
			// parents, stopping after a logger whose useParentHandlers is false; handlers on this
			// logger itself are not used.
			while(context != null) {
				Handler[] h = context.getHandlers();
				if (h != null) {
					for (int i = 0; i < h.length; i++) {
						h[i].publish(record);
					}
				}
				if(!context.getUseParentHandlers()) break;
				context = context.getParent();
			}
		}
	}

}
