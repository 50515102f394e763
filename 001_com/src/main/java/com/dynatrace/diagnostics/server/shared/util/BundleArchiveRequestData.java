/*
 * Immutable holder that keeps a bundle description, the requesting client platform and the bundle
 * source together as one request value. The constructor stores the references as given, null
 * included, and the getters return them unchanged.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;

public class BundleArchiveRequestData {
    
    private final BundleDesc bundleDescription;
    private final ClientPlatform clientPlatform;
    private final ClientServerConstants.BundleSource bundleSource;
    
    public BundleArchiveRequestData(BundleDesc bundleDescription,
            ClientPlatform clientPlatform, ClientServerConstants.BundleSource bundleSource) {
        this.bundleDescription = bundleDescription;
        this.clientPlatform = clientPlatform;
        this.bundleSource = bundleSource;
    }

    public BundleDesc getBundleDescription() {
        return bundleDescription;
    }

    public ClientPlatform getClientPlatform() {
        return clientPlatform;
    }

    public ClientServerConstants.BundleSource getBundleSource() {
        return bundleSource;
    }
    
}
