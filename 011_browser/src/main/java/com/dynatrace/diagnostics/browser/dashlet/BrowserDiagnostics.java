package com.dynatrace.diagnostics.browser.dashlet;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.HttpProxy;
import com.dynatrace.diagnostics.browser.server.Server;
import com.dynatrace.diagnostics.browser.server.ServerConfiguration;

import java.text.SimpleDateFormat;

/**
 * Browser diagnostics facility.
 */
public class BrowserDiagnostics {
	/**
	 * Formatter.
	 */
	public static final SimpleDateFormat LONG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Log server.
	 */
	public static final Server SERVER = new Server(ServerConfiguration.load());

	/**
	 * Log client.
	 */
	public static final Client CLIENT = new Client(ClientConfiguration.load());

	/**
	 * Static constructor.
	 */
	static {
		// Runs once, on first use of the class, after SERVER and CLIENT have been created.
		HttpProxy.refreshProxyConfiguration();
	}
}
