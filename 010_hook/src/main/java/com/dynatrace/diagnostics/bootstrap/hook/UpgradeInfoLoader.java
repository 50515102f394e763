/*
 * Loads upgrade folders and accepts an upgrade when its major.minor.micro version is higher than
 * the installed one. An equal base version is also accepted when the qualifier is the same or
 * numerically greater.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;

import org.osgi.framework.Version;

class UpgradeInfoLoader extends UpdateInfoLoader<UpgradeInfo> {

	UpgradeInfoLoader(File updatesRepoFolder, Version installedVersion) {
		super(updatesRepoFolder, installedVersion, UpgradeInfo.UPGRADE_FOLDER_PREFIX);
	}

	@Override
	boolean isCompatible(Version upgradeVersion) {
		Version baseUpgrade = toBaseVersion(upgradeVersion);
		Version base = toBaseVersion(getInstalledVersion());
		int compare = baseUpgrade.compareTo(base);
		if (compare < 0) {
			return false;
		}

		if (compare == 0) {
			if (upgradeVersion.getQualifier().equals(getInstalledVersion().getQualifier())) {
				return true;
			}
			try {
				return isGreater(Integer.valueOf(upgradeVersion.getQualifier()), Integer.valueOf(getInstalledVersion().getQualifier()));
			} catch (NumberFormatException e) {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Drops the qualifier, so versions compare only by major, minor and micro.
	 */
	private Version toBaseVersion(Version version) {
		return new Version(version.getMajor(), version.getMinor(), version.getMicro(), "");
	}

	UpgradeInfo createUpgradeInfo(Version version, File updateDir) {
		return new UpgradeInfo(version, updateDir);
	}

	@Override
	UpgradeInfo createUpdateInfo(Version version, File updateDir) {
		return createUpgradeInfo(version, updateDir);
	}

}
