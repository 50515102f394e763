/*
 * Adds fixpack state on top of AbstractUpdateInfo through two marker files in the fixpack
 * directory. The .active file records activation, timestamp and fallback version, and an error
 * file records a failed installation. Activating writes the .active file first and only then
 * clears the error and .delete markers. Installation failure is read from the error file on disk,
 * not from the in-memory loading flag.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Date;
import java.util.logging.Level;

import org.osgi.framework.Version;

public class BasicFixpackInfo extends AbstractUpdateInfo {

	private static final BootstrapLogger logger = BootstrapLogger.getLogger();

	private static final String updateTypeName = "fixpack";

	public static final String FIXPACK_FOLDER_PREFIX = "update_";

	private final ActiveFixpackFileAccess activeFileAccess;
	private final ErrorFileAccess errorFileAccess;

	public BasicFixpackInfo(Version version, java.io.File directory) {
		super(version, directory, FIXPACK_FOLDER_PREFIX);
		activeFileAccess = new ActiveFixpackFileAccess(directory);
		errorFileAccess = new ErrorFileAccess(directory);
	}

	@Override
	public String getUpdateType() {
		return updateTypeName;
	}
	
	public Date getActivationDate() {
		long activationTimestamp = activeFileAccess.getActivationTimestamp();
		// Prefers the stored timestamp. When it is the sentinel, the .active file's creation time
		// is used instead, and null comes back when there is no .active file.
		return activationTimestamp == ActiveFixpackFileAccess.UNKNOWN_CREATION_TIMESTAMP ?
				readCreationDate(activeFileAccess.getActiveFile()) : new Date(activationTimestamp);
	}

	private Date readCreationDate(java.io.File activeFile) {
		if (!activeFile.exists()) {
			return null;
		}
		Path path = activeFile.toPath();
		try {
			BasicFileAttributeView basicview = Files.getFileAttributeView(path, BasicFileAttributeView.class);
			BasicFileAttributes attributes = basicview.readAttributes();
			if (attributes == null) {
				return null;
			}
			FileTime creationTime = attributes.creationTime();
			return new Date(creationTime.toMillis());
		} catch (IOException | InvalidPathException e) {
			logger.log(Level.WARNING, "Could not determine creation date for " + path.toAbsolutePath(), e);
		}
		return null;
	}

	public boolean activate(long activationTimestamp, String fallbackVersion) {
		try {
			// If the .active file cannot be created, the error and .delete markers stay as they
			// were; the results of their own deletes are not checked.
			if (!activeFileAccess.activateFixpack(activationTimestamp, fallbackVersion)) {
				return false;
			}
			errorFileAccess.deleteErrorFile();
			removeDeleteFile();
			
			return true;
		} catch (IOException e) {
			logger.log(Level.INFO, String.format("An exception happened while activating the fixpack located in '%s'",
					getDirectory().getAbsolutePath()), e);
		}

		return false;
	}

	@Override
	public boolean isActive() {
		return activeFileAccess.fileExists();
	}

	public boolean deactivate() {
		return activeFileAccess.deactivateFixpack();
	}

	public Version getFallbackVersion() {
		return activeFileAccess.getFallbackVersion();
	}

	public void setInstallationFailed() {
		setInstallationFailed(null);
	}

	/**
	 * Marks the installation as failed, keeping the time and the cause.
	 */
	public void setInstallationFailed(Throwable cause) {
		// A failure to write the marker is only logged, so hasInstallationFailed keeps returning
		// false.
		try {
			errorFileAccess.createErrorFile(cause);
		} catch (IOException e) {
			logger.log(Level.WARNING, String.format("Could not mark the installation of fixpack '%s' as failed",
					getId()), e);
		}
	}
	
	public ErrorFileAccess.InitializationFailure getInitializationFailure() {
		return errorFileAccess.getInitializationFailure();
	}

	@Override
	public boolean hasInstallationFailed() {
		// Checks the disk on each call, so it reflects error files left by earlier runs.
		return errorFileAccess.errorFileExists();
	}

}
