/*
 * Applies discovered updates while the framework starts. The service first loads update infos.
 * Then the newest upgrade, if any, and the active fixpack, if any, each rewrite the osgi.bundles
 * framework property and are marked in use. The upgrade goes first, so the fixpack's bundles are
 * merged into a string that already holds the upgrade's.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Objects;

import org.eclipse.osgi.framework.internal.core.FrameworkProperties;

class BootstrapBundleLoader {
	private static final BootstrapLogger logger = BootstrapLogger.getLogger();

	private static final String referencePrefix = "reference:file:/";

	private final BootstrapService service;
	
	BootstrapBundleLoader(BootstrapService bootstrapService) {
		service = Objects.requireNonNull(bootstrapService);
	}

	void loadUpdates() {
		service.loadUpdateInfos();
		if (service.hasUpgrade()) {
			applyUpgrade(service.getNewestUpgrade());
		}
		
		if (service.hasActiveFixpack()) {
			activateUpdate(service.getActiveFixpack());
		} else {
			logger.debug("No active fixpack found");
		}
	}

	private void applyUpgrade(UpgradeInfo upgrade) {
		// The ini file is rewritten only for an upgrade whose version differs from the installed
		// one, and restartNow is called only when that rewrite saved changes.
		if (!isOriginalVersion(upgrade) && 
				rewriteIniFile(upgrade)) {
			restartService(service);
		}
		
		setOsgiBundles(upgrade);
		upgrade.setIsInUse();
	}

	private boolean isOriginalVersion(UpgradeInfo upgrade) {
		return service.getOriginalVersion().equals(upgrade.getVersion());
	}

	
	private boolean rewriteIniFile(UpgradeInfo upgrade) {
		Path iniPath = Paths.get(Objects.requireNonNull(BootstrapHook.serverIniPath, "The location of the dT .ini file is unknown"));
		FrameworkExtensionIniRewriter iniRewriter = new FrameworkExtensionIniRewriter(iniPath);
		
		// For example, a hook path C:/app/hook.jar becomes reference:file:/C:/app/hook.jar.
		iniRewriter.addExtension(referencePrefix + upgrade.getHookBundlePath());
		
		String newBrandingLocation = findBrandingPath(upgrade.getUpdateBundles());
		if (newBrandingLocation != null) {
			iniRewriter.setSplashBranding(newBrandingLocation);
		}
		
		// After a restart the entries are already present, so isModified is false and no further
		// restart is triggered.
		if (iniRewriter.isModified()) {
			try {
				iniRewriter.save();
				return true;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		
		return false;
	}
	
	private void restartService(BootstrapService service) {
		logger.info("Restarting dT component because a new upgrade was found");
		service.restartNow();
	}

	private void activateUpdate(ConfigurableUpdateInfo update) {
		setOsgiBundles(update);
		update.setIsInUse();
	}

	private void setOsgiBundles(ConfigurableUpdateInfo updateConfiguration) {
		String currentOsgiBundles = FrameworkProperties
				.getProperty("osgi.bundles");
		String enhancedOsgiBundles = updateConfiguration
				.installBundles(currentOsgiBundles);
		FrameworkProperties.setProperty("osgi.bundles",
				enhancedOsgiBundles);
	}
	
	/**
	 * The first bundle with the branding symbolic name wins; null leaves the splash branding
	 * unchanged.
	 */
	private static String findBrandingPath(Collection<BaseBundle> updateBundles) {
		for (BaseBundle bundle : updateBundles) {
			if (bundle.getSymbolicName().equals(BootstrapHook.CLIENT_BRANDIND_SYMBOLIC_NAME)) {
				return BundleStartCustomizer.toBundleLocation(bundle.getBundleFile());
			}
		}
		return null;
	}
}
