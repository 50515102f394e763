/*
 * Sets up HTTP proxy handling for the client once, in the static initializer that runs when the
 * class is first used. It copies a proxy already given as JVM system properties into the stored
 * client configuration. It also installs a process-wide `Authenticator` that prompts for proxy
 * credentials. `refreshProxyConfiguration` goes the other way, writing the client configuration
 * back into the four system properties.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class HttpProxy {

	private static final Logger log = Logger.getLogger(HttpProxy.class.getName());

	/* HTTP_PROXYHOST - actual configured proxy host. */
	private static final String SYSPROP_HTTP_PROXYHOST = "http.proxyHost";

	/* HTTPS_PROXYHOST - actual configured proxy host. */
	private static final String SYSPROP_HTTPS_PROXYHOST = "https.proxyHost";

	/* HTTP_PROXYPORT - actual configured proxy port. */
	private static final String SYSPROP_HTTP_PROXYPORT = "http.proxyPort";

	/* HTTPS_PROXYPORT - actual configured proxy port. */
	private static final String SYSPROP_HTTPS_PROXYPORT = "https.proxyPort";

	// reuse proxy settings from the system properties
	static {
		String proxyHost = null;
		String proxyPort = null;

		// HTTPS settings win: if https.proxyHost is set, only https.proxyPort is read. A host
		// without a port then leaves nothing to reuse, even when the HTTP pair is complete.
		proxyHost = System.getProperty(SYSPROP_HTTPS_PROXYHOST);
		if (proxyHost != null) {
			proxyPort = System.getProperty(SYSPROP_HTTPS_PROXYPORT);
		} else {
			proxyHost = System.getProperty(SYSPROP_HTTP_PROXYHOST);
			if (proxyHost != null) {
				proxyPort = System.getProperty(SYSPROP_HTTP_PROXYPORT);
			}
		}

		if ((proxyHost != null) && (proxyPort != null)) {
			log.info(MessageConstants.HTTP_PROXY_REUSING_PROXY_CONFIG);

			try {
				// parse the extracted port value
				int intProxyPort = Integer.parseInt(proxyPort);

				ClientConfiguration config = BrowserDiagnostics.CLIENT.getConfig();
				config.setUseProxy(true);
				config.setProxy(proxyHost);
				config.setProxyPort(intProxyPort);

				BrowserDiagnostics.CLIENT.updateConfig(config);
				config.store();

			} catch (IOException ioe) {
				log.log(Level.WARNING, ioe.getMessage(), ioe);
			} catch (NumberFormatException nfe) {
				log.log(Level.WARNING, nfe.getMessage(), nfe);
			}
		}

		try {
			Authenticator.setDefault(new Authenticator() {

				// Answers are cached per proxy host; the map is synchronized because the default
				// `Authenticator` is shared by every connection in the JVM.
				private Map<String, AuthenticationDialog.AuthData> proxyAuthData = Collections.synchronizedMap(new HashMap<String, AuthenticationDialog.AuthData>());

				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					// Only proxy challenges are answered; server challenges get null, which means
					// no credentials are supplied.
					if (getRequestorType() != RequestorType.PROXY) {
						return null;
					}

					String proxy = getRequestingHost();
					AuthenticationDialog.AuthData authData = proxyAuthData.get(proxy);
					if (authData == null) {
						authData = AuthenticationDialog.showDialog(ClientUtils.getClientShell(),
								MessageConstants.HTTP_PROXY_AUTHENTICATION_REQUIRED,
								TextUtils.merge(MessageConstants.HTTP_PROXY_AUTHENTICATION_ENTER, new Object[] { proxy }));
						// The dialog result is stored even when incomplete, so a later challenge
						// from the same host reuses it without a dialog while it is non-null.
						proxyAuthData.put(proxy, authData);
					}

					if ((authData != null) && authData.isConfirmed() && (authData.getUsername() != null) && (authData.getPassword() != null)) {
						return new PasswordAuthentication(authData.getUsername(), authData.getPassword().toCharArray());
					}
					return null;
				}
			});
		} catch (SecurityException e) {
			// ignore Exception
		}
	}

	private HttpProxy() {
	}

	public static void refreshProxyConfiguration() {
		ClientConfiguration config = BrowserDiagnostics.CLIENT.getConfig();
		if (config.isUseProxy()) {
			setProxy(config.getProxy(), Integer.toString(config.getProxyPort()));
		} else {
			// When the proxy is off, empty strings are written rather than removing the
			// properties.
			setProxy("", "");
		}
	}

	private static void setProxy(String proxyHost, String proxyPort) {
		System.setProperty(SYSPROP_HTTP_PROXYHOST, proxyHost);
		System.setProperty(SYSPROP_HTTP_PROXYPORT, proxyPort);
		System.setProperty(SYSPROP_HTTPS_PROXYHOST, proxyHost);
		System.setProperty(SYSPROP_HTTPS_PROXYPORT, proxyPort);
	}
}
