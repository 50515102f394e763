package com.dynatrace.diagnostics.sdk.autoupdate;

import org.osgi.framework.Version;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;

/**
 * Knows which client bundles go with which server version, per client platform.
 */
public interface ClientServerSyncCache {

	/** The client bundles of the platform that fit the server version. */
	Iterable<BundleDesc> getIterable(ClientPlatform platform, Version serverVersion);
}
