package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.File;

public class SSLConfiguration {

	/** default keystore*/
	public static final String DEFAULT_SSL_KEYSTORE = "conf" + File.separator + "keystore.jks";
	/** password for default key*/
	public static final String DEFAULT_SSL_KEYSTORE_PASS = "purepath";
	/** current used keystore  */
	private static String sslKeystore = DEFAULT_SSL_KEYSTORE;
	/** password for key */
	private static String sslKeystorePass = DEFAULT_SSL_KEYSTORE_PASS;
	
	public static String getSslKeystore() {
		return sslKeystore;
	}

	public static void setSslKeystore(String sslKeystore) {
		SSLConfiguration.sslKeystore = sslKeystore;
	}

	public static String getSslKeystorePass() {
		return sslKeystorePass;
	}

	public static void setSslKeystorePass(String sslKeystorePass) {
		SSLConfiguration.sslKeystorePass = sslKeystorePass;
	}
	
	/**
	 * Returns path to the keystore. (1) relative path (2) path below the platform root
	 *
	 * @param platformRoot current root path
	 *
	 * @return path to the keystore or null if there is no keystore
	 */
	public static String getSSLKeystorePath(String platformRoot) {
		
		String sslPath = DEFAULT_SSL_KEYSTORE;
		File file = new File(sslPath);
		if (file.exists()) {
			return sslPath;
		}

		sslPath = platformRoot + File.separator + DEFAULT_SSL_KEYSTORE;
		file = new File(sslPath);
		if (file.exists()) {
			return sslPath;
		}
		return null;
	}



}
