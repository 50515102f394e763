package com.dynatrace.diagnostics.bootstrap;

import java.io.File;
import java.util.Collection;

/**
 * An update installed in a folder of this installation.
 */
public interface LocalUpdateInfo extends UpdateInfo {

	File getDirectory();

	/**
	 * Marks the update to be deleted.
	 */
	boolean delete();

	/**
	 * @return the bundles of the update for the given target (bundles without target are for all)
	 */
	Collection<UpdateBundle> getUpdateBundlesForTarget(FixpackBundleTarget bundleTarget);
}
