/*
 * Reads the client's connection settings (server, user, codebase, tunnel, proxy and proxy
 * credentials) from JVM system properties into static fields and exposes them through instance
 * getters. The static initializer calls reset once when the class loads, and setJnlpProperties
 * writes new system properties and then calls reset again, so the getters pick up the changed
 * values. Because the fields are static, every instance shares one set of values, and a reset
 * changes what all instances report. Ports that are absent or unparsable become -1, and booleans
 * are true only for the exact text "true".
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances of this class store the system properties containing client-side information about itself and the server it is connecting to.
 */
public class HostServerPropertySet {

	public static final String JNLP_PROPERTIES_CARRIER_ARGUMENT = "-dtjnlpproperties";
	public static final String JNLP_IDLE_ARGUMENT = "-dtjnlpidle";

	// default property names
	public final static String PROPERTY_DEFAULT_USER_ID = "com.dynatrace.client.webstart.username";
	public final static String PROPERTY_CODEBASE_LINK = "com.dynatrace.client.webstart.codebase";
	public final static String PROPERTY_DEFAULT_SERVER_NAME = "com.dynatrace.client.webstart.server.name";
	public final static String PROPERTY_DEFAULT_SERVER_ADDRESS = "com.dynatrace.client.webstart.server.address";
	public final static String PROPERTY_DEFAULT_SERVER_PORT_PLAIN = "com.dynatrace.client.webstart.server.port.plain";
	public final static String PROPERTY_DEFAULT_SERVER_PORT_SSL = "com.dynatrace.client.webstart.server.port.ssl";
	public final static String PROPERTY_DEFAULT_TUNNEL_ENABLED = "com.dynatrace.client.webstart.tunnel.enabled";
	public final static String PROPERTY_DEFAULT_TUNNEL_ADDRESS = "com.dynatrace.client.webstart.tunnel.address";
	public final static String PROPERTY_DEFAULT_TUNNEL_PORT = "com.dynatrace.client.webstart.tunnel.port";
	public final static String PROPERTY_DEFAULT_TUNNEL_USE_SSL = "com.dynatrace.client.webstart.tunnel.usessl";
	public final static String PROPERTY_DEFAULT_PROXY_AUTODETECT = "com.dynatrace.client.webstart.proxy.autodetect";
	public final static String PROPERTY_DEFAULT_PROXY_ENABLED = "com.dynatrace.client.webstart.proxy.enabled";
	public final static String PROPERTY_DEFAULT_PROXY_ADDRESS = "com.dynatrace.client.webstart.proxy.address";
	public final static String PROPERTY_DEFAULT_PROXY_PORT = "com.dynatrace.client.webstart.proxy.port";
	public final static String PROPERTY_DEFAULT_PROXY_AUTH_ENABLED = "com.dynatrace.client.webstart.proxy.auth.enabled";
	public final static String PROPERTY_DEFAULT_PROXY_AUTH_USERNAME = "com.dynatrace.client.webstart.proxy.auth.username";
	public final static String PROPERTY_DEFAULT_PROXY_AUTH_PASSWORD = "com.dynatrace.client.webstart.proxy.auth.password";

	private static final Logger logger = Logger.getLogger(HostServerPropertySet.class.getName());
	/**
	 * Shared by every reset call; used only to turn the stored proxy password property into the
	 * value returned by getProxyAuthPassword.
	 */
	private static DesEncrypter DES_ENCRYPTER = DesEncrypter.getInstance();

	/**
	 * Each field below is overwritten as a whole on every reset, not merged with earlier values.
	 */
	private static String serverAddress;
	private static int serverPlainPort;
	private static int serverSslPort;
	private static String userName;
	private static String codeBaseUrl;
	private static String serverName;

	private static boolean isProxyAutoDetectionEnabled;

	private static boolean isTunnelEnabled;
	private static String tunnelAddress;
	private static int tunnelPort;
	private static boolean tunnelUseSSL;

