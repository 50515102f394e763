/*
 * Loads fixpack folders named "update_<version>" and accepts only those with the installed major
 * and minor version that are newer than the installed version. When the newest active fixpack
 * failed to load, the activation is rolled back through FixpackFallback. The scanned fixpacks
 * serve as the source for the fallback folder, and no restart is made.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.osgi.framework.Version;

class FixpackInfoLoader extends UpdateInfoLoader<BasicFixpackInfo> {

	FixpackInfoLoader(File fixpackRepoFolder, Version installedVersion) {
		super(fixpackRepoFolder, installedVersion, "update_");
	}

	@Override
	boolean isCompatible(Version fixpackVersion) {
		return isFixpackNewer(fixpackVersion, getInstalledVersion());
	}

	static boolean isFixpackNewer(Version fixpackVersion, Version installedVersion) {
		if (fixpackVersion.getMajor() != installedVersion.getMajor()
				|| fixpackVersion.getMinor() != installedVersion.getMinor())
			return false;

		return isGreater(fixpackVersion.getMicro(), installedVersion.getMicro())
				|| (fixpackVersion.getMicro() == installedVersion.getMicro()
						&& isQualifierGreater(fixpackVersion.getQualifier(),
								installedVersion.getQualifier()));
	}

	/**
	 * Qualifiers are compared as integers when both parse, otherwise as strings. For example, 9 is
	 * less than 10 numerically, but "9" is greater than "10" as text.
	 */
	private static boolean isQualifierGreater(String fixpackQualifier, String installedQualifier) {
		try {
			return isGreater(Integer.valueOf(fixpackQualifier), Integer.valueOf(installedQualifier));
		} catch (NumberFormatException e) {
			return fixpackQualifier.compareTo(installedQualifier) > 0;
		}
	}

	BasicFixpackInfo createFixpackInfo(Version version, File updateDir) {
		return new BasicFixpackInfo(version, updateDir);
	}

	/**
	 * Builds a fallback whose provider maps a version string to the directory of the scanned
	 * fixpack whose id equals it, or to null. It has no cause and is used only for
	 * rollbackActivation. An IOException becomes an IllegalStateException.
	 */
	void resetActiveFixpack(final File file, final boolean deleteStale,
			BasicFixpackInfo newestFixpack, final Collection<BasicFixpackInfo> updates) {
		FixpackFallback fallback = new FixpackFallback(newestFixpack, new FixpackLocationProvider() {
			@Override
			public File getFolderForFixpack(String versionStr) {
				for (BasicFixpackInfo fixpackInfo : updates) {
					if (fixpackInfo.getId().equals(versionStr)) {
						return fixpackInfo.getDirectory();
					}
				}
				return null;
			}
		}, null);
		try {
			fallback.rollbackActivation();
		} catch (IOException e) {
			throw new IllegalStateException("Could not reset the active fixpack", e);
		}

	}

	@Override
	BasicFixpackInfo createUpdateInfo(Version version, File updateDir) {
		return createFixpackInfo(version, updateDir);
	}

	@Override
	void onLoadingFailed(File fixpackRepoFolder, boolean deleteStale, BasicFixpackInfo updateInfo,
			Collection<BasicFixpackInfo> updates) {
		resetActiveFixpack(fixpackRepoFolder, deleteStale, updateInfo, updates);
	}

}
