package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.discovery.BundleDesc;

/**
 * Allows access to the bundle provider based on a target version
 * 
 */
public interface VersionedUpdateBundleProvider {

	/**
	 * Provides access to all the update bundles for a specific version
	 * @param version
	 * 				A Version object representation
	 * @return An iterable of bundles for the requested version
	 */
	Iterable<BundleDesc> getAllBundlesForVersion(VersionAdapter version);

}
