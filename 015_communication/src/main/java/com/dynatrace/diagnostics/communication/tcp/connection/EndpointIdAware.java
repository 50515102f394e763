package com.dynatrace.diagnostics.communication.tcp.connection;

import java.util.UUID;

/**
 * Provides the endpoint id of the implementing object.
 */
public interface EndpointIdAware {
    /**
     * Returns the endpoint id.
     */
    UUID getEndpointId();
}
