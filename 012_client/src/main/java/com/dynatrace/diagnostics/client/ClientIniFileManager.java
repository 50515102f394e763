/*
 * Reads the client INI file, which sits one folder above the platform install location, into
 * Properties and works out the configured client mode. Full mode is returned whenever the file
 * can't be read or the mode value is missing or unknown. setClientMode does not change the cached
 * properties, so getClientMode keeps returning the value loaded earlier.
 */
package com.dynatrace.diagnostics.client;

import com.dynatrace.diagnostics.util.modern.IniFileParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

final class ClientIniFileManager extends IniFileParser {
	private static final Logger logger = Logger.getLogger(ClientIniFileManager.class.getName());

	private static final String INSTALL_PATH = Platform.getInstallLocation().getURL().getFile();
	/**
	 * Relative path that is resolved against INSTALL_PATH in load.
	 */
	private static final String INI_FILE = ".." + System.getProperty("file.separator") + "dtclient.ini";
	private Properties properties;

	ClientIniFileManager() {
		super(INSTALL_PATH, INI_FILE);
		try {
			load();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void load() throws IOException {
		// Properties is assigned before the file is opened, so a missing file still leaves an
		// empty, non-null map. getClientMode then skips reloading and falls through to the null
		// case.
		properties = new Properties();
		BufferedReader reader = new BufferedReader(new FileReader(new File(INSTALL_PATH, INI_FILE)));
		try {
			properties.load(reader);
		} finally {
			reader.close();
		}
	}

	void setClientMode(ClientMode mode) {
		setValue("-Dcom.dynatrace.diagnostics.client.mode=", mode.name());
	}

	ClientMode getClientMode() {
		if (properties == null) {
			try {
				load();
			} catch (IOException e) {
				logger.warning("Failed to load client INI file. Using " + ClientMode.full + " client mode.");
				return ClientMode.full;
			}
		}
		// The key keeps its "-D" prefix, because Properties splits each "-D...=value" line at the
		// '='.
		String modeProperty = properties.getProperty("-Dcom.dynatrace.diagnostics.client.mode");
		try {
			// Matching is case-sensitive, so "Full" throws IllegalArgumentException. A missing key
			// gives null, which valueOf rejects with NullPointerException.
			return Enum.valueOf(ClientMode.class, modeProperty);
		} catch (IllegalArgumentException e) {
			logger.warning("Invalid client mode: '" + modeProperty + "'. Using " + ClientMode.full + " mode instead.");
			return ClientMode.full;
		} catch (NullPointerException e) {
			logger.warning("No client mode property found. Using " + ClientMode.full + " mode instead.");
			return ClientMode.full;
		}
	}
}
