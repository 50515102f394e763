package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.IOException;

/**
 * An update the hook loads from its folder and installs into the OSGi bundle list.
 */
public interface ConfigurableUpdateInfo extends BasicUpdateInfo {

	/**
	 * Reads the bundles in the "plugins" folder of the update.
	 */
	void loadBundles() throws UpdateLoadingException;

	/**
	 * @param originalBundleStringConfig the value of osgi.bundles
	 * @return osgi.bundles with the bundles of this update in place of the installed ones
	 */
	String installBundles(String originalBundleStringConfig);

	void markUpdateLoadingAsFailed();

	boolean hasUpdateLoadingFailed();

	/**
	 * Deletes the folder of the update.
	 */
	void removeFromDisk() throws IOException;
}
