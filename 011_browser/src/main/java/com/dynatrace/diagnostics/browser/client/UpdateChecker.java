package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;

/**
 * Utility class that checks if the installed version of BrowserDiagnostics is current.
 * 
 */
public class UpdateChecker {

	/** Names of XML elements in the version information */
	private static final String DOM_VERSION = "versions";

	private static final String DOM_CURRENTVERSION = "currentVersion";

	/** the URL where the version information is located */
	private String url;
	private static final Logger logger = Logger.getLogger(UpdateChecker.class.getName());
	/** cache the installed version */
	private Version installedVersion;
	/** cache the available version on the server */
	private Version serverVersion;

	public UpdateChecker(String url) {
		this.url = url;
		// read the installed version
		installedVersion = new Version(com.dynatrace.diagnostics.util.compatible.Version.getBrowserDiagnosticsVersion());
		// The build must be set before the next line, because toString includes it in the query.
		// For example, the URL ends with "?version=3.5.0.1234".
		installedVersion.build = com.dynatrace.diagnostics.util.compatible.Version.getBuildNumber();
		// The version is appended as a query string, so the given url must not already contain
		// one.
		this.url += "?version=" + installedVersion;
	}

	/**
	 * Checks if the locally installed version of BrowserDiagnostics is the latest version
	 * 
	 * @return true if the latest version is already installed, false otherwise
	 */
	public boolean isUpToDate() {
		// With the update check disabled, no network request is made and the plugin counts as up
		// to date. An UNKNOWN server version compares as 0, which also counts as up to date.
		if (BrowserDiagnostics.CLIENT.getConfig().isUpdateCheckEnabled()) {
			return getInstalledVersion().compareTo(getAvailableVersion()) >= 0;
		}
		return true;
	}

	/**
	 * Returns the version of the installed BrowserDiagnostics plugin.
	 * 
	 * @return the version of installed BrowserDiagnostics
	 */
	public Version getInstalledVersion() {
		return installedVersion;
	}

	/**
	 * Checks if the running version is a beta version
	 * 
	 * @return wheter it's a beta or not
	 */
	public boolean isBeta() {
		return com.dynatrace.diagnostics.util.compatible.Version.getPatchLevel() != null
				&& com.dynatrace.diagnostics.util.compatible.Version.getPatchLevel().equalsIgnoreCase("beta");
	}

	/**
	 * Returns the version of BrowserDiagnostics that is available in the update website
	 * 
	 * @return the latest version of the BrowserDiagnostics
	 */
	public Version getAvailableVersion() {
		// The result is cached after the first call, including UNKNOWN after a failure, so a
		// failed read is not retried on this instance.
		if (serverVersion == null) {
			try {
				readServerVersion();
			} catch (Exception e) {
				serverVersion = Version.UNKNOWN;
				logger.log(Level.WARNING, "Exception during reading version info from " + url + ": " + e.getMessage());
			}
		}
		return serverVersion;
	}

	private void readServerVersion() throws MalformedURLException, IOException, JDOMException {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = builder.build(new URL(url));
		// This expects root/versions/currentVersion with a text node first. A missing element or a
		// non-text first node throws, and getAvailableVersion turns that into UNKNOWN.
		Text version = (Text) doc.getRootElement().getChild(DOM_VERSION).getChild(DOM_CURRENTVERSION).getContent().get(0);
		serverVersion = new Version(version.getText());
	}
}
