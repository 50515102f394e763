/*
 * Holds the process-wide server and client, each built from its loaded configuration when the
 * class is first used. Static fields initialize in textual order, so SERVER exists before the
 * static block runs. The block refreshes proxy settings and lets the session manager upload a
 * session's beacons through the auto-analysis view. It also gives the server a hook that closes
 * the application client.
 */
package com.dynatrace.diagnostics.browser.dashlet;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.HttpProxy;
import com.dynatrace.diagnostics.browser.client.views.autoanalysis.AutoAnalysisView;
import com.dynatrace.diagnostics.browser.server.Server;
import com.dynatrace.diagnostics.browser.server.ServerConfiguration;
import com.dynatrace.diagnostics.browser.server.model.SessionDescription;
import com.dynatrace.diagnostics.browser.server.model.SessionManager;
import com.dynatrace.diagnostics.browser.util.Function.Procedure1;

import java.text.SimpleDateFormat;
import java.util.logging.Logger;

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
		HttpProxy.refreshProxyConfiguration();
		// Each upload request passes the session description to AutoAnalysisView.
		SessionManager.setBeaconUploader(new Procedure1<SessionDescription>() {
			@Override
			public void run(SessionDescription session) {
				AutoAnalysisView.uploadSessionBeacons(session);
			}
		});
		SERVER.setCloseClient(new Runnable() {
			@Override
			public void run() {
				// The hook hands its work to the display thread, where the warning is logged and
				// the client is closed.
				com.dynatrace.diagnostics.client.Client.runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						Logger.getLogger(Server.class.getName()).warning("dynaTrace Client closed via automation interface");
						com.dynatrace.diagnostics.client.Client.close();
					}
				}, false);
			}
		});
	}
}