	private static boolean isProxyEnabled;
	private static String proxyAddress;
	private static int proxyPort;

	private static boolean isProxyAuthEnabled;
	private static String proxyAuthUsername;
	private static String proxyAuthPassword;

	static {
		// Fills the fields at class load, so getters return property values even if reset is never
		// called explicitly.
		reset();
	}

	/**
	 * Re-reads every property and replaces all fields; call again after system properties change
	 * to see the new values.
	 */
	public static void reset() {
		// get mandatory server address property
		serverAddress = getStringProperty(PROPERTY_DEFAULT_SERVER_ADDRESS);
		// get (optional) server port properties
		serverPlainPort = getPortProperty(PROPERTY_DEFAULT_SERVER_PORT_PLAIN);
		serverSslPort = getPortProperty(PROPERTY_DEFAULT_SERVER_PORT_SSL);

		// get additional (optional) properties
		userName = getStringProperty(PROPERTY_DEFAULT_USER_ID);
		codeBaseUrl = getStringProperty(PROPERTY_CODEBASE_LINK);
		serverName = getStringProperty(PROPERTY_DEFAULT_SERVER_NAME);

		isProxyAutoDetectionEnabled = getBooleanProperty(PROPERTY_DEFAULT_PROXY_AUTODETECT, false);

		isTunnelEnabled = getBooleanProperty(PROPERTY_DEFAULT_TUNNEL_ENABLED, false);
		tunnelAddress = getStringProperty(PROPERTY_DEFAULT_TUNNEL_ADDRESS);
		tunnelPort = getPortProperty(PROPERTY_DEFAULT_TUNNEL_PORT);
		tunnelUseSSL = getBooleanProperty(PROPERTY_DEFAULT_TUNNEL_USE_SSL, false);

		isProxyEnabled = getBooleanProperty(PROPERTY_DEFAULT_PROXY_ENABLED, false);
		proxyAddress = getStringProperty(PROPERTY_DEFAULT_PROXY_ADDRESS);
		proxyPort = getPortProperty(PROPERTY_DEFAULT_PROXY_PORT);

		isProxyAuthEnabled = getBooleanProperty(PROPERTY_DEFAULT_PROXY_AUTH_ENABLED, false);
		proxyAuthUsername = getStringProperty(PROPERTY_DEFAULT_PROXY_AUTH_USERNAME);
		proxyAuthPassword = getStringProperty(PROPERTY_DEFAULT_PROXY_AUTH_PASSWORD);
		// The field first holds the raw property text and is then replaced by the decrypter's
		// result, so the getter never returns the raw text.
		proxyAuthPassword = DES_ENCRYPTER.decrypt(proxyAuthPassword);
	}

	/**
	 * Requires a non-empty address and at least one port above zero; for example an address with
	 * SSL port -1 and plain port 8020 yields true.
	 */
	public boolean areMandatoryPropertiesAvailable() {
		if (!isAddressValid(serverAddress)) {
			return false;
		}
		return isPortValid(serverSslPort) || isPortValid(serverPlainPort);
	}

	private static String getStringProperty(String property) {
		String value = null;
		try {
			// System.getProperty can throw, for example a SecurityException when access is denied;
			// the exception is logged and null is returned, so callers fall back to their
			// defaults.
			value = System.getProperty((property));
		} catch (Exception e) {
			logger.warning("Unable to read property " + property);
		}
		return value;
	}

	private static int getPortProperty(String property) {
		// -1 marks a missing port; isPortValid rejects it because it is not above zero.
		return getIntProperty(property, -1);
	}

