package com.dynatrace.diagnostics.server.shared.rta;

/**
 * Callers keep one reference and call update to refresh it, rather than fetching a new config each
 * time.
 */
public interface DynamicRTAConfig extends RTAConfig {

    /**
     * Forces the update of the config. New revision is set
     */
    void update();

}
