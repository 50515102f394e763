/*
 * Recovers from a failed initialization. It logs the cause together with the restart count, then
 * deactivates the fixpack described by fixpackInfo and marks its installation as failed. Next it
 * activates a fallback version, but only when the location provider finds an existing folder for
 * it, and finally it asks the bootstrap service to restart. rollbackActivation is also called on
 * its own, without a restart.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.osgi.framework.Version;

public class FixpackFallback {
	/**
	 * Read from the system property com.dynatrace.restartCount; it falls back to 0 when the
	 * property is unset or not an integer.
	 */
	private static final int restartCount = Integer.getInteger(
			"com.dynatrace.restartCount", 0);
	BootstrapLogger logger = BootstrapLogger.getLogger();

	private final BasicFixpackInfo fixpackInfo;
	private final FixpackLocationProvider locationProvider;
	private final Throwable cause;

	public FixpackFallback(BasicFixpackInfo fixpackInfo, FixpackLocationProvider fallbackLocation, Throwable cause) {
		this.fixpackInfo = fixpackInfo;
		this.locationProvider = fallbackLocation;
		this.cause = cause;
	}

	/**
	 * Failures while changing the activation files are only logged, so the restart still happens.
	 */
	public void restartWithFallbackFixpack(BootstrapService service) {
		logger.log(Level.SEVERE, String.format(
				"An exception happened during initialization, the dT process will be restarted "
						+ "- the process has been restarted %s times before", restartCount), cause);

		try {
			rollbackActivation();
		} catch (IOException e) {
			logger.log(java.util.logging.Level.WARNING, "Failed to change the activation files", e);
		}
		service.restartNow();
	}

	/**
	 * A null fixpackInfo leaves the activation untouched. The fallback version is read before
	 * deactivateFixpack runs, and IOExceptions propagate to the caller.
	 */
	void rollbackActivation() throws IOException {
		if (fixpackInfo == null) {
			return;
		}
		ActiveFixpackFileAccess fileAccess = new ActiveFixpackFileAccess(fixpackInfo.getDirectory());
		Version fallbackVersion = fileAccess.getFallbackVersion();
		fileAccess.deactivateFixpack();
		fixpackInfo.setInstallationFailed();
		activateFallback(fallbackVersion);
	}

	/**
	 * A null version, or a folder that is missing or not found, only logs a warning and activates
	 * nothing.
	 */
	private void activateFallback(Version version) throws IOException {
		if (version == null) {
			logger.log(Level.WARNING,
					"Could not get a fallback version, the originally installed dT version will be started after the restart");
			return;
		}
		final File folderForFixpack = locationProvider.getFolderForFixpack(version.toString());
		if (folderForFixpack == null || !folderForFixpack.exists()) {
			logger.warning(String
					.format("FixPack '%s' cannot be found (i.e., it has been deleted), originally installed dynaTrace version is used after restart",
							version));
			return;
		}
		// A false result from activateFixpack is not logged.
		boolean activated = ActiveFixpackFileAccess.activateFixpack(folderForFixpack);
		if (activated)
			logger.info(String.format("Successfully activated fallback FixPack '%s'", version));
	}
}
