/*
 * Stores a fixpack's activation state in a .active Properties file inside the fixpack directory.
 * The file's existence means the fixpack is active, and the file holds the fallback version and
 * the activation timestamp. Each static helper builds a throwaway instance for one call. Reads
 * never throw: a missing or unreadable file or key falls back to a default.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;

import org.osgi.framework.Version;

public final class ActiveFixpackFileAccess {

	private static final String fallbackVersionKey = "fallbackVersion";
	private static final String activationTimestampKey = "activationTimestamp";
	private static final String activeFileName = ".active";
	/**
	 * Sentinel for "no known timestamp"; BasicFixpackInfo then falls back to the file's creation
	 * time.
	 */
	public static final long UNKNOWN_CREATION_TIMESTAMP = Long.MIN_VALUE;
	static final String emptyString = "";
	private static final BootstrapLogger logger = BootstrapLogger.getLogger();

	private final java.io.File activeFile;

	public ActiveFixpackFileAccess(java.io.File directoryOfFixpack) {
		this.activeFile = new java.io.File(directoryOfFixpack, activeFileName);
	}

	/**
	 * Uses the current time, and turns an IOException into a warning and false.
	 */
	public static boolean activateFixpack(java.io.File directoryOfFixpack, String fallbackVersion) {
		try {
			return new ActiveFixpackFileAccess(directoryOfFixpack).activateFixpack(System.currentTimeMillis(), fallbackVersion);
		} catch (IOException e) {
			logger.log(Level.WARNING, String.format("Could not create '%s' file in '%s'",
					activeFileName, directoryOfFixpack.getAbsolutePath()), e);
		}

		return false;
	}
	
	public static boolean activateFixpack(java.io.File directoryOfFixpack) throws IOException {
		return activateFixpack(directoryOfFixpack, null);
	}

	public static boolean isActive(java.io.File directoryOfFixpack) {
		return new ActiveFixpackFileAccess(directoryOfFixpack).fileExists();
	}

	public boolean activateFixpack(long activationTimestamp,
			String fallbackVersion) throws IOException {
		// createNewFile creates the file only if it is absent, so activating an already active
		// fixpack keeps the old timestamp and fallback version and still returns true. A null
		// fallback is stored as an empty string, which getFallbackVersion reads back as null.
		if (activeFile.createNewFile()) {
			Properties properties = new Properties();
			properties.setProperty(fallbackVersionKey, fallbackVersion == null ? emptyString : fallbackVersion);
			properties.setProperty(activationTimestampKey, String.valueOf(activationTimestamp));
			try (OutputStream outputStream = Files.newOutputStream(activeFile.toPath())) {
				properties.store(outputStream, null);
			}
		}
		return activeFile.exists();
	}

	public static boolean deactivateFixpack(File directoryOfFixpack) {
		return new ActiveFixpackFileAccess(directoryOfFixpack).deactivateFixpack();
	}

	public static Version getFallbackVersion(File directoryOfFixpack) {
		return new ActiveFixpackFileAccess(directoryOfFixpack).getFallbackVersion();
	}

	public boolean deactivateFixpack() {
		activeFile.delete();
		// Success is judged by absence afterwards, so deactivating an inactive fixpack also
		// returns true.
		return !activeFile.exists();
	}

	boolean fileExists() {
		return activeFile.exists();
	}

	public long getActivationTimestamp() {
		// A missing file or key yields the default Long.MIN_VALUE as a string that parses back to
		// the sentinel. An unparsable value is logged and also gives the sentinel.
		String timestampString = readProperty(activationTimestampKey,
				UNKNOWN_CREATION_TIMESTAMP);
		try {
			return Long.valueOf(timestampString);
		} catch (NumberFormatException e) {
			logger.log(Level.WARNING, String.format("The value '%s' is not a valid long number", timestampString), e);
		}
		return Long.MIN_VALUE;
	}

	public Version getFallbackVersion() {
		String fallbackVersionString = readProperty(fallbackVersionKey,
				emptyString);
		// Empty or absent means there is no fallback, giving null. A text such as 7.1 parses to
		// 7.1.0, and an invalid one is logged and gives null.
		if (emptyString.equals(fallbackVersionString)) {
			return null;
		} else {
			try {
				return Version.parseVersion(fallbackVersionString);
			} catch (IllegalArgumentException e) {
				logger.log(Level.WARNING, String.format(
						"Version '%s' of '%s' file located in %s is not valid",
						fallbackVersionString, activeFileName,
						activeFile.getAbsolutePath()), e);
			}
		}
		return null;
	}

	/**
	 * Returns the default's toString form when the file is missing, cannot be read, or lacks the
	 * key.
	 */
	private String readProperty(String key, Object defaultValue) {
		if (!activeFile.exists()) {
			return defaultValue.toString();
		}
		Properties properties = new Properties();
		try (InputStream inputStream = Files.newInputStream(activeFile.toPath())) {
			properties.load(inputStream);
			return properties.getProperty(key, defaultValue.toString());
		} catch (IOException e) {
			logger.log(Level.WARNING, String.format("Value for key '%s' stored in '%s' file (location:  %s) is not valid", key,
					activeFileName, activeFile.getAbsolutePath()), e);
		}
		return defaultValue.toString();
	}

	public java.io.File getActiveFile() {
		return activeFile;
	}
}
