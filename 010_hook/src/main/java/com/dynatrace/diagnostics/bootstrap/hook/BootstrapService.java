package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.logging.Level;

import org.eclipse.osgi.framework.internal.core.FrameworkProperties;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The service the hook registers at framework start: it knows the folders of the installation,
 * the fixpacks and upgrades found in them and which of them are in use.
 */
public class BootstrapService {

	private static final BootstrapLogger logger = BootstrapLogger.getLogger();

	static final String LOG_DIR = "log";

	private final File rootDir;
	private final File fixpackDir;
	private final File upgradeDir;
	private final Version originalVersion;
	private final BundleContext bundleContext;
	private final CleanUpFile cleanUpFile;
	private final BootstrapPlatform platform;
	private final FixpackInfoLoader fixpackLoader;
	private final UpgradeInfoLoader upgradeLoader;

	BootstrapService(File rootDir, File fixpackDir, File upgradeDir, Version originalVersion, BundleContext bundleContext, CleanUpFile cleanUpFile,
			BootstrapPlatform platform) {
		this.rootDir = rootDir;
		this.fixpackDir = fixpackDir;
		this.upgradeDir = upgradeDir;
		this.originalVersion = originalVersion;
		this.bundleContext = bundleContext;
		this.cleanUpFile = cleanUpFile;
		this.platform = platform;
		this.fixpackLoader = new FixpackInfoLoader(fixpackDir, originalVersion);
		this.upgradeLoader = new UpgradeInfoLoader(upgradeDir, originalVersion);
	}

	/**
	 * Scans the fixpack and upgrade folders; stale updates marked for deletion are removed.
	 */
	void loadUpdateInfos() {
		upgradeLoader.loadUpdates();
		fixpackLoader.loadUpdates();
	}

	/**
	 * Scans the folders again, keeping the updates in use marked as such.
	 */
	public void reloadUpdates() {
		upgradeLoader.reloadUpdates();
		fixpackLoader.reloadUpdates();
	}

	boolean hasUpgrade() {
		return upgradeLoader.hasActiveUpdate();
	}

	/**
	 * @return the newest compatible upgrade, null if there is none
	 */
	public UpgradeInfo getNewestUpgrade() {
		return upgradeLoader.getNewestUpdate();
	}

	public Collection<UpgradeInfo> getUpgrades() {
		return upgradeLoader.getUpdates();
	}

	/**
	 * @return the upgrade the bundles were loaded from, null if none
	 */
	public UpgradeInfo getUsedUpgrade() {
		return upgradeLoader.findInUse();
	}

	boolean hasActiveFixpack() {
		return fixpackLoader.hasActiveUpdate();
	}

	/**
	 * @return the newest active fixpack, null if there is none
	 */
	public BasicFixpackInfo getActiveFixpack() {
		return fixpackLoader.getNewestUpdate();
	}

	public Collection<BasicFixpackInfo> getFixpacks() {
		return fixpackLoader.getUpdates();
	}

	/**
	 * @return the fixpack the bundles were loaded from, null if none
	 */
	public BasicFixpackInfo getUsedUpdate() {
		return fixpackLoader.findInUse();
	}

	public Version getOriginalVersion() {
		return originalVersion;
	}

	public File getRootDir() {
		return rootDir;
	}

	public File getFixpackDir() {
		return fixpackDir;
	}

	public File getUpgradeDir() {
		return upgradeDir;
	}

	public File getLogDir() {
		return new File(rootDir, LOG_DIR);
	}

	BundleContext getBundleContext() {
		return bundleContext;
	}

	public boolean isCollector() {
		return platform.isCollector();
	}

	public boolean isBackendServer() {
		return platform.isBackendServer();
	}

	/**
	 * Asks for a clean OSGi start on the next launch.
	 */
	public boolean createCleanUpFile() {
		return cleanUpFile.create();
	}

	/**
	 * Keeps a copy ("...bak") of the framework log file (osgi.logfile), so the next start does not
	 * lose it.
	 */
	public void backupCurrentOsgiLog() {
		String logFile = FrameworkProperties.getProperty("osgi.logfile");
		if (logFile == null) {
			return;
		}
		File log = new File(logFile);
		if (!log.isFile()) {
			return;
		}
		try {
			Files.copy(log.toPath(), new File(log.getPath() + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not back up the OSGi log " + log.getAbsolutePath(), e);
		}
	}

	/**
	 * Ends the process so that the launcher starts it again.
	 */
	public void restartNow() {
		platform.restart();
	}
}
