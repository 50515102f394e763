package com.dynatrace.diagnostics.pdk;

/**
 * What the server hands a plug-in: its configured properties and the host it runs for.
 */
public interface PluginEnvironment {

	/** The host a plug-in runs for. */
	interface Host {

		String getAddress();
	}

	/** The value of the configured property of that name, or null when it is not configured. */
	String getConfigString(String key);

	/** The value of the configured password property of that name, or null when it is not configured. */
	String getConfigPassword(String key);

	Host getHost();
}
