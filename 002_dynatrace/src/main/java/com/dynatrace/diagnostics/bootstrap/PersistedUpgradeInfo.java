/*
 * Adapts a persisted BasicUpdateInfo for an upgrade to LocalUpdateInfo, handing version,
 * directory, activity, failure and deletion state to it. The constructor turns the wrapped info's
 * bundles into UpdateBundle objects and loads the agent resources found in the directory's lib
 * subfolder. Upgrades have no fallback version, and asking for one throws.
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

class PersistedUpgradeInfo extends AbstractUpdate implements LocalUpdateInfo {

    private final BasicUpdateInfo info;

    PersistedUpgradeInfo(final BasicUpdateInfo info) {
        super(info.getVersion(), info.isInUse());
        this.info = info;

        for (final BaseBundle bb : info.getUpdateBundles()) {
            addUpdateBundle(UpdateBundle.createFromBaseBundle(bb));
        }

		// Any read, parse or bootstrapping error while loading the lib resources fails
		// construction with an IllegalStateException that names the upgrade version and keeps the
		// cause.
		try {
			setAgentResources(AgentResBundle.getAgentResesFromPath(info.getDirectory().toPath().resolve("lib")));
		} catch (IOException | ParseException | BootstrappingException e) {
			throw new IllegalStateException(
					String.format("Could not initialize upgrade '%s'", info.getVersion()), e);
		}
    }

    @Override
    public Version getVersion() {
        return this.info.getVersion();
    }

    @Override
    public String getId() {
        return getVersion().toString();
    }

    @Override
    public boolean hasInstallationFailed() {
        return this.info.hasInstallationFailed() || this.hasFailedInstallation();
    }

    @Override
    public File getDirectory() {
        return this.info.getDirectory();
    }

    @Override
    public boolean isActive() {
        return this.info.isActive();
    }

    /**
     * Not supported for upgrades.
     */
    Version getFallbackVersion() {
        throw new UnsupportedOperationException();
    }

    boolean hasFailedInstallation() {
        return this.info.hasInstallationFailed();
    }

    /**
     * Only marks the wrapped info for deletion; the directory is left in place here.
     */
    @Override
    public boolean delete() {
        return info.setToBeDeleted();
    }

    @Override
    public boolean shouldBeDeleted() {
        return info.shouldBeDeleted();
    }

	/**
	 * Bundles without targets match every target, so they appear in every result.
	 */
	@Override
	public Collection<UpdateBundle> getUpdateBundlesForTarget(FixpackBundleTarget fixpackBundleTarget) {
		List<UpdateBundle> uBundles = new ArrayList<>();
		for (UpdateBundle ub : getAllUpdateResources()) {
			if (ub.hasTarget(fixpackBundleTarget)) {
				uBundles.add(ub);
			}
		}
		return uBundles;
	}
}
