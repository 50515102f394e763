package com.dynatrace.diagnostics.sdk.plugins.logging;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * The one handler of the plugin root logger: it passes each record to the console handler and to
 * the handler of the plugin whose key is set, so every plugin writes its own log file.
 */
public class DelegationHandler extends Handler {

	private static final String CONSOLE = "console";

	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
	private final int maxBytes;
	private final int maxFiles;
	private final Level consoleLevel;
	private volatile String key;
	private String logFilePath;

	public DelegationHandler(int maxBytes, int maxFiles, Level consoleLevel) {
		this.maxBytes = maxBytes;
		this.maxFiles = maxFiles;
		this.consoleLevel = consoleLevel;
	}

	public synchronized boolean isAlreadyAdded(String handlerKey) {
		return handlers.containsKey(handlerKey);
	}

	public synchronized void addHandler(String handlerKey, Handler handler) {
		handlers.put(handlerKey, handler);
	}

	/**
	 * @return the handler added under the key, or null
	 */
	public synchronized Handler getDelegate(String handlerKey) {
		return handlers.get(handlerKey);
	}

	/**
	 * Routes the following records to the handler added under this key.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public String getLogFilePath() {
		return logFilePath;
	}

	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}

	public int getMaxBytes() {
		return maxBytes;
	}

	public int getMaxFiles() {
		return maxFiles;
	}

	public Level getConsoleLevel() {
		return consoleLevel;
	}

	@Override
	public void publish(LogRecord record) {
		Handler console;
		Handler target;
		synchronized (this) {
			console = handlers.get(CONSOLE);
			target = key == null ? null : handlers.get(key);
		}
		if (console != null) {
			console.publish(record);
		}
		if (target != null && target != console) {
			target.publish(record);
		}
	}

	@Override
	public synchronized void flush() {
		for (Handler handler : handlers.values()) {
			handler.flush();
		}
	}

	@Override
	public synchronized void close() {
		for (Handler handler : handlers.values()) {
			handler.close();
		}
		handlers.clear();
	}
}
