package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * The ".error" file in the folder of a fixpack marks a fixpack whose installation failed. It holds
 * the time and the message of the failure.
 */
public final class ErrorFileAccess {

	private static final String errorFileName = ".error";
	private static final String timestampKey = "timestamp";
	private static final String messageKey = "message";

	/**
	 * A failed initialization of a fixpack, as stored in its error file.
	 */
	public static final class InitializationFailure {
		public final long timestamp;
		public final String message;

		InitializationFailure(long timestamp, String message) {
			this.timestamp = timestamp;
			this.message = message;
		}

		public boolean hasHappenedWithinLastWeek() {
			return System.currentTimeMillis() - timestamp <= TimeUnit.DAYS.toMillis(7);
		}
	}

	private final File errorFile;

	public ErrorFileAccess(File directoryOfFixpack) {
		this.errorFile = new File(directoryOfFixpack, errorFileName);
	}

	public void createErrorFile() throws IOException {
		createErrorFile(null);
	}

	/**
	 * Writes the error file with the current time and the message of the cause.
	 */
	public void createErrorFile(Throwable cause) throws IOException {
		Properties properties = new Properties();
		properties.setProperty(timestampKey, String.valueOf(System.currentTimeMillis()));
		properties.setProperty(messageKey, cause == null ? "" : String.valueOf(cause));
		try (OutputStream out = Files.newOutputStream(errorFile.toPath())) {
			properties.store(out, null);
		}
	}

	public boolean deleteErrorFile() {
		errorFile.delete();
		return !errorFile.exists();
	}

	public boolean errorFileExists() {
		return errorFile.exists();
	}

	/**
	 * @return the stored failure, null if there is no error file or it cannot be read
	 */
	public InitializationFailure getInitializationFailure() {
		if (!errorFile.exists()) {
			return null;
		}
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(errorFile.toPath())) {
			properties.load(in);
			long timestamp = Long.parseLong(properties.getProperty(timestampKey, String.valueOf(errorFile.lastModified())));
			return new InitializationFailure(timestamp, properties.getProperty(messageKey, ""));
		} catch (IOException | NumberFormatException e) {
			BootstrapLogger.getLogger().log(Level.WARNING, "Could not read " + errorFile.getAbsolutePath(), e);
			return null;
		}
	}
}
