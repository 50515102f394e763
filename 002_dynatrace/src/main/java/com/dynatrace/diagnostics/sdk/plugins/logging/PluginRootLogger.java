package com.dynatrace.diagnostics.sdk.plugins.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The root logger of the plugins: it writes only through its {@link DelegationHandler}.
 */
public final class PluginRootLogger {

	private static final Logger instance = Logger.getAnonymousLogger();

	static {
		instance.setUseParentHandlers(false);
	}

	private PluginRootLogger() {
	}

	/**
	 * Creates the delegation handler of the plugin logs and makes it the root logger's handler.
	 */
	public static DelegationHandler init(int maxBytes, int maxFiles, Level consoleLevel) {
		DelegationHandler delegation = new DelegationHandler(maxBytes, maxFiles, consoleLevel);
		update(delegation);
		return delegation;
	}

	/**
	 * Makes the delegation handler the only handler of the root logger.
	 */
	public static synchronized void update(DelegationHandler delegation) {
		for (Handler handler : instance.getHandlers()) {
			if (handler != delegation) {
				instance.removeHandler(handler);
			}
		}
		if (instance.getHandlers().length == 0) {
			instance.addHandler(delegation);
		}
	}

	public static Logger getLoggerInstance() {
		return instance;
	}
}
