package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.autoupdate.ClientServerSyncCache;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;

/**
 * Provides Client update bundles for a target version {@link VersionAdapter}
 *
 */
public class VersionedClientUpdateBundleProvider implements VersionedUpdateBundleProvider {

	/**
	 * Client target platform to use while updating
	 */
	private final ClientPlatform platform;
	
	/**
	 * Cache to provide Client to Server compatibility information
	 */
	private final ClientServerSyncCache syncCache;

	/**
	 * Constructs a new updater provider
	 * 
	 * @param platform
	 * 				A description of the target platform the Client is used on 
	 * @param syncCache
	 * 				A cache to allow updates for the Client based on the Server version
	 */
	public VersionedClientUpdateBundleProvider(ClientPlatform platform, ClientServerSyncCache syncCache) {
		this.platform = platform;
		this.syncCache = syncCache;
	}

	@Override
	public Iterable<BundleDesc> getAllBundlesForVersion(VersionAdapter version) {
		// The sync cache is queried with an OSGi version, and the build number is passed as its
		// qualifier.
		return syncCache.getIterable(platform, version.toOsgiVersion());
	}

}
