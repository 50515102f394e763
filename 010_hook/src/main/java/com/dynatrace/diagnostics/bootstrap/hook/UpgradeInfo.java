/*
 * Describes an upgrade folder named "upgrade_<version>". It reports the type "upgrade", always
 * counts as active, and finds the path of its bootstrap hook bundle file.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;

import org.osgi.framework.Version;

public class UpgradeInfo extends AbstractUpdateInfo {

	public static final String UPGRADE_NAME = "upgrade";
	public static final String UPGRADE_FOLDER_PREFIX = UPGRADE_NAME + "_";

	public UpgradeInfo(Version upgradeVersion, File upgradeDir) {
		super(upgradeVersion, upgradeDir, UPGRADE_FOLDER_PREFIX);
	}

	/**
	 * Returns the absolute path of the first bundle named
	 * com.dynatrace.diagnostics.bootstrap.hook, and throws IllegalStateException when the upgrade
	 * has none.
	 */
	String getHookBundlePath() {
		for (BaseBundle bundle : getUpdateBundles()) {
			if ("com.dynatrace.diagnostics.bootstrap.hook".equals(bundle.getSymbolicName())) {
				return bundle.getBundleFile().getAbsolutePath();
			}
		}
		throw new IllegalStateException(String.format(
				"The updgrade '%s' does not contain a '%s' bundle", getDirectory().getAbsolutePath(), "com.dynatrace.diagnostics.bootstrap.hook"));
	}

    /**
     * Upgrades are always active.
     *
     * @deprecated
     */
	@Override
    @Deprecated
	public boolean isActive() {
		// Because every upgrade is active, findActive returns the first upgrade in sort order.
		return true;
	}

	@Override
	public String getUpdateType() {
		return UPGRADE_NAME;
	}

}