	private static int getIntProperty(String property, int defaultValue) {
		String value = getStringProperty(property);
		if (value == null) {
			return defaultValue;
		}

		try {
			// "8021" gives 8021, while "abc", "" or " 8021" with a leading space throw
			// NumberFormatException and give the default.
			return Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}

	private static boolean getBooleanProperty(String property, boolean defaultValue) {
		String stringProperty = getStringProperty(property);
		if (stringProperty == null) {
			return defaultValue;
		}
		// The comparison is case-sensitive: "TRUE" or "yes" give false, not the default, because
		// any non-null text other than "true" yields false.
		return Boolean.TRUE.toString().equals(stringProperty);
	}

	// server property methods

	public String getServerAddress() {
		return serverAddress;
	}

	public boolean isServerNameAvailable() {
		// Only null counts as missing; an empty server name still reports as available.
		return serverName != null; 
	}

	public int getServerPlainPort() {
		return serverPlainPort;
	}

	public int getServerSslPort() {
		return serverSslPort;
	}

	public boolean isSslPortAvailable() {
		return isPortValid(serverSslPort);
	}

	/**
	 * SSL is preferred: SSL 8021 and plain 8020 give 8021; with SSL -1 the plain port is returned
	 * even if it is also -1.
	 */
	public int getServerPort() {
		if (isSslPortAvailable()) {
			return serverSslPort;
		}
		return serverPlainPort;
	}

	public String getServerName() {
		return serverName;
	}

	public String getUserName() {
		return userName;
	}
	
	public String getCodeBaseUrl() {
		return codeBaseUrl;
	}

	// proxy detection property methods

	public boolean isProxyAutoDetectionEnabled() {
		return isProxyAutoDetectionEnabled;
	}

	// tunnel property methods

	public boolean isTunnelEnabled() {
		return isTunnelEnabled;
	}
	
	public boolean isTunnelUseSSL() {
		return tunnelUseSSL;
	}
	
	public String getTunnelAddress() {
		return tunnelAddress;
	}

	public int getTunnelPort() {
		return tunnelPort;
	}

	// proxy property methods

	public boolean isProxyEnabled() {
		return isProxyEnabled;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public String getProxyAddress() {
		return proxyAddress;
	}

	/**
	 * @return <code>true</code> if proxy address and port are valid non-<code>null</code> values, <code>false</code>
	 *         otherwise.
	 */
	public boolean isProxyAvailable() {
		// Both parts must pass; a valid address with port -1 gives false.
		return isAddressValid(proxyAddress) && isPortValid(proxyPort);
	}

	public boolean isProxyPortAvailable() {
		return isPortValid(proxyPort);
	}

	public boolean isProxyAuthEnabled() {
		return isProxyAuthEnabled;
	}

	public String getProxyAuthUsername() {
		return proxyAuthUsername;
	}

	public String getProxyAuthPassword() {
		return proxyAuthPassword;
	}

	private static boolean isAddressValid(String address) {
		// Whitespace-only text counts as a valid address, since only null and zero length are
		// rejected.
		return address != null && !address.isEmpty();
	}
	
	private static boolean isPortValid(int port) {
		// No upper bound is checked, so 70000 passes.
		return port > 0;
	}

	/**
	 * For each entry only the first list element is used as the value; the key is stripped of
	 * surrounding whitespace and becomes null if blank.
	 */
	public static void setJnlpProperties(Map<String, List<String>> jnlpPropertiesMap) {
		for (Map.Entry<String, List<String>> jnlpProperty : jnlpPropertiesMap.entrySet()) {
			String propertyName = StringUtils.stripToNull(jnlpProperty.getKey());
			List<String> propertyValues = jnlpProperty.getValue();
			String propertyValue = (propertyValues != null) && !propertyValues.isEmpty() ? propertyValues.get(0) : null;
			// Entries with a blank key, or a null or empty value list, are skipped without
			// logging.
			if ((propertyName != null) && (propertyValue != null)) {
				try {
					// A failure is caught per entry, so the remaining entries are still set and
					// reset still runs afterwards.
					System.setProperty(propertyName, propertyValue);
				} catch (Exception e) {
					// the value is not logged, it may hold a password
					logger.warning("Unable to set property " + propertyName);
				}
			}
		}

		// reset properties for changed values to be evaluated
		reset();
	}

}
