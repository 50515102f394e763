/*
 * Wraps a persisted BasicUpdateInfo as a local upgrade. The constructor converts the stored
 * bundles into UpdateBundles and loads agent resources from the "lib" subdirectory of the upgrade
 * directory. Any failure there ends construction with an IllegalStateException. Version,
 * directory, activity and deletion state are read from or written to the wrapped info.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BaseBundle;
import com.dynatrace.diagnostics.bootstrap.hook.BasicUpdateInfo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.framework.Version;

/**
 * Implementation for known upgrades.
 */
class PersistedUpgradeInfo extends AbstractUpdate implements LocalUpdateInfo {

	private final BasicUpdateInfo updateInfo;

	/**
	 * Creates an upgrade from its persisted status information
	 * @param updateInfo - the status information
	 */
	PersistedUpgradeInfo(final BasicUpdateInfo updateInfo) {
		super(updateInfo.getVersion(), updateInfo.isInUse());

		this.updateInfo = updateInfo;

		for (final BaseBundle updateBundle : updateInfo.getUpdateBundles()) {
			addUpdateBundle(UpdateBundle.createFromBaseBundle(updateBundle));
		}

		try {
			// IOException, ParseException and BootstrappingException are wrapped in an
			// IllegalStateException naming the version, so no partly initialised upgrade is
			// created.
			setAgentResources(AgentResBundle.getAgentResesFromPath(updateInfo.getDirectory().toPath().resolve("lib")));
		} catch (IOException | ParseException | BootstrappingException e) {
			throw new IllegalStateException(String.format("Could not initialize upgrade '%s'", updateInfo.getVersion()), e);
		}
	}

	@Override
	public Version getVersion() {
		return this.updateInfo.getVersion();
	}

	@Override
	public String getId() {
		return getVersion().toString();
	}

	@Override
	public boolean hasInstallationFailed() {
		return updateInfo.hasInstallationFailed() || this.isInstallationFailed();
	}

	@Override
	public File getDirectory() {
		return updateInfo.getDirectory();
	}

	@Override
	public boolean isActive() {
		return this.updateInfo.isActive();
	}

	Version getFallbackVersion() {
		// Upgrades have no fallback version; any caller reaching this gets an
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	/**
	 * Reads the same failure flag of the wrapped info that hasInstallationFailed() uses.
	 */
	boolean isInstallationFailed() {
		return this.updateInfo.hasInstallationFailed();
	}

	@Override
	public boolean delete() {
		// Only marks the wrapped info as to be deleted; the return value is whatever
		// setToBeDeleted reports.
		return this.updateInfo.setToBeDeleted();
	}

	@Override
	public boolean shouldBeDeleted() {
		return this.updateInfo.shouldBeDeleted();
	}

	@Override
	public Collection<UpdateBundle> getUpdateBundlesForTarget(FixpackBundleTarget bundleTarget) {
		// Bundles without any target count as matching every target through hasTarget.
		List<UpdateBundle> updateBundles = new ArrayList<>();
		for (UpdateBundle bundle : getAllUpdateResources()) {
			if (bundle.hasTarget(bundleTarget)) {
				updateBundles.add(bundle);
			}
		}
		return updateBundles;
	}
}
